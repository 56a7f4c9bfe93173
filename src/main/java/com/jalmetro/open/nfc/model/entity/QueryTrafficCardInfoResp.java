/*
 * Card query reply that Gson fills; it adds the card and its transaction records to the base
 * status and desc.
 */
package com.jalmetro.open.nfc.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片信息查询应答：卡片信息，以及查询标志含 0x08 时的交易记录
 */
public class QueryTrafficCardInfoResp extends BaseResp {

    private TrafficCardEntity cardInfo;
    private List<TrafficCardTradeInfoEntity> transRecords;

    public TrafficCardEntity getCardInfo() {
        return cardInfo;
    }

    public List<TrafficCardTradeInfoEntity> getTransRecords() {
        // Returns an empty list, never null, when the reply had no transRecords, so callers can
        // iterate without a null check.
        return transRecords == null ? new ArrayList<TrafficCardTradeInfoEntity>() : transRecords;
    }
}
