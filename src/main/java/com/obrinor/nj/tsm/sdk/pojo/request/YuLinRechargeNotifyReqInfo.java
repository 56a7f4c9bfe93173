/*
 * Write-card result notification. The constructor stores orderNo as trace_no and plainText as
 * result.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

/**
 * 写卡结果通知：trace_no 为充值流水号，result "1" 成功、"2" 失败
 */
public class YuLinRechargeNotifyReqInfo {

    String trace_no;
    String result;

    public YuLinRechargeNotifyReqInfo(String orderNo, String plainText) {
        this.trace_no = orderNo;
        this.result = plainText;
    }
}
