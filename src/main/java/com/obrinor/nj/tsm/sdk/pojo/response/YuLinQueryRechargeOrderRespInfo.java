/*
 * Recharge record query result: state, tip and code strings beside a single record in t and a list
 * of records, each element a YuLinRechargeOrderInfo. Nothing here requires either t or list to be
 * filled, so any of them may be null.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

import java.util.List;

/**
 * 充值记录查询返回信息
 */
public class YuLinQueryRechargeOrderRespInfo {
    
    private String state;
    private YuLinRechargeOrderInfo t;
    private String tip;
    private String code;
    /**
     * getList hands back this same reference, so changes made through it show up in this object.
     */
    private List<YuLinRechargeOrderInfo> list;

    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    
    public YuLinRechargeOrderInfo getT() {
        return t;
    }

    public void setT(YuLinRechargeOrderInfo t) {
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
    public List<YuLinRechargeOrderInfo> getList() {
        return list;
    }
    public void setList(List<YuLinRechargeOrderInfo> list) {
        this.list = list;
    }
    
    

}
