/*
 * Annual check response adding only a valid-term string, null until set, to BaseBusiRespInfo.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 卡年检接口返回信息
 */
public class CardYearCheckBusiRespInfo extends BaseBusiRespInfo {
    private String validTerm;

    public String getValidTerm() {
        return validTerm;
    }

    public void setValidTerm(String validTerm) {
        this.validTerm = validTerm;
    }
   
}
