/*
 * Exposes an M1 read key and sector code through getters only; the class itself never assigns them
 * past their initial null.
 */
package com.obrinor.nj.tsm.sdk.pojo.response;

/**
 * M1卡获取读写密钥返回信息
 */
public class M1CardKeyRespInfo extends BaseBusiRespInfo {

    /** M1读密钥 */
    private String readKey = null;
    /** M1扇区标识 */
    private String sectorCode = null;

    public String getReadKey() {
        return readKey;
    }

    public String getSectorCode() {
        return sectorCode;
    }

}
