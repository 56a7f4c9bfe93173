/*
 * Base reply fields that Gson fills from the traffic card service JSON.
 */
package com.jalmetro.open.nfc.model.entity;

/**
 * 交通卡服务应答：status 为 0 表示成功，否则 desc 为原因
 */
public class BaseResp {

    private int status;
    private String desc;

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
