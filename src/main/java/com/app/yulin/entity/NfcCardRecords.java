/*
 * Serializable holder for one card transaction record with type, time and value strings. Only
 * setters exist, so the values are filled in and passed on as a whole.
 */
package com.app.yulin.entity;

import java.io.Serializable;

/**
 * 卡片交易记录：类型、时间、金额
 */
public class NfcCardRecords implements Serializable {

    private String type;
    private String time;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
