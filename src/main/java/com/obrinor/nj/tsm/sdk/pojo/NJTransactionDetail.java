/*
 * Immutable holder for one raw transaction record string read from the card.
 */
package com.obrinor.nj.tsm.sdk.pojo;

/**
 * 一条交易记录，卡片上的 16 字节原始记录（32 位十六进制）
 */
public class NJTransactionDetail {

    private final String record;

    public NJTransactionDetail(String record) {
        this.record = record;
    }
}
