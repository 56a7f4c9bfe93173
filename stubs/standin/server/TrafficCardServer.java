/*
 * Replacement for the traffic-card service (stubs/, on loopback, reached through server.base):
 * the business service's pay orders and order list (/apkp/server/applicationBusiness.action) and
 * what NfcOpenUtils calls under the NFC server (/apkp/nfcServer/...): card info with its records,
 * the open-card and top-up conditions, open card and top up. It keeps a card per login number,
 * whose balance, status and records these calls change. Orders are paid only by pay(), the
 * payment provider's call, made by a run or a test.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrafficCardServer extends LoopbackServer {

    /** A card's balance stays at or under this (fen). */
    static final int BALANCE_CAP = 100000;

    /** One traffic card, as TrafficCardEntity reads it. */
    public static class Card {
        public String loginNo;
        public String cardNo;
        public int cardStatus;
        public int balance;
        public int cardPrice = 2000;
        final transient List<JsonObject> records = new ArrayList<>();
    }

    static class Order {
        String orderId;
        String cardNo;
        int amount;
        int fee;
        int payType;
        boolean paid;
        boolean issued;
        boolean done;
    }

    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int sequence;

    /** The card of a login number, made (not opened, empty) on first sight. */
    public synchronized Card card(String loginNo) {
        Card card = cards.get(loginNo);
        if (card == null) {
            card = new Card();
            card.loginNo = loginNo;
            card.cardNo = String.format("3104%012d", Long.parseLong(loginNo) % 1000000000000L);
            cards.put(loginNo, card);
        }
        return card;
    }

    /** Creates an unpaid order of the login's card, as the pay-order call does; returns its id. */
    public synchronized String order(String loginNo, int amount, int payType) {
        Card card = card(loginNo);
        Order o = new Order();
        o.orderId = "TC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++sequence);
        o.cardNo = card.cardNo;
        o.amount = amount;
        o.payType = payType;
        o.fee = payType == 3 ? card.cardPrice : 0;
        orders.add(o);
        return o.orderId;
    }

    /** The payment provider's notice that an order is paid. */
    public synchronized void pay(String orderId) {
        order(orderId).paid = true;
    }

    private Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    private Card byNumber(String cardNo) {
        for (Card c : cards.values()) {
            if (c.cardNo.equals(cardNo)) {
                return c;
            }
        }
        return null;
    }

    @Override
    protected String answer(String path, JsonObject req) {
        if (path.equals("/apkp/server/applicationBusiness.action")) {
            return "payOrder".equals(str(req, "method")) ? payOrder(req) : orderList(req);
        }
        if (!path.startsWith("/apkp/nfcServer/")) {
            return null;
        }
        Card card = card(str(req, "loginNo"));
        Order order = str(req, "tranOrderId") == null ? null : order(str(req, "tranOrderId"));
        switch (path.substring("/apkp/nfcServer/".length())) {
            case "queryCardInfo": {
                JsonObject r = status(0, "成功");
                Gson gson = new Gson();
                r.add("cardInfo", gson.toJsonTree(card));
                if ((req.get("flags").getAsInt() & 0x08) != 0) {
                    JsonArray list = new JsonArray();
                    for (int i = card.records.size() - 1; i >= 0 && list.size() < 10; i--) {
                        list.add(card.records.get(i));
                    }
                    r.add("transRecords", list);
                }
                return r.toString();
            }
            case "checkIssueCardCondition":
                return (card.cardStatus == 0 ? status(0, "可以开卡") : status(1, "卡片已开通")).toString();
            case "checkTopUpCondition":
                return (card.cardStatus == 1 ? status(0, "可以充值") : status(1, "卡片未开通")).toString();
            case "issueCard":
                if (order == null || !order.paid || order.payType != 3 || !order.cardNo.equals(card.cardNo)) {
                    return status(2, "订单未支付").toString();
                }
                if (!order.issued) {
                    order.issued = true;
                    card.cardStatus = 1;
                }
                return status(0, "开卡成功").toString();
            case "topUp":
                if (order == null || !order.paid || !order.cardNo.equals(card.cardNo)) {
                    return status(2, "订单未支付").toString();
                }
                if (order.done) {
                    return status(3, "订单已完成").toString();
                }
                if (card.cardStatus != 1) {
                    return status(1, "卡片未开通").toString();
                }
                order.done = true;
                card.balance += order.amount;
                JsonObject record = new JsonObject();
                record.addProperty("transDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                record.addProperty("transType", 10);
                record.addProperty("transAmount", String.format("%.2f", order.amount / 100.0));
                card.records.add(record);
                return status(0, "充值成功").toString();
            default:
                return null;
        }
    }

    private String payOrder(JsonObject req) {
        Card card = byNumber(String.valueOf(str(req, "cardNo")));
        int amount = req.get("amount").getAsInt();
        int payType = req.get("payType").getAsInt();
        String loginNo = str(req, "loginNo");
        if (card == null || (loginNo != null && !card.loginNo.equals(loginNo))) {
            return status(1, "未知卡片").toString();
        }
        if (amount <= 0 || (payType != 2 && payType != 3)) {
            return status(1, "订单金额错误").toString();
        }
        if (card.balance + amount > BALANCE_CAP) {
            return status(1, "充值后卡内余额不能大于1000").toString();
        }
        JsonObject info = new JsonObject();
        for (Order o : orders) {
            if (o.cardNo.equals(card.cardNo) && o.paid && !o.done && o.amount == amount && o.payType == payType) {
                info.addProperty("tranOrderId", o.orderId);
                info.addProperty("payReqInfo", "");
                return busi(info);
            }
        }
        Order o = order(order(card.loginNo, amount, payType));
        info.addProperty("tranOrderId", o.orderId);
        info.addProperty("payReqInfo", "out_trade_no=" + o.orderId + "&total_amount="
                + String.format("%.2f", (o.amount + o.fee) / 100.0) + "&subject=traffic card");
        return busi(info);
    }

    private String orderList(JsonObject req) {
        JsonArray list = new JsonArray();
        for (Order o : orders) {
            if (o.cardNo.equals(str(req, "cardNo")) && o.paid && !o.done && list.size() < req.get("pageSize").getAsInt()) {
                JsonObject item = new JsonObject();
                item.addProperty("orderId", o.orderId);
                item.addProperty("orderMoney", o.amount + o.fee);
                item.addProperty("orderType", o.payType == 3 ? 1 : 2);
                list.add(item);
            }
        }
        JsonObject info = new JsonObject();
        info.add("orderInfoList", list);
        return busi(info);
    }

    private static String busi(JsonObject info) {
        JsonObject r = status(0, "成功");
        r.add("busiRespInfo", info);
        return r.toString();
    }

    private static JsonObject status(int status, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("desc", desc);
        return r;
    }
}
