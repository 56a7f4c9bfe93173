/*
 * Adapter for a single-choice list of payment channels, where each row has an icon, a name and a
 * radio button. Selection lives in the states map keyed by position string rather than in the
 * recycled views. A radio click clears every stored entry, marks its own position and calls
 * notifyDataSetChanged, so every row rebinds and reads its checked state from the map. The first
 * time a wx_pay row is bound, it is selected by default.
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.app.yulin.R;
import com.app.yulin.entity.MenuInfo;

import java.util.HashMap;
import java.util.List;

public class PayChannelAdepter extends BaseAdapter {
    Context context;
    List<MenuInfo> mDatas;
    private OrderAdepter.MyClickListener mListener;

    public PayChannelAdepter(Context context, List<MenuInfo> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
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
     * Keys are String.valueOf(position); an entry appears only once its row has been bound or
     * clicked.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    /**
     * Guards the default so it is applied once per adapter, and later rebinds keep the user's
     * choice.
     */
    Boolean isFirst = true;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_channel, null);
            viewHolder = new ViewHolder();
            viewHolder.menu_img = convertView.findViewById(R.id.pay_channel_img);
            viewHolder.menu_name = convertView.findViewById(R.id.pay_channel_name);
            viewHolder.notify_tv = convertView.findViewById(R.id.notify_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.radioButton = convertView.findViewById(R.id.rb_radio_button);
        MenuInfo menuInfo = mDatas.get(position);
        // getImage must be non-null. An unrecognized key leaves the icon and notify_tv as the
        // recycled view had them.
        switch (menuInfo.getImage().trim()) {
            case "union_pay":
                Drawable union_pay = context.getDrawable(R.drawable.nfc_payicon_yinlian_2x);
                viewHolder.menu_img.setBackground(union_pay);
                viewHolder.notify_tv.setVisibility(View.GONE);
                break;
            case "wx_pay":
                Drawable wx_pay_drawable = context.getDrawable(R.drawable.nfc_payicon_weixin_2x);
                viewHolder.menu_img.setBackground(wx_pay_drawable);
                viewHolder.notify_tv.setVisibility(View.GONE);
                // 首次展示时默认选中微信支付
                if (isFirst) {
                    // Produces the same key text as String.valueOf(position), so the lookup below
                    // finds it.
                    states.put("" + position + "", true);
                    isFirst = false;
                }
                break;
            case "ali_pay":
                Drawable consumption_drawable = context.getDrawable(R.drawable.nfc_payicon_alipay_2x);
                viewHolder.notify_tv.setVisibility(View.GONE);
                viewHolder.menu_img.setBackground(consumption_drawable);
                break;
        }
        viewHolder.menu_name.setText(menuInfo.getName());
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only keys already present are cleared. Every bound row stores an entry below, so
                // each row shown so far is covered.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(position), true);
                PayChannelAdepter.this.notifyDataSetChanged();
            }
        });
        boolean res = false;
        // Missing or false means unchecked, and false is stored so the click loop can later reset
        // it. For example, with rows ali_pay, wx_pay, union_pay, the first bind stores "0"=false
        // and "1"=true; a click on row 2 leaves only "2" true.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), res);
        } else
            res = true;

        viewHolder.radioButton.setChecked(res);

        return convertView;
    }

    class ViewHolder {
        TextView menu_name, notify_tv;
        ImageView menu_img;
        RadioButton radioButton;
    }
}
