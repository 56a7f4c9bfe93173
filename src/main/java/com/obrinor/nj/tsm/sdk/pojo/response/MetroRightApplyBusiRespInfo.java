/*
 * Metro rights application response adding the rights start time and rights amount to
 * BaseBusiRespInfo, both plain strings with no parsing or checking.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 地铁权益申请信息
 */
public class MetroRightApplyBusiRespInfo extends BaseBusiRespInfo {
    /** 权益开始时间 */
    private String rightsTime;
    /** 权益金额 */
    private String rightsAmt;

    public String getRightsTime() {
        return rightsTime;
    }

    public void setRightsTime(String rightsTime) {
        this.rightsTime = rightsTime;
    }

    public String getRightsAmt() {
        return rightsAmt;
    }

    public void setRightsAmt(String rightsAmt) {
        this.rightsAmt = rightsAmt;
    }
}
