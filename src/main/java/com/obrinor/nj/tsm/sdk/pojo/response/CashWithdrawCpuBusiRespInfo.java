/*
 * CPU card withdrawal response adding one mac1 string, null until set, to BaseBusiRespInfo.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * CPU卡圈提信息
 */
public class CashWithdrawCpuBusiRespInfo extends BaseBusiRespInfo {

    private String mac1;

    public String getMac1() {
        return mac1;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

}
