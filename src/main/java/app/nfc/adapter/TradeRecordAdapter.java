/*
 * Binds a list of card trade entities to list rows, one row per entity, showing its time, a type
 * label and its amount. getView reuses recycled rows through a holder kept in the row's tag, so
 * the three view lookups run only when a row is first inflated. The item id is simply the
 * position.
 */
package app.nfc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmetro.open.nfc.model.entity.TrafficCardTradeInfoEntity;
import com.jalmetro.open.nfc.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TradeRecordAdapter extends BaseAdapter {

    public Context context;
    /**
     * Held as passed in, not copied; getCount and getView read this list directly, so its size
     * must match what the list view was last told.
     */
    public List<TrafficCardTradeInfoEntity> trades;

    public TradeRecordAdapter(Context context, List<TrafficCardTradeInfoEntity> trades) {
        this.context = context;
        this.trades = trades;
    }

    @Override
    public int getCount() {
        return trades.size();
    }

    @Override
    public Object getItem(int position) {
        return trades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are cached in a holder; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new TradeViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.nfc_item_transaction, null);
            holder.timeView = convertView
                    .findViewById(R.id.nfc_tv_trans_time);
            holder.typeView = convertView
                    .findViewById(R.id.nfc_tv_trans_type);
            holder.amountView = convertView
                    .findViewById(R.id.nfc_tv_trans_amount);

            convertView.setTag(holder);
        } else {
            holder = (TradeViewHolder) convertView.getTag();
        }

        TrafficCardTradeInfoEntity trade = trades.get(position);

        // The stored date is expected as 14 digits in yyyyMMddHHmmss order and is reprinted with
        // dashes, a space and colons. If parsing fails, only a stack trace is printed and a
        // recycled row keeps the time text it showed before.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = format.parse(trade.getTransDate());
            SimpleDateFormat disFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            holder.timeView.setText(disFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Codes 10 and 11 set both the label and the amount colour. Any other code sets only the
        // label, so a recycled row keeps the amount colour from its earlier use.
        int transType = trade.getTransType();
        if (transType == 10)// 充值
        {
            holder.typeView.setText("充值");
            holder.amountView.setTextColor(Color.parseColor("#FE9215"));
        } else if (transType == 11) // 消费
        {
            holder.typeView.setText("消费");
            holder.amountView.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.typeView.setText("其他");
        }
        
        // The amount is shown exactly as the entity returns it, with no formatting.
        holder.amountView.setText(trade.getTransAmount());

        return convertView;
    }

    /**
     * Caches the three text views of one row so that recycled rows skip findViewById.
     */
    public class TradeViewHolder {
        public TextView timeView;
        public TextView typeView;
        public TextView amountView;
    }
}
