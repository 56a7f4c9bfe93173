/*
 * Client for the traffic card service. Each public action builds a JSON body from the card's login
 * and card numbers, posts it to SERVER_URL plus the method name, and maps the reply with Gson. All
 * calls block, so callers must run them off the main thread, and any HTTP failure or exception
 * comes back as null. A successful card query becomes the current card: it is kept in CardSession
 * and, once intentToTrafficPage has stored an application context, also in shared preferences.
 */
package com.jalmetro.open.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.nfc.config.AppBuildInfo;
import app.nfc.config.CardKeys;
import app.nfc.config.CardSession;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalmetro.open.nfc.model.entity.BaseResp;
import com.jalmetro.open.nfc.model.entity.QueryTrafficCardInfoResp;
import com.jalmetro.open.nfc.model.entity.TrafficCardEntity;
import com.jalmetro.open.nfc.ui.NfcTrafficCardActivity;
import com.jalmetro.open.nfc.ui.utils.HttpUtil;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

import okhttp3.Response;

/**
 * 交通卡业务：打开交通卡页面，以及向交通卡服务（AppBuildInfo.SERVER_URL）查询卡片、开卡和充值。
 * 网络操作在调用线程执行，失败时返回 null。查到的卡片存为当前卡（CardSession 与 CardKeys 的存储）。
 */
public class NfcOpenUtils {

    private static final NfcOpenUtils INSTANCE = new NfcOpenUtils();
    /**
     * This field is set only by intentToTrafficPage. Until then, keepCurrentCard updates
     * CardSession but skips the preferences.
     */
    private Context appContext;

    public static NfcOpenUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 打开交通卡页面
     */
    public void intentToTrafficPage(Activity activity, String cityCode, String phoneNo) {
        // The application context is kept instead of the Activity, so the singleton does not hold
        // on to the page after it closes.
        appContext = activity.getApplicationContext();
        Intent intent = new Intent(activity, NfcTrafficCardActivity.class);
        intent.putExtra("cityCode", cityCode);
        intent.putExtra("loginNo", phoneNo);
        activity.startActivity(intent);
    }

    /**
     * @param flags 0x01 卡片信息，0x08 交易记录
     */
    public QueryTrafficCardInfoResp queryCardInfo(TrafficCardEntity card, int flags) {
        JsonObject req = request(card, null);
        req.addProperty("flags", flags);
        QueryTrafficCardInfoResp resp = call("queryCardInfo", req, QueryTrafficCardInfoResp.class);
        // Only a status 0 reply that carries card info replaces the current card. A failed query
        // leaves the previous card in place.
        if (resp != null && resp.getStatus() == 0 && resp.getCardInfo() != null) {
            keepCurrentCard(resp.getCardInfo());
        }
        return resp;
    }

    public BaseResp checkIssueCardCondition(TrafficCardEntity card) {
        return call("checkIssueCardCondition", request(card, null), BaseResp.class);
    }

    public BaseResp issueCard(TrafficCardEntity card, String tranOrderId) {
        return call("issueCard", request(card, tranOrderId), BaseResp.class);
    }

    public BaseResp checkTopUpCondition(TrafficCardEntity card) {
        return call("checkTopUpCondition", request(card, null), BaseResp.class);
    }

    public BaseResp topUp(TrafficCardEntity card, String tranOrderId) {
        return call("topUp", request(card, tranOrderId), BaseResp.class);
    }

    private static JsonObject request(TrafficCardEntity card, String tranOrderId) {
        JsonObject req = new JsonObject();
        req.addProperty("aid", CardSession.TRAFFIC_CARD_AID);
        req.addProperty("loginNo", card.getLoginNo());
        req.addProperty("cardNo", card.getCardNo());
        // tranOrderId is null for queries and condition checks, and holds the paid order ID for
        // issueCard and topUp.
        req.addProperty("tranOrderId", tranOrderId);
        return req;
    }

    private static <T> T call(String method, JsonObject req, Class<T> type) {
        // try-with-resources closes the Response and its body on every path, including the early
        // return.
        try (Response response = HttpUtil.post(AppBuildInfo.SERVER_URL + method, req.toString())) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // Gson ignores unknown fields. Fields missing from the reply keep their Java defaults,
            // so a missing status reads as 0.
            return new Gson().fromJson(response.body().string(), type);
        } catch (Exception e) {
            // Errors are logged with the method name and swallowed, so the caller sees only null.
            LogUtil.e("NfcOpenUtils", method + ": " + e);
            return null;
        }
    }

    private void keepCurrentCard(TrafficCardEntity card) {
        CardSession.cardNumber = card.getCardNo();
        // The balance is stored as the decimal string of its fen value; for example, 1050 becomes
        // "1050".
        CardSession.balance = String.valueOf(card.getBalance());
        if (appContext != null) {
            // apply writes in the background, but CardSession already holds the new values for
            // readers in the same process.
            appContext.getSharedPreferences(CardKeys.CARD_SECTION_KEY, Context.MODE_PRIVATE).edit()
                    .putString(CardKeys.CARD_NUMBER_KEY, card.getCardNo())
                    .putString(CardKeys.CARD_BALANCE_KEY, CardSession.balance)
                    .apply();
        }
    }
}
