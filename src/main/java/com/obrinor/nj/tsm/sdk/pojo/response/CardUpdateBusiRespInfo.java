/*
 * Card update response adding card class and valid term strings to BaseBusiRespInfo; neither value
 * is parsed or checked, and both start null.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 卡更新接口返回信息
 */
public class CardUpdateBusiRespInfo extends BaseBusiRespInfo {
    /** 卡类别 */
    private String cardClass;
    /** 有效期 */
    private String validTerm;

    public String getCardClass() {
        return cardClass;
    }

    public void setCardClass(String cardClass) {
        this.cardClass = cardClass;
    }

    public String getValidTerm() {
        return validTerm;
    }

    public void setValidTerm(String validTerm) {
        this.validTerm = validTerm;
    }

}
