/*
 * Generic envelope for business service replies. T is the payload type, so the same wrapper
 * carries OrderListBusiRespInfo or PayOrderBusiRespInfo.
 */
package com.jalmetro.open.nfc.ui.entity;

/**
 * 业务服务应答外层：status 为 0 表示成功，busiRespInfo 为具体业务应答
 */
public class RespInfo<T> {

    private int status;
    private String desc;
    private T busiRespInfo;

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public T getBusiRespInfo() {
        return busiRespInfo;
    }
}
