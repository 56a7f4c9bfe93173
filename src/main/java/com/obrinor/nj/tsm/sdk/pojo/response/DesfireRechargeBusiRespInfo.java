/*
 * Desfire recharge response adding one sensitiveData string to BaseBusiRespInfo, stored and
 * returned unchanged.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * Desfire卡充值信息获取接口信息
 */
public class DesfireRechargeBusiRespInfo extends BaseBusiRespInfo {
    private String sensitiveData;

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }
}
