package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 榆林圈存 MAC2 应答：state 为 "true" 时 t 为 "MAC2|流水号"；失败时 code 与 tip 说明原因
 */
public class YuLinCpuMac2RespInfo {

    private String state;
    private String t;
    private String tip;
    private String code;

    public String getState() {
        return state;
    }

    /**
     * Two values joined by '|'. String.split needs it escaped as "\\|".
     */
    public String getT() {
        return t;
    }

    public String getTip() {
        return tip;
    }

    public String getCode() {
        return code;
    }
}
