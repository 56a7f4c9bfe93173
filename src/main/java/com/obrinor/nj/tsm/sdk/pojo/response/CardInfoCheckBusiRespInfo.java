/*
 * Response to the enable and recharge resume check, adding to BaseBusiRespInfo a resume flag for
 * CPU cards and sensitive data for M1 cards, both null until set.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 启用、充值复述接口返回信息
 */
public class CardInfoCheckBusiRespInfo extends BaseBusiRespInfo {
    /** CPU卡特有属性 */
    private String resumeType; // 复述类型 1-复述 0-不复述
    /** M1卡特有属性 */
    private String sensitiveData; // 敏感数据

    public String getResumeType() {
        return resumeType;
    }

    public void setResumeType(String resumeType) {
        this.resumeType = resumeType;
    }

    public String getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(String sensitiveData) {
        this.sensitiveData = sensitiveData;
    }

}
