/*
 * Parent for business request objects; it carries only the business type, set after construction.
 */
package com.obrinor.nj.tsm.sdk.pojo.request;

/**
 * 业务请求信息的父类，type 为业务类型
 */
public class BaseBusiReqInfo {

    private int type;

    public BaseBusiReqInfo() {
        super();
    }

    public void setType(int type) {
        this.type = type;
    }
}
