/*
 * Key application response adding one sensitiveData string to BaseBusiRespInfo, stored and
 * returned as given.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 密钥申请获取信息
 */
public class KeyApplyBusiRespInfo extends BaseBusiRespInfo {

    private String sensitiveData;

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }
}
