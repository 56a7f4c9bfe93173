/*
 * Read-only transaction record filled by deserialization. Unlike the card's fen ints, its amount
 * is kept as a yuan string.
 */
package com.jalmetro.open.nfc.model.entity;

/**
 * 交易记录：时间 yyyyMMddHHmmss，类型 10 充值、11 消费，金额（元）
 */
public class TrafficCardTradeInfoEntity {

    private String transDate;
    private int transType;
    private String transAmount;

    public String getTransDate() {
        return transDate;
    }

    public int getTransType() {
        return transType;
    }

    public String getTransAmount() {
        return transAmount;
    }
}
