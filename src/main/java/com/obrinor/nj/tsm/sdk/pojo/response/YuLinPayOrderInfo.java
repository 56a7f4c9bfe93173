/*
 * Read-only holder for a paid order, filled by deserialization: order number, amount in fen as a
 * string, phone number and card number.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 已支付订单信息，pay_amt 单位为分
 */
public class YuLinPayOrderInfo {

    private String order_no;
    private String pay_amt;
    private String phone_no;
    private String card_no;

    public String getOrder_no() {
        return order_no;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getCard_no() {
        return card_no;
    }
}
