/*
 * CPU card consume key response adding one sensitiveData string to BaseBusiRespInfo, stored and
 * returned as given.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * CPU卡消费秘钥获取接口返回信息
 */
public class ConsumeKeyBusiRespInfo extends BaseBusiRespInfo {

    private String sensitiveData;

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }
}
