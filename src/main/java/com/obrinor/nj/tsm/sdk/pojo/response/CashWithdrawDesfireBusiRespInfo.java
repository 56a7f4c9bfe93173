/*
 * Desfire withdrawal response adding one sensitiveData string to BaseBusiRespInfo; it is stored
 * and returned exactly as given.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * Desfire圈提信息获取接口返回信息
 */
public class CashWithdrawDesfireBusiRespInfo extends BaseBusiRespInfo {

    private String sensitiveData;

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }
}
