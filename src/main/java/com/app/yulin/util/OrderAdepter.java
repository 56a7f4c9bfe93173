/*
 * Adapter that lists YuLinRechargeOrderInfo records, one row per order, recycling views through a
 * ViewHolder in the tag. Each bind fills the card number, raw and converted amounts, pay order
 * number, phone and a reformatted timestamp, then derives a status label from recharge_status and
 * pay_status. The row's go-recharge button is shown only for orders awaiting a card write. Its
 * clicks go to this adapter's onClick, which hands the view to the MyClickListener passed in, and
 * the view's tag carries the row position.
 */
package com.app.yulin.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.yulin.R;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinRechargeOrderInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdepter extends BaseAdapter implements View.OnClickListener {
    Context context;
    List<YuLinRechargeOrderInfo> mDatas;
    private MyClickListener mListener;

    /**
     * Receives the clicked button; the handler reads the Integer position from view.getTag().
     */
    public interface MyClickListener {
        void clickListener(View view);
    }

    /**
     * mListener must be non-null, since onClick calls it without a check.
     */
    public OrderAdepter(Context context, List<YuLinRechargeOrderInfo> mDatas, MyClickListener mListener) {
        this.context = context;
        this.mDatas = mDatas;
        this.mListener = mListener;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            viewHolder = new ViewHolder();
            viewHolder.cardInnerNo = convertView.findViewById(R.id.card_inner_no);
            viewHolder.orderTypeDes = convertView.findViewById(R.id.order_type_des);
            viewHolder.rechargeAmt = convertView.findViewById(R.id.recharge_amt);
            viewHolder.orderDateTime = convertView.findViewById(R.id.order_date_time);
            viewHolder.goRecharge = convertView.findViewById(R.id.go_recharge);
            viewHolder.phoneNo = convertView.findViewById(R.id.phone_no);
            viewHolder.payOrderId = convertView.findViewById(R.id.pay_order_no);
            viewHolder.rechanrgeAmtOrg = convertView.findViewById(R.id.recharge_amt_org);
            // This tag only covers the first bind. It is set again at the end of getView so
            // recycled rows carry their current position.
            viewHolder.goRecharge.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderAdepter.ViewHolder) convertView.getTag();
        }
        YuLinRechargeOrderInfo finishOrder = this.mDatas.get(position);
        viewHolder.cardInnerNo.setText(finishOrder.getCard_no());
        viewHolder.rechanrgeAmtOrg.setText(finishOrder.getRecharge_amt());
        viewHolder.payOrderId.setText(finishOrder.getPay_order_no());
        viewHolder.phoneNo.setText(finishOrder.getPhone_no());
        SimpleDateFormat sdfOrigin = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An eight-digit date plus a six-digit time forms the yyyyMMddHHmmss text. If either part
        // is null, the text contains "null", parsing fails and the row shows an empty time.
        String rechargeDataTime = finishOrder.getRecharge_date() + finishOrder.getRecharge_time();
        String dateText = "";
        Date date = new Date();
        try {
            date = sdfOrigin.parse(rechargeDataTime);
            dateText = sdfTo.format(date);
        } catch (Exception ex) {

        }

        viewHolder.orderDateTime.setText(dateText);
        // Requires a numeric amount string; a null or non-numeric value throws from
        // Double.parseDouble.
        viewHolder.rechargeAmt.setText(amtTranfer(finishOrder.getRecharge_amt()));
        // recharge_status must be non-null. "1" means success, shown in blue with the button
        // hidden. Otherwise pay_status "0" shows paying, and any other pay_status, including null,
        // shows awaiting card write with the button visible; both are shown in red.
        String rechargeStatus = finishOrder.getRecharge_status().trim();
        if ("1".equals(rechargeStatus)) {
            viewHolder.orderTypeDes.setText("充值成功");
            viewHolder.orderTypeDes.setTextColor(Color.parseColor("#0072D1"));
            viewHolder.goRecharge.setVisibility(View.GONE);
        } else {
            if("0".equals(finishOrder.getPay_status())){
                viewHolder.orderTypeDes.setText("支付中");
                viewHolder.goRecharge.setVisibility(View.GONE);
            }else{
                viewHolder.orderTypeDes.setText("待写卡");
                viewHolder.goRecharge.setVisibility(View.VISIBLE);
            }
            viewHolder.orderTypeDes.setTextColor(Color.parseColor("#FF0000"));
        }
        viewHolder.goRecharge.setOnClickListener(this);
        viewHolder.goRecharge.setTag(position);
        return convertView;
    }

    class ViewHolder {

        TextView cardInnerNo;
        TextView phoneNo;
        TextView payOrderId;
        TextView orderTypeDes;
        TextView rechanrgeAmtOrg;
        TextView rechargeAmt;
        TextView orderDateTime;
        Button goRecharge;

    }

    /**
     * 金额转换为以元为单位
     */
    private String amtTranfer(String amt) {
        // The amount is in hundredths: for example "1250" becomes 12.5 and formats to "12.50", and
        // "7" gives "0.07".
        Double hundreAmt = Double.parseDouble(amt);
        Double rebateAmtD1 = hundreAmt / 100;
        DecimalFormat df = new DecimalFormat("0.00");
        String retrunAmt = df.format(rebateAmtD1);
        return retrunAmt;
    }

    @Override
    public void onClick(View v) {
        mListener.clickListener(v);
    }
}
