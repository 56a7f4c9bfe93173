/*
 * Serializable traffic card, passed between pages as an Intent extra and filled by Gson from
 * service replies. Only loginNo and cardStatus have setters; the other fields come from the
 * server.
 */
package com.jalmetro.open.nfc.model.entity;

import java.io.Serializable;

/**
 * 交通卡：登录号、卡号、开通状态（1 已开通，0 未开通）、余额与开卡费（分）
 */
public class TrafficCardEntity implements Serializable {

    private String loginNo;
    private String cardNo;
    private int cardStatus;
    /**
     * Amounts are int fen; MoneyUtil.changeF2Y turns them into yuan for display.
     */
    private int balance;
    private int cardPrice;

    public String getLoginNo() {
        return loginNo;
    }

    public void setLoginNo(String loginNo) {
        this.loginNo = loginNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getBalance() {
        return balance;
    }

    public int getCardPrice() {
        return cardPrice;
    }
}
