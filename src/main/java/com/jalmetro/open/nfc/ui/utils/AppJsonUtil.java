/*
 * Builds JSON request strings for the business service. Each request starts from a shared aid and
 * method pair, then adds the fields of that call. When no card number is given, the card that
 * CardSession holds from the last successful card query is used.
 */
package com.jalmetro.open.nfc.ui.utils;

import app.nfc.config.CardSession;

import com.google.gson.JsonObject;

/**
 * 交通卡业务服务的请求报文
 */
public class AppJsonUtil {

    /**
     * 支付订单请求
     *
     * @param payType 2 充值，3 开卡并充值
     */
    public static String getPayOrderReqInfo(String aid, String loginNo, int amount, int payType, String cardNo,
            int openCardType, int topUpType, String couponId, String remark) {
        JsonObject req = request(aid, "payOrder");
        req.addProperty("loginNo", loginNo);
        req.addProperty("amount", amount);
        req.addProperty("payType", payType);
        // A null cardNo falls back to CardSession.cardNumber, which NfcOpenUtils sets after a
        // successful card query.
        req.addProperty("cardNo", cardNo == null ? CardSession.cardNumber : cardNo);
        req.addProperty("openCardType", openCardType);
        req.addProperty("topUpType", topUpType);
        req.addProperty("couponId", couponId);
        req.addProperty("remark", remark);
        return req.toString();
    }

    /**
     * 当前卡片的业务订单查询
     *
     * @param orderStatus 2 为已支付、未完成卡片业务的订单
     */
    public static String getBusinessOrderReqInfo(String aid, int orderStatus, int pageNo, int pageSize) {
        JsonObject req = request(aid, "orderList");
        // This request always uses the session's current card; it takes no card parameter.
        req.addProperty("cardNo", CardSession.cardNumber);
        req.addProperty("orderStatus", orderStatus);
        req.addProperty("pageNo", pageNo);
        req.addProperty("pageSize", pageSize);
        return req.toString();
    }

    private static JsonObject request(String aid, String method) {
        JsonObject req = new JsonObject();
        req.addProperty("aid", aid);
        req.addProperty("method", method);
        return req;
    }
}
