/*
 * Robolectric tests drive the recharge menu, the pay-channel screen, the WeChat pay-result screen
 * and the order list against a local YulinServer, which is started fresh for each test and whose
 * address goes into the "server.base" system property before any screen starts. Each test makes
 * orders through the server helper, starts an activity, presses dialog buttons, list rows or
 * buttons, and then checks toasts, dialog messages and the next started Intent. Every action is
 * followed by AppStart.settle() before any check. waitTimer adds a real sleep for screens that
 * move on after a delay. Static state that outlives a test (Constant.phoneNo, the NFC setting and
 * the UnionPay stub's answer) is reset in setUp and tearDown.
 */
package com.app.yulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.app.yulin.entity.Constant;
import com.app.yulin.wxapi.WXPayEntryActivity;
import com.obrinor.nj.tsm.sdk.YulinBusinessManager;
import com.obrinor.nj.tsm.sdk.data.YuLinCardInfo;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinRechargeOrderInfo;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.YulinServer;

/** J2, J5, J6, J7: recharge menu, pay channels, WeChat result, order list. */
@RunWith(RobolectricTestRunner.class)
public class YulinOrdersTest {

    /**
     * Shared with YulinCardTest, so orders, Intents and Constant.phoneNo are all compared against
     * one number.
     */
    static final String PHONE = YulinCardTest.PHONE;
    /**
     * 19 digits, the card number that orders are made for and that write-screen Intents must carry
     * as "cardNo".
     */
    static final String CARD = "3100000000000000001";
    YulinServer server;

    @Before
    public void setUp() throws Exception {
        server = new YulinServer();
        // start() returns the base address, and it must be set before an activity is built so that
        // the app's requests reach this server.
        System.setProperty("server.base", server.start());
        // Each test starts with NFC present and on; noNfcAndNfcOffEachShowTheirDialog changes this
        // itself.
        YulinCardTest.nfc(true);
        // Constant.phoneNo is static and set by the pay and WeChat paths, so it is cleared to keep
        // one test from seeing another's number.
        Constant.phoneNo = "";
    }

    @After
    public void tearDown() {
        server.stop();
        // Puts the UnionPay stub back to its "cancel" answer, because a test may leave it at
        // "success" or "fail".
        UPPayAssistEx.setResultForTest("cancel");
    }

    private static void waitTimer() throws Exception {
        // A real 3.3 s wait, not a Robolectric clock advance, followed by settle; the tests that
        // use it rely on the screen's delayed move being shorter than this.
        Thread.sleep(3300);
        AppStart.settle();
    }

    @Test
    public void menuRowsOpenTheirScreensAndAPaidOrderPromptsTheWrite() throws Exception {
        // The order is for 1500 fen, which the prompt shows as "15.00元".
        String no = server.order(PHONE, CARD, "1", "0101", 1500);
        server.pay(no);
        ActivityController<MainRechargeActivity> c = YulinCardTest.start(MainRechargeActivity.class, "phoneNo", PHONE);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有15.00元已支付的订单，是否进行充值？", shadowOf(prompt).getMessage().toString());
        // Agreeing opens the write screen for that paid order, carrying its order number and card
        // number.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        Intent write = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(YulinRechargeProcessActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(no, write.getStringExtra("payOrderNo"));
        assertEquals(CARD, write.getStringExtra("cardNo"));

        ListView menu = c.get().findViewById(R.id.main_menu_list);
        // Expected (opType, screen) per row: row 0 "recharge", row 1 "readCard", and row 2 the
        // order list with no opType at all (null).
        String[][] rows = {{"recharge", YulinCardRechargeActivity.class.getName()},
                {"readCard", YulinCardRechargeActivity.class.getName()},
                {null, YulinRechargeOrderQueryActivity.class.getName()}};
        for (int i = 0; i < 3; i++) {
            // getNextStartedActivity removes the Intent it returns, so each pass sees only the
            // screen its own click started.
            shadowOf(menu).performItemClick(i);
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(rows[i][1], next.getComponent().getClassName());
            assertEquals(rows[i][0], next.getStringExtra("opType"));
            assertEquals(PHONE, next.getStringExtra("phoneNo"));
        }
    }

    @Test
    public void noNfcAndNfcOffEachShowTheirDialog() throws Exception {
        // NFC hardware is present but switched off, which gives the "turn it on?" dialog.
        YulinCardTest.nfc(false);
        ActivityController<MainRechargeActivity> off = YulinCardTest.start(MainRechargeActivity.class, "phoneNo", PHONE);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机的NFC功能未开启，是否去开启？", shadowOf(ask).getMessage().toString());
        // The negative button leads back to the host's entry screen (PandoraEntry), not to a
        // settings screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.settle();
        assertEquals("io.dcloud.PandoraEntry", shadowOf(off.get()).getNextStartedActivity().getComponent().getClassName());

        // With no NFC hardware at all, the other dialog appears, and its only answer closes the
        // screen.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        ActivityController<MainRechargeActivity> none = YulinCardTest.start(MainRechargeActivity.class, "phoneNo", PHONE);
        AlertDialog noNfc = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机没有NFC功能，无法进行NFC充值！", shadowOf(noNfc).getMessage().toString());
        noNfc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(none.get().isFinishing());
    }

    /**
     * Opens the pay-channel screen for an amount in fen given as text; "" is used by the
     * refused-order test. The card info carries the test card with a balance of 5000.
     */
    private ActivityController<YlinPayChannelActivity> payScreen(String amountFen) throws Exception {
        YuLinCardInfo info = new YuLinCardInfo();
        info.setCard_inner_no(CARD);
        info.setCard_owner("1");
        info.setCard_type("0101");
        info.setCard_balance("5000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YlinPayChannelActivity.class)
                .putExtra("recharge_amt", amountFen).putExtra("phoneNo", PHONE).putExtra("cardInfo", info);
        ActivityController<YlinPayChannelActivity> c = Robolectric.buildActivity(YlinPayChannelActivity.class, intent).setup();
        AppStart.settle();
        return c;
    }

    /** Chooses row i (0 UnionPay, 1 WeChat, 2 Alipay), or none for -1, and confirms. */
    private static void choose(ActivityController<YlinPayChannelActivity> c, int row) throws Exception {
        // Clicking a row's radio button, then laying the list out again, lets the list redraw its
        // rows before the confirm button is pressed.
        ListView list = c.get().findViewById(R.id.pay_channel_list_view);
        if (row >= 0) {
            list.getChildAt(row).findViewById(R.id.rb_radio_button).performClick();
            layout(list);
        } else {
            ((RadioButton) list.getChildAt(1).findViewById(R.id.rb_radio_button)).setChecked(false);
        }
        // The confirm button asks the server for an order and starts the chosen channel's SDK.
        c.get().findViewById(R.id.next_step_btn).performClick();
        AppStart.settle();
    }

    private YuLinRechargeOrderInfo lastOrder() {
        // Reads the server's private order list by reflection; the last entry is the order made
        // most recently.
        List<YuLinRechargeOrderInfo> orders = ReflectionHelpers.getField(server, "orders");
        return orders.get(orders.size() - 1);
    }

    @Test
    public void payChannelsOrderTheAmountShownAndStartTheirSdk() throws Exception {
        ActivityController<YlinPayChannelActivity> c = payScreen("1000");
        choose(c, -1);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        choose(c, 2);
        // The 1000 fen shown on the screen reaches the server's order unchanged.
        assertEquals("1000", lastOrder().getRecharge_amt());
        // The Alipay SDK's thread answers its handler; no Alipay app here, so the test answers 9000.
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        ((Handler) ReflectionHelpers.getField(c.get(), "mHandler")).obtainMessage(1, paid).sendToTarget();
        AppStart.settle();
        waitTimer();
        Intent orders = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(YulinRechargeOrderQueryActivity.class.getName(), orders.getComponent().getClassName());

        c = payScreen("2000");
        choose(c, 1);
        // No WeChat app here: the SDK refuses the send, after it was asked.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        // The screen stores its order number in Constant.pay_order_no and the phone in
        // Constant.phoneNo, which the WeChat result screen reads later.
        assertEquals("2000", server.find(Constant.pay_order_no).getRecharge_amt());
        assertEquals(PHONE, Constant.phoneNo);

        // The answer must be set before the pay screen is built, because the stub's PayActivity
        // reads it in onCreate.
        UPPayAssistEx.setResultForTest("success");
        c = unionPay(payScreen("5000"));
        assertEquals("云闪付支付成功", ShadowToast.getTextOfLatestToast());
        waitTimer();
        assertEquals(YulinRechargeOrderQueryActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        UPPayAssistEx.setResultForTest("fail");
        unionPay(payScreen("5000"));
        assertEquals("云闪付支付失败！", ShadowToast.getTextOfLatestToast());
        UPPayAssistEx.setResultForTest("cancel");
        ActivityController<YlinPayChannelActivity> last = unionPay(payScreen("5000"));
        assertEquals("用户取消了云闪付支付", ShadowToast.getTextOfLatestToast());
        // A cancelled UnionPay payment leaves the user on the pay screen: nothing is started.
        assertNull(shadowOf(last.get()).getNextStartedActivity());
    }

    /** UnionPay: the stand-in control's screen answers, and its answer comes back to the pay screen. */
    private static ActivityController<YlinPayChannelActivity> unionPay(ActivityController<YlinPayChannelActivity> c) throws Exception {
        // Row 0 is UnionPay; its confirm starts the stub control screen for a result.
        choose(c, 0);
        Intent control = shadowOf(c.get()).getNextStartedActivity();
        // The "tn" handed to the control must start with "YL".
        assertTrue(control.getStringExtra("tn").startsWith("YL"));
        // Building the control screen from the captured Intent runs its onCreate, which sets the
        // result; receiveResult then passes that result to the pay screen's onActivityResult.
        UPPayAssistEx.PayActivity answer = Robolectric.buildActivity(UPPayAssistEx.PayActivity.class, control).setup().get();
        shadowOf(c.get()).receiveResult(control, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        return c;
    }

    @Test
    public void aRefusedOrderShowsTheServersTip() throws Exception {
        // An empty amount makes the server refuse the order, and its tip is shown in a dialog
        // rather than a toast.
        ActivityController<YlinPayChannelActivity> c = payScreen("");
        choose(c, 2);
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("充值金额为空", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void weChatResultOpensOrdersClosesOrGoesToTheHost() throws Exception {
        // With Constant.phoneNo set, the response is taken as this app's own payment.
        Constant.phoneNo = PHONE;
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp ok = new PayResp();
        // errCode 0 means paid: after the delay, the order list opens for the stored phone number.
        ok.errCode = 0;
        paid.onResp(ok);
        waitTimer();
        Intent orders = shadowOf(paid).getNextStartedActivity();
        assertEquals(YulinRechargeOrderQueryActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(PHONE, orders.getStringExtra("phoneNo"));

        Constant.phoneNo = PHONE;
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        // errCode -2 (cancelled) only closes the screen.
        cancel.errCode = -2;
        cancelled.onResp(cancel);
        assertTrue(cancelled.isFinishing());

        // The cancelled pay has handed the number back: the next response is the host's.
        WXPayEntryActivity host = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        host.onResp(ok);
        assertTrue(host.isFinishing());
        // The response went to the host's dispatcher, whose stub logs the message's class name
        // under that tag.
        assertTrue(ShadowLog.getLogsForTag("FeatureMessageDispatcher").get(0).msg.contains("PayResp"));
    }

    @Test
    public void orderListPagesByFiveAndItsWriteButtonOpensTheWriteScreen() throws Exception {
        // Seven unpaid orders of 1000 to 1006 fen, plus one paid order of 3000: eight in all, so
        // there is a first page of 5, then 8, then nothing more.
        for (int i = 0; i < 7; i++) {
            server.order(PHONE, CARD, "1", "0101", 1000 + i);
        }
        String paid = server.order(PHONE, CARD, "1", "0101", 3000);
        server.pay(paid);
        ActivityController<YulinRechargeOrderQueryActivity> c = YulinCardTest.start(YulinRechargeOrderQueryActivity.class, "phoneNo", PHONE);
        ListView list = c.get().findViewById(R.id.order_list);
        assertEquals(5, list.getAdapter().getCount());

        scrollToEnd(list);
        assertEquals(8, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Once the list is used up, one footer is expected, along with the "no more data" toast.
        assertEquals(1, list.getFooterViewsCount());

        list.setSelection(0);
        layout(list);
        View firstRow = list.getChildAt(0);
        // The paid order, made last, is expected in the first row, and only it should show a
        // visible write button.
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.go_recharge).getVisibility());
        firstRow.findViewById(R.id.go_recharge).performClick();
        Intent write = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(YulinRechargeProcessActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(paid, write.getStringExtra("payOrderNo"));
        // The amount travels in fen as text: 3000, not "30.00".
        assertEquals("3000", write.getStringExtra("rechargeAmt"));

        // Two requests at once on the one manager: each answer reaches its own caller.
        List<String> answered = new java.util.ArrayList<>();
        // Both calls run on the one singleton manager at the same time; the real 1 s sleep gives
        // their network threads time to answer.
        YulinBusinessManager.getInstance().queryRechargeOrder(PHONE, 1, 5, answerTo(answered, "orders"));
        YulinBusinessManager.getInstance().reqRechargeAmt(CARD, PHONE, "1", answerTo(answered, "amounts"));
        Thread.sleep(1000);
        AppStart.settle();
        assertTrue(answered.contains("orders") && answered.contains("amounts"));
    }

    /**
     * Records the name on success and on failure alike, so the check is only that each request
     * reached its own callback.
     */
    private static NanJingCardCallback answerTo(final List<String> answered, final String name) {
        return new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {
                answered.add(name);
            }

            @Override
            public void onFail(int code, Exception e) {
                answered.add(name);
            }
        };
    }

    private static void layout(ListView list) {
        // An exact 480x800 measure and layout make the ListView create its row views; without a
        // layout pass, getChildAt has no rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static void scrollToEnd(ListView list) throws Exception {
        // Selecting the last row and laying the list out again brings it to the end.
        list.setSelection(list.getAdapter().getCount() - 1);
        layout(list);
        // No real scroll happens, so the list's private listener is fetched by reflection and told
        // that scrolling has stopped; at the end this should load the next page.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.settle();
        // Laid out again so that rows from the newly loaded page exist.
        layout(list);
    }
}
