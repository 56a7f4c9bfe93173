/*
 * Unrecharged pay order query result: state, tip and code strings beside a single
 * YuLinPayOrderInfo in t and a list of them. The class never requires t or list to be filled, so
 * either may be null.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

import java.util.List;

/**
 * 未充值查询返回参信息
 */
public class YuLinQueryUnRechargePayOrderRespInfo {
    
    private String state;
    private YuLinPayOrderInfo t;
    private String tip;
    private String code;
    /**
     * getList returns this reference itself, so edits through it change this object's list.
     */
    private List<YuLinPayOrderInfo> list;
    
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    
    public YuLinPayOrderInfo getT() {
        return t;
    }

    public void setT(YuLinPayOrderInfo t) {
        this.t = t;
    }

    public String getTip() {
        return tip;
    }
    public void setTip(String tip) {
        this.tip = tip;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    
    public List<YuLinPayOrderInfo> getList() {
        return list;
    }
    public void setList(List<YuLinPayOrderInfo> list) {
        this.list = list;
    }
    
}
