/*
 * Read-only pay-order reply: the transaction order ID and the Alipay order string used to start
 * payment.
 */
package com.jalmetro.open.nfc.ui.entity;

/**
 * 支付订单：交易订单号，以及支付宝订单串（为空表示无需再支付）
 */
public class PayOrderBusiRespInfo {

    private String tranOrderId;
    private String payReqInfo;

    public String getTranOrderId() {
        return tranOrderId;
    }

    public String getPayReqInfo() {
        return payReqInfo;
    }
}
