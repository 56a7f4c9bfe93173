/*
 * Static app-wide values: mutable pay order number and entered phone number, plus constant
 * WX_APP_ID.
 */
package com.app.yulin.entity;

/**
 * 常量定义类
 */
public class Constant {
    /**
     * 客户支付订单号
     */
    public static String pay_order_no = "";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * 输入的手机号
     */
    public static String phoneNo = "";
}
