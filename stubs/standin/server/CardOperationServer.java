/*
 * Replacement for the card-operation (TSM) server and the reservation server (stubs/, on
 * loopback, reached through server.base): the ReqInfo envelope that the SDK's AppJsonUtil builds,
 * dispatched on business.type, answered with the RespInfo each handler parses; and the quick
 * recharge reservations (/query/quickRechargeAlias/get). It keeps a record per card (loss status,
 * card class, valid term, holder data, metro rights, the transactions it confirmed or flushed) and
 * computes the load, withdraw and write MACs with the key the stand-in cards share (LoadMac).
 * Sensitive data is opened and sealed with the SDK's own DataChange scheme. Reservations exist
 * only when a run or a test makes one with reserve().
 */
package standin.server;

import com.google.gson.JsonObject;
import com.obrinor.nj.tsm.sdk.util.DataChange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.card.LoadMac;

public class CardOperationServer extends LoopbackServer {

    /** What the server holds of one card; the card files should agree with it. */
    public static class CardRecord {
        public String lossStatus = "0";
        /** Card class, three decimal digits. */
        public String cardClass;
        public String validTerm;
        public String enableDate;
        /** Metro rights carried by this (old) card: time yyyyMMddHHmmss and amount in yuan. */
        public String rightsTime;
        public String rightsAmt;
        /** Confirmed ("blend") and reversed ("flush") transactions, by sequence number. */
        public final List<String> transactions = new ArrayList<>();
    }

    static class Reservation {
        String orderNo;
        String aliasCode;
        String amount;
        String time;
        /** The recharge sequence of the load under way. */
        String seq;
        boolean written;
    }

    private final Map<String, CardRecord> cards = new HashMap<>();
    private final List<Reservation> reservations = new ArrayList<>();
    private int sequence;

    /** The record of a card number (19 digits), made on first sight. */
    public synchronized CardRecord card(String aliasCode) {
        CardRecord card = cards.get(aliasCode);
        if (card == null) {
            card = new CardRecord();
            cards.put(aliasCode, card);
        }
        return card;
    }

    /** A quick-recharge reservation waiting for the card (amount in yuan); returns its number. */
    public synchronized String reserve(String aliasCode, String amountYuan) {
        Reservation r = new Reservation();
        r.orderNo = "QR" + (++sequence) + System.currentTimeMillis() % 100000;
        r.aliasCode = aliasCode;
        r.amount = amountYuan;
        r.time = "20260101120000";
        reservations.add(r);
        return r.orderNo;
    }

    public synchronized boolean written(String orderNo) {
        return reservation(orderNo).written;
    }

    private Reservation reservation(String orderNo) {
        for (Reservation r : reservations) {
            if (r.orderNo.equals(orderNo)) {
                return r;
            }
        }
        return null;
    }

    @Override
    protected String answer(String path, JsonObject req) {
        if (path.equals("/query/quickRechargeAlias/get")) {
            return quickRecharge(str(req, "aliasCode"));
        }
        if (!path.equals("/Njsmkserver/applicationBusiness")) {
            return null;
        }
        JsonObject busi = req.getAsJsonObject("business");
        String alias = str(req, "aliasCode");
        String key = str(req, "randomCode");
        String sensitive = null;
        for (String field : new String[]{"sensitiveData", "aesReserve"}) {
            if (str(busi, field) != null) {
                sensitive = DataChange.nanJingAesEnc(str(busi, field), alias, key);
            }
        }
        CardRecord card = card(alias);
        JsonObject out = new JsonObject();
        out.addProperty("aliasCode", alias);
        out.addProperty("randomCode", String.format("%06d", (int) (Math.random() * 1000000)));
        int type = busi.get("type").getAsInt();
        if (!"0".equals(card.lossStatus) && type != 5 && type != 9) {
            return reply(alias, refuse(out, "20001", "卡片已挂失"));
        }
        String[] s = sensitive == null ? new String[0] : sensitive.split("\\|", -1);
        switch (type) {
            case 2:
                return reply(alias, loadMac2(req, busi, s, out));
            case 1:
            case 6:
            case 8:
            case 10:
                return reply(alias, desfireKeys(type, req, busi, s, out));
            case 7:
                return reply(alias, withdrawMac1(req, busi, s, out));
            case 3:
            case 4:
                card.transactions.add((type == 3 ? "blend:" : "flush:") + sensitive);
                for (Reservation r : reservations) {
                    if (type == 3 && s.length > 0 && s[0].equals(r.seq)) {
                        r.written = true;
                    }
                }
                return reply(alias, ok(out));
            case 5:
            case 9:
                out.addProperty("cardStatus", "1");
                out.addProperty("lossStatus", card.lossStatus);
                return reply(alias, ok(out));
            case 11:
                // DESFire: enableDate|cardClass|idType|idContent|validDate|..
                return reply(alias, check(card, new String[]{s[1], s[0], s[4]}, out, "%s|%s|NULL|%s|NULL"));
            case 12:
                // CPU: cardClass|enableDate|validDate|birthday|sex|attribution
                return reply(alias, check(card, s, out, "%s|%s|%s|NULL|NULL"));
            case 13:
                String[] write = sensitive.split("\\|");
                return reply(alias, sealed(ok(out), "sensitiveData",
                        LoadMac.writeMac(str(busi, "challenge"), write[2].toUpperCase())));
            case 14:
            case 17:
                if (card.validTerm == null) {
                    return reply(alias, refuse(out, "20002", "无需办理"));
                }
                out.addProperty("validTerm", card.validTerm);
                out.addProperty("cardClass", type == 14 ? card.cardClass : null);
                return reply(alias, ok(out));
            case 15:
            case 16:
            case 18:
            case 19:
                card.transactions.add((type == 15 || type == 18 ? "confirm:" : "cancel:") + str(busi, "orderNo"));
                return reply(alias, ok(out));
            case 21:
                CardRecord old = cards.get(str(busi, "oldAliasCode"));
                if (old == null || old.rightsTime == null) {
                    return reply(alias, refuse(out, "20003", "旧卡无地铁权益"));
                }
                out.addProperty("rightsTime", old.rightsTime);
                out.addProperty("rightsAmt", old.rightsAmt);
                return reply(alias, ok(out));
            case 22:
                CardRecord from = cards.get(str(busi, "oldAliasCode"));
                card.rightsTime = from.rightsTime;
                card.rightsAmt = from.rightsAmt;
                from.rightsTime = null;
                from.rightsAmt = null;
                return reply(alias, ok(out));
            case 23:
                return reply(alias, ok(out));
            case 20:
                // Mifare Classic: the read key of the sector code, for this card.
                out.addProperty("sectorCode", str(busi, "sectorCode"));
                out.addProperty("readKey", LoadMac.toHex(LoadMac.m1Key(str(busi, "uniCode"), str(busi, "sectorCode"))));
                return reply(alias, ok(out));
            default:
                return reply(alias, refuse(out, "20009", "不支持的业务"));
        }
    }

    /** Type 2: a reserved recharge of this card; checks MAC1, answers MAC2. */
    private JsonObject loadMac2(JsonObject req, JsonObject busi, String[] s, JsonObject out) {
        // oldBalance|onlineSeq|random|mac1|amount|terminal|validDate|..|payOrderId|orderType|orderNo|..
        Reservation r = reservation(s[10]);
        if (r == null || r.written || !r.aliasCode.equals(str(req, "aliasCode"))
                || new BigDecimal(r.amount).compareTo(new BigDecimal(s[4])) != 0) {
            return refuse(out, "20004", "没有该卡的预约充值");
        }
        String amount = hex8(new BigDecimal(s[4]).movePointRight(2).intValue());
        byte[] sk = LoadMac.sessionKey(s[2], s[1]);
        if (!LoadMac.mac1(sk, hex8(Integer.parseInt(s[0])), amount, s[5]).equals(s[3])) {
            return refuse(out, "20005", "MAC1校验失败");
        }
        r.seq = str(busi, "rechargeSeq");
        return sealed(ok(out), "mac2",
                LoadMac.mac2(sk, amount, s[5], str(busi, "rechargeTime")));
    }

    /** Type 7: a cash withdraw within the balance; answers MAC1. */
    private JsonObject withdrawMac1(JsonObject req, JsonObject busi, String[] s, JsonObject out) {
        // oldBalance|onlineSeq|random|amount|terminal tail|terminal|attribution|class|valid|enable|..
        int amount = new BigDecimal(s[3]).movePointRight(2).intValue();
        if (amount > Integer.parseInt(s[0])) {
            return refuse(out, "20006", "取现金额大于卡内余额");
        }
        byte[] sk = LoadMac.sessionKey(s[2], s[1]);
        return sealed(ok(out), "mac1",
                LoadMac.withdrawMac(sk, hex8(amount), s[5], str(busi, "transTime")));
    }

    /** Types 11 and 12: the fields of the card (class, enable date, valid date) that differ from the record. */
    private JsonObject check(CardRecord card, String[] s, JsonObject out, String format) {
        String cls = card.cardClass != null && !card.cardClass.equals(s[0]) ? card.cardClass : "NULL";
        String enable = card.enableDate != null && !card.enableDate.equals(s[1]) ? card.enableDate : "NULL";
        String valid = card.validTerm != null && !card.validTerm.equals(s[2]) ? card.validTerm : "NULL";
        if (cls.equals("NULL") && enable.equals("NULL") && valid.equals("NULL")) {
            out.addProperty("resumeType", "2");
            return ok(out);
        }
        out.addProperty("resumeType", "1");
        return sealed(ok(out), "sensitiveData", String.format(format, cls, enable, valid));
    }

    /**
     * DESFire steps: the reader's second authentication frame for the card's key (6 consume, 8
     * withdraw with the consume key; 1 recharge and 10 repair with the recharge key), with the
     * value key for the MACs; 1 checks the reservation, 8 the balance.
     */
    private JsonObject desfireKeys(int type, JsonObject req, JsonObject busi, String[] s, JsonObject out) {
        String uid = str(busi, "uniCode");
        String recharge = "";
        if (type == 1) {
            // seq|time|amount|balance|..|payOrderId|..|orderType|orderNo|..
            Reservation r = reservation(s[9]);
            if (r == null || r.written || !r.aliasCode.equals(str(req, "aliasCode"))
                    || new BigDecimal(r.amount).compareTo(new BigDecimal(s[2])) != 0) {
                return refuse(out, "20004", "没有该卡的预约充值");
            }
            r.seq = s[0];
            recharge = "|" + s[1];
        }
        if (type == 8 && new BigDecimal(s[0]).movePointRight(2).intValue() > Integer.parseInt(s[1])) {
            return refuse(out, "20006", "取现金额大于卡内余额");
        }
        String auth = LoadMac.desfireAuthFrame(LoadMac.desfireKey(type == 1 || type == 10 ? "recharge" : "consume", uid),
                str(busi, "eRndB"));
        return sealed(ok(out), "sensitiveData",
                type == 6 ? auth : auth + "|" + LoadMac.toHex(LoadMac.desfireKey("value", uid)) + recharge);
    }

    private String quickRecharge(String aliasCode) {
        JsonObject out = new JsonObject();
        for (Reservation r : reservations) {
            // The form pads the card number with zeros to 16 digits.
            if (!r.written && aliasCode != null && r.aliasCode.endsWith(aliasCode.replaceFirst("^0+", ""))) {
                JsonObject data = new JsonObject();
                data.addProperty("orderNo", r.orderNo);
                data.addProperty("orderAmt", r.amount);
                data.addProperty("orderTime", r.time);
                out.addProperty("returnCode", "0000");
                out.add("transData", data);
                return out.toString();
            }
        }
        out.addProperty("returnCode", "1001");
        out.addProperty("returnMsg", "无预约充值订单");
        return out.toString();
    }

    private static JsonObject sealed(JsonObject out, String field, String plain) {
        out.addProperty(field, DataChange.nanJingAesDec(plain, str(out, "aliasCode"), str(out, "randomCode")));
        return out;
    }

    private static JsonObject ok(JsonObject out) {
        out.addProperty("operationResult", "10000");
        out.addProperty("operationDes", "成功");
        return out;
    }

    private static JsonObject refuse(JsonObject out, String code, String des) {
        out.addProperty("operationResult", code);
        out.addProperty("operationDes", des);
        return out;
    }

    /** The RespInfo envelope; the business carries the alias code and a fresh random code. */
    private String reply(String alias, JsonObject business) {
        JsonObject env = new JsonObject();
        env.addProperty("aliasCode", alias);
        env.add("business", business);
        return env.toString();
    }

    private static String hex8(int v) {
        return String.format("%08X", v);
    }
}
