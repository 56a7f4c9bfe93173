/*
 * Carries one M1 read key via getter and setter; unlike its siblings it doesn't extend
 * BaseBusiRespInfo.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * 获取M1读密钥接口响应
 */
public class CardReadKeyForM1BusiRespInfo {
    /** M1读密钥 */
    private String readKey;

    public String getReadKey() {
        return readKey;
    }

    public void setReadKey(String readKey) {
        this.readKey = readKey;
    }

}
