/*
 * Wraps a page of business orders. The getter returns an empty list instead of null when the reply
 * had none.
 */
package com.jalmetro.open.nfc.ui.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务订单列表
 */
public class OrderListBusiRespInfo {

    private List<BusinessOrderInfo> orderInfoList;

    public List<BusinessOrderInfo> getOrderInfoList() {
        return orderInfoList == null ? new ArrayList<BusinessOrderInfo>() : orderInfoList;
    }
}
