/*
 * Read-only business order filled by deserialization: order ID, amount in fen, and order type.
 */
package com.jalmetro.open.nfc.ui.entity;

/**
 * 业务订单：订单号、金额（分）、类型（1 开卡，2 充值）
 */
public class BusinessOrderInfo {

    private String orderId;
    private int orderMoney;
    private int orderType;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderMoney() {
        return orderMoney;
    }

    public int getOrderType() {
        return orderType;
    }
}
