package com.obrinor.nj.tsm.sdk.pojo.response;

import com.obrinor.nj.tsm.sdk.pojo.request.BaseBusiReqInfo;

/**
 * 卡年检接口返回信息
 */
public class CardYearCheckBusiRespInfo extends BaseBusiReqInfo {
    /**
     * The parent here is BaseBusiReqInfo, not BaseBusiRespInfo, so this class inherits
     * request-side fields rather than response ones.
     */
    private String validTerm;

    public String getValidTerm() {
        return validTerm;
    }

    public void setValidTerm(String validTerm) {
        this.validTerm = validTerm;
    }
   
}
