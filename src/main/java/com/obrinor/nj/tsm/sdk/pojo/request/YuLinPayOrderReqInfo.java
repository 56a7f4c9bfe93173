/*
 * Pay-order request for the Yulin card, with every field stored as a string. Fields are
 * package-private and are set only through the constructor.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

/**
 * 榆林支付下单请求；各字段按支付渠道界面传入的顺序，recharge_amt 单位为元
 */
public class YuLinPayOrderReqInfo {

    String phone_no;
    String subject;
    String pay_type;
    String order_no;
    String recharge_amt;
    String card_no;
    String card_owner;
    String card_type;
    String card_balance;

    /**
     * All nine parameters are strings, so swapping two of them still compiles; the argument order
     * must match the parameter list exactly.
     */
    public YuLinPayOrderReqInfo(String phone_no, String subject, String pay_type, String order_no,
            String recharge_amt, String card_no, String card_owner, String card_type, String card_balance) {
        this.phone_no = phone_no;
        this.subject = subject;
        this.pay_type = pay_type;
        this.order_no = order_no;
        this.recharge_amt = recharge_amt;
        this.card_no = card_no;
        this.card_owner = card_owner;
        this.card_type = card_type;
        this.card_balance = card_balance;
    }
}
