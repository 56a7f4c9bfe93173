/*
 * Replacement for the Yulin recharge server (stubs/, on loopback, reached through server.base).
 * It keeps orders per phone number: pay orders from the Alipay, WeChat and UnionPay order calls,
 * their payment (pay(), the payment provider's call, made only by a run or a test), the amounts a
 * card may take, the load MAC2 for a paid order (DES-encrypted as DesDecrptor reads it) and the
 * write result.
 */
package standin.server;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.obrinor.nj.tsm.sdk.pojo.response.YuLinRechargeOrderInfo;

import standin.card.LoadMac;

public class YulinServer extends LoopbackServer {

    /** The key of the DES reply that YulinCardReader decrypts. */
    static final String REPLY_KEY = "CHANGEME";
    /** A card's balance stays at or under this (fen) after a recharge. */
    static final int BALANCE_CAP = 100000;
    static final int[] AMOUNTS = {1000, 2000, 5000, 10000, 20000, 50000};

    private final List<YuLinRechargeOrderInfo> orders = new ArrayList<>();
    /** Last balance known per card number (fen). */
    private final Map<String, Integer> balances = new HashMap<>();
    private int sequence;

    /** Creates an unpaid order (as the order list shows it), as the pay-order calls do; returns its number. */
    public synchronized String order(String phone, String cardNo, String owner, String type, int fen) {
        YuLinRechargeOrderInfo o = new YuLinRechargeOrderInfo();
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        o.setId(String.valueOf(++sequence));
        o.setPay_order_no("YL" + now + String.format("%04d", sequence));
        o.setPhone_no(phone);
        o.setCard_no(cardNo);
        o.setCard_owner(owner);
        o.setCard_type(type);
        o.setRecharge_amt(String.valueOf(fen));
        o.setRecharge_date(now.substring(0, 8));
        o.setRecharge_time(now.substring(8));
        o.setPay_status("0");
        o.setRecharge_status("0");
        orders.add(o);
        return o.getPay_order_no();
    }

    /** The payment provider's notice that the order is paid. */
    public synchronized void pay(String orderNo) {
        find(orderNo).setPay_status("1");
    }

    public synchronized YuLinRechargeOrderInfo find(String orderNo) {
        for (YuLinRechargeOrderInfo o : orders) {
            if (o.getPay_order_no().equals(orderNo) || orderNo.equals(o.getCenter_sequence())) {
                return o;
            }
        }
        return null;
    }

    public String status(String orderNo) {
        return find(orderNo).getRecharge_status();
    }

    @Override
    protected String answer(String path, JsonObject body) {
        switch (path) {
            case "/alipay/AppPayOrder":
            case "/wxpay/AppPayOrder":
            case "/unionpay/AppPayOrder":
            case "/unionpay/AppH5PayOrder":
                return payOrder(path, body);
            case "/cardRecharge/queryRechargeAmt":
                return rechargeAmounts(body);
            case "/cardRecharge/doRecharge":
                return encrypt(doRecharge(body));
            case "/cardRecharge/notifyRechargeResult":
                return notifyResult(body);
            case "/cardRecharge/queryUnRechargePayOrder":
                return unRechargedOrder(body);
            case "/cardRecharge/queryRechargeOrders":
                return rechargeOrders(body);
            default:
                return null;
        }
    }

    private String payOrder(String path, JsonObject req) {
        String amount = str(req, "recharge_amt");
        String cardNo = str(req, "card_no");
        if (amount == null || amount.isEmpty() || new BigDecimal(amount).signum() <= 0) {
            return refuse("充值金额为空");
        }
        if (cardNo == null || cardNo.isEmpty()) {
            return refuse("未知卡片");
        }
        int fen = new BigDecimal(amount).movePointRight(2).intValue();
        if (str(req, "card_balance") != null) {
            balances.put(cardNo, Integer.parseInt(str(req, "card_balance")));
        }
        String no = order(str(req, "phone_no"), cardNo, str(req, "card_owner"), str(req, "card_type"), fen);
        JsonObject r = ok();
        if (path.startsWith("/alipay")) {
            // This order string carries only out_trade_no, total_amount and subject, with no
            // app_id, biz_content or sign, unlike the signed order string that the Alipay app SDK
            // takes to start a payment.
            r.addProperty("tip", "out_trade_no=" + no + "&total_amount=" + amount + "&subject=" + str(req, "subject"));
        } else if (path.startsWith("/wxpay")) {
            JsonObject wx = new JsonObject();
            // The appid and partnerid are fixed values in this stub, and the sign is only the hex
            // of the order number, unlike WeChat Pay, whose app payment sign is a digest over the
            // sorted parameters under the merchant key.
            wx.addProperty("appid", "wx0000000000000000");
            wx.addProperty("partnerid", "1900000109");
            wx.addProperty("prepayid", "wx" + no);
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("noncestr", Integer.toHexString(no.hashCode()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("sign", LoadMac.toHex(no.getBytes(StandardCharsets.UTF_8)));
            r.addProperty("tip", wx.toString());
            r.addProperty("code", no);
        } else {
            r.addProperty("code", no);
        }
        return r.toString();
    }

    private String rechargeAmounts(JsonObject req) {
        Integer balance = balances.get(str(req, "card_no"));
        int room = BALANCE_CAP - (balance == null ? 0 : balance);
        for (YuLinRechargeOrderInfo o : orders) {
            if (o.getCard_no().equals(str(req, "card_no")) && "1".equals(o.getPay_status()) && "0".equals(o.getRecharge_status())) {
                room -= Integer.parseInt(o.getRecharge_amt());
            }
        }
        JsonArray list = new JsonArray();
        for (int a : AMOUNTS) {
            if (a <= room) {
                list.add(String.valueOf(a));
            }
        }
        JsonObject r = ok();
        r.add("list", list);
        return r.toString();
    }

    private JsonObject doRecharge(JsonObject req) {
        YuLinRechargeOrderInfo o = find(String.valueOf(str(req, "pay_order_no")));
        String refusal = o == null ? "订单不存在"
                : !"1".equals(o.getPay_status()) ? "订单未支付"
                : !"0".equals(o.getRecharge_status()) ? "订单已写卡"
                : !o.getRecharge_amt().equals(str(req, "recharge_amt")) ? "充值金额与订单不符" : null;
        String process = str(req, "process_data");
        String amount = refusal == null ? String.format("%08X", Integer.parseInt(o.getRecharge_amt())) : null;
        byte[] sk = null;
        if (refusal == null) {
            sk = LoadMac.sessionKey(process.substring(16, 24), process.substring(8, 12));
            if (!LoadMac.mac1(sk, process.substring(0, 8), amount, LoadMac.TERMINAL).equals(process.substring(24, 32))) {
                refusal = "MAC1校验失败";
            }
        }
        if (refusal != null) {
            JsonObject r = new JsonObject();
            r.addProperty("state", "false");
            r.addProperty("code", "01");
            r.addProperty("tip", refusal);
            return r;
        }
        o.setCard_no(str(req, "card_no"));
        o.setBefore_balance(str(req, "before_balance"));
        o.setRecharge_counter(str(req, "recharge_counter"));
        o.setProcess_data(process);
        o.setRecharge_date(str(req, "recharge_date"));
        o.setRecharge_time(str(req, "recharge_time"));
        o.setCenter_sequence("T" + o.getPay_order_no());
        String mac2 = LoadMac.mac2(sk, amount, LoadMac.TERMINAL, o.getRecharge_date() + o.getRecharge_time());
        JsonObject r = ok();
        r.addProperty("t", mac2 + "|" + o.getCenter_sequence());
        return r;
    }

    private String notifyResult(JsonObject req) {
        YuLinRechargeOrderInfo o = find(String.valueOf(str(req, "trace_no")));
        if (o == null) {
            return refuse("流水号不存在");
        }
        o.setRecharge_status("1".equals(str(req, "result")) ? "1" : "2");
        if ("1".equals(o.getRecharge_status())) {
            balances.put(o.getCard_no(), Integer.parseInt(o.getBefore_balance()) + Integer.parseInt(o.getRecharge_amt()));
        }
        return ok().toString();
    }

    private String unRechargedOrder(JsonObject req) {
        for (YuLinRechargeOrderInfo o : orders) {
            if (o.getPhone_no().equals(str(req, "phone_no")) && "1".equals(o.getPay_status()) && !"1".equals(o.getRecharge_status())) {
                JsonObject t = new JsonObject();
                t.addProperty("order_no", o.getPay_order_no());
                t.addProperty("pay_amt", o.getRecharge_amt());
                t.addProperty("phone_no", o.getPhone_no());
                t.addProperty("card_no", o.getCard_no());
                JsonObject r = ok();
                r.add("t", t);
                return r.toString();
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("state", "false");
        return r.toString();
    }

    private String rechargeOrders(JsonObject req) {
        List<YuLinRechargeOrderInfo> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getPhone_no().equals(str(req, "phone_no"))) {
                mine.add(orders.get(i));
            }
        }
        int row = req.get("row").getAsInt();
        int from = Math.max(0, (req.get("page").getAsInt() - 1) * row);
        Gson gson = new Gson();
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + row); i++) {
            list.add(gson.toJsonTree(mine.get(i)));
        }
        JsonObject r = ok();
        r.addProperty("code", String.valueOf(mine.size()));
        r.add("list", list);
        return r.toString();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("state", "true");
        return r;
    }

    private static String refuse(String tip) {
        JsonObject r = new JsonObject();
        r.addProperty("state", "false");
        r.addProperty("tip", tip);
        return r.toString();
    }

    /** DES/ECB/PKCS5Padding under REPLY_KEY, Base64: what DesDecrptor reads. */
    private static String encrypt(JsonObject reply) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(REPLY_KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.encodeToString(c.doFinal(reply.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
