/*
 * Card status sync response adding card status and loss status strings to the inherited
 * BaseBusiRespInfo members; neither is checked and both stay null unless set.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 卡状态同步接口返回信息
 */
public class CardStatusBusiRespInfo extends BaseBusiRespInfo {
    /* 卡状态 */
    private String cardStatus;
    /* 挂失状态 */
    private String lossStatus;

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getLossStatus() {
        return lossStatus;
    }

    public void setLossStatus(String lossStatus) {
        this.lossStatus = lossStatus;
    }
}
