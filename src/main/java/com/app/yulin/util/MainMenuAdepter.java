/*
 * Adapter that shows a list of MenuInfo items as rows with an icon and a name, recycling row views
 * through a ViewHolder stored in each view's tag. The icon is chosen from the item's image key,
 * which is matched against three fixed strings.
 */
package com.app.yulin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.app.yulin.R;
import com.app.yulin.entity.MenuInfo;

import java.util.List;

public class MainMenuAdepter  extends BaseAdapter {
    Context context;
    List<MenuInfo>  mDatas;
    private OrderAdepter.MyClickListener mListener;
    /**
     * Keeps the given list reference; later changes to that list show only after
     * notifyDataSetChanged.
     */
    public MainMenuAdepter(Context context, List<MenuInfo> mDatas){
        this.context=context;
        this.mDatas=mDatas;
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Context.getDrawable(int) exists from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_main_recharge_menu,null);
            viewHolder=new ViewHolder();
            viewHolder.menu_img=convertView.findViewById(R.id.main_menu_img);
            viewHolder.menu_name=convertView.findViewById(R.id.main_menu_name);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        MenuInfo menuInfo= mDatas.get(position);
        // getImage must be non-null. Keys are trimmed, so " recharge" still matches. An unknown
        // key sets no background, so a recycled row keeps the previous item's icon.
        switch (menuInfo.getImage().trim()){
            case "recharge":
                Drawable recharge_drawable = context.getDrawable(R.drawable.nfc_icon_recharge_3x);
                viewHolder.menu_img.setBackground(recharge_drawable);
                break;
            case "readCard":
                Drawable readCard_drawable = context.getDrawable(R.drawable.nfc_icon_search_3x);
                viewHolder.menu_img.setBackground(readCard_drawable);
                break;
            case "orderQuery":
                Drawable card_detail_drawable = context.getDrawable(R.drawable.nfc_icon_order_3x);
                viewHolder.menu_img.setBackground(card_detail_drawable);
                break;
        }
        // The name is set on every bind, so recycled rows always show the current item's text.
        viewHolder.menu_name.setText(menuInfo.getName());
        return convertView;
    }
    class ViewHolder{
        ImageView menu_img;
        TextView menu_name;
    }
}
