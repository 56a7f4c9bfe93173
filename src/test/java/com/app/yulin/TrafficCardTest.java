/*
 * Exercises the traffic-card flow against a TrafficCardServer whose address is put in server.base
 * before each test. It covers the NfcCard entry's routing by caller, the card page built from the
 * server's card, the pay screen's order amounts, and payment results. Payment results are injected
 * by posting a message to the pay manager's result handler. Tests change the server's card and
 * orders directly between screens, so each screen built afterwards reads the new state. The dialog
 * helpers are tested apart from the flow.
 */
package com.app.yulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.nfc.dialog.ConfirmDialog;
import app.nfc.dialog.LoadingDialog;
import app.nfc.dialog.MessageDialog;

import com.jalmetro.open.nfc.model.entity.TrafficCardEntity;
import com.jalmetro.open.nfc.ui.NfcPayActivity;
import com.jalmetro.open.nfc.ui.NfcTrafficCardActivity;
import com.jalmetro.open.nfc.ui.NfcTransactionActivity;
import com.jalmetro.open.nfc.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.TrafficCardServer;

/** J10, J20, J21, J22, J23: H5 routing, traffic-card page, open card / top up, records, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCardTest {

    /**
     * Login number whose card the server holds; every screen here is opened with it.
     */
    static final String LOGIN = "13800000000";
    TrafficCardServer server;
    TrafficCardServer.Card card;

    @Before
    public void setUp() throws Exception {
        server = new TrafficCardServer();
        System.setProperty("server.base", server.start());
        // The same card object the server answers from, so assigning its fields changes what later
        // page loads read.
        card = server.card(LOGIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void h5CallersGoToTheTrafficPageAndOthersToTheHost() throws Exception {
        // The from extra is " h5 " with spaces around it, and the entry must still route to the
        // traffic page and pass the login number on.
        ActivityController<NfcCard> h5 = YulinCardTest.start(NfcCard.class, "from", " h5 ", "phoneNo", LOGIN);
        Intent page = shadowOf(h5.get()).getNextStartedActivity();
        assertEquals(NfcTrafficCardActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(LOGIN, page.getStringExtra("loginNo"));

        // Without from, the entry starts the host application's entry activity instead and
        // finishes itself.
        ActivityController<NfcCard> other = YulinCardTest.start(NfcCard.class, "phoneNo", LOGIN);
        assertEquals("io.dcloud.PandoraEntry", shadowOf(other.get()).getNextStartedActivity().getComponent().getClassName());
        // Back from the host entry does not route there again.
        assertTrue(other.get().isFinishing());
    }

    /** The traffic-card page of the login number, its card read from the service. */
    private ActivityController<NfcTrafficCardActivity> page() throws Exception {
        return YulinCardTest.start(NfcTrafficCardActivity.class, "loginNo", LOGIN);
    }

    /**
     * Reads a TextView's text on any activity by view id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void trafficPageShowsTheCardAndOpensPayAndRecords() throws Exception {
        ActivityController<NfcTrafficCardActivity> c = page();
        assertEquals(card.cardNo, text(c.get(), R.id.nfc_tv_card_no));
        // A card not yet opened shows as 未开通 with an 开卡 button, and the records button is
        // disabled.
        assertEquals("未开通", text(c.get(), R.id.nfc_tv_card_status));
        assertEquals("开卡", text(c.get(), R.id.nfc_btn_card_pay));
        assertFalse(c.get().findViewById(R.id.nfc_btn_card_records).isEnabled());

        // Status 1 marks the card opened; balance 1250 must show as 12.50元 once the page is
        // rebuilt.
        card.cardStatus = 1;
        card.balance = 1250;
        c = page();
        assertEquals("12.50元", text(c.get(), R.id.nfc_tv_card_balance));
        assertEquals("已开通", text(c.get(), R.id.nfc_tv_card_status));
        c.get().findViewById(R.id.nfc_btn_card_pay).performClick();
        Intent pay = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(NfcPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets the raw balance in hundredths plus the card entity.
        assertEquals(1250, pay.getIntExtra("card_balance", 0));
        assertEquals(card.cardNo, ((TrafficCardEntity) pay.getSerializableExtra("card")).getCardNo());
        c.get().findViewById(R.id.nfc_btn_card_records).performClick();
        assertEquals(NfcTransactionActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The pay screen for the card as the traffic page hands it on. */
    private ActivityController<NfcPayActivity> payScreen() throws Exception {
        // Robolectric only records started intents, so the pay screen is built here from the
        // intent the page's pay click produced.
        ActivityController<NfcTrafficCardActivity> p = page();
        p.get().findViewById(R.id.nfc_btn_card_pay).performClick();
        ActivityController<NfcPayActivity> c = Robolectric.buildActivity(NfcPayActivity.class,
                shadowOf(p.get()).getNextStartedActivity()).setup();
        AppStart.settle();
        return c;
    }

    /** Chooses the amount shown as TEXT and presses 支付. */
    private static void pay(ActivityController<NfcPayActivity> c, String amount) throws Exception {
        ViewGroup amounts = c.get().findViewById(R.id.money_chose_money);
        // Clicks every child whose label equals amount; if none matches, 支付 is pressed with no
        // amount chosen.
        for (int i = 0; i < amounts.getChildCount(); i++) {
            if (((TextView) amounts.getChildAt(i)).getText().toString().equals(amount)) {
                amounts.getChildAt(i).performClick();
            }
        }
        c.get().findViewById(R.id.nfc_btn_pay).performClick();
        AppStart.settle();
    }

    /** Alipay's answer, as the SDK's thread hands it to AlipayPayTask (no Alipay app here). */
    private static void alipayAnswers(ActivityController<NfcPayActivity> c, String status) throws Exception {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // A message with code 1 and a map holding only resultStatus goes to the pay manager's
        // handler; sendToTarget queues it and settle runs it.
        Message msg = Message.obtain(c.get().payManager.resultHandler, 1, result);
        msg.sendToTarget();
        AppStart.settle();
    }

    @Test
    public void topUpPaysThenLoadsAndRefusesOverTheCap() throws Exception {
        card.cardStatus = 1;
        // 99000 + 2000 = 101000 is over the cap of 100000 hundredths, so the screen toasts the
        // limit and does not pay.
        card.balance = 99000;
        ActivityController<NfcPayActivity> c = payScreen();
        pay(c, "20元");
        assertEquals("充值后卡内余额不能大于1000", ShadowToast.getTextOfLatestToast());

        card.balance = 1000;
        c = payScreen();
        // With 1000 on the card, the 50元 choice makes an order of total_amount=50.00.
        pay(c, "50元");
        String order = c.get().tranOrderId;
        assertTrue(c.get().payManager.orderInfo.contains("total_amount=50.00"));
        // Status 9000 arrives before the server counts the order as paid, so a 充值失败 dialog offers
        // a retry and the card stays at 1000.
        alipayAnswers(c, "9000");
        MessageDialog retry = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("充值失败", retry.title);
        assertTrue(retry.message.startsWith("订单未支付"));
        assertEquals(1000, card.balance);

        // Once the server has the order as paid, the retry loads it: 1000 + 5000 = 6000, and the
        // screen finishes.
        server.pay(order);
        retry.findViewById(R.id.nfc_dialog_confirm).performClick();
        AppStart.settle();
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(6000, card.balance);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void openCardPaysCardFeeAndTopUpThenOpensAndLoads() throws Exception {
        ActivityController<NfcPayActivity> c = payScreen();
        // An unopened card adds a 20.00 card fee, so the 20元 choice makes an order of 40.00.
        assertEquals("20.00", text(c.get(), R.id.tv_card_fee));
        pay(c, "20元");
        assertTrue(c.get().payManager.orderInfo.contains("total_amount=40.00"));
        server.pay(c.get().tranOrderId);
        // The order is paid on the server first, so 9000 opens the card and loads 2000.
        alipayAnswers(c, "9000");
        assertEquals("开卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, card.cardStatus);
        assertEquals(2000, card.balance);

        // Status 6001 must be toasted as 取消支付.
        alipayAnswers(c, "6001");
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnfinishedOrderAsksAndHandlingItRunsTheCardStep() throws Exception {
        ActivityController<NfcTrafficCardActivity> p = page();
        // A paid order left unhandled on the server; the pay screen must ask about it as soon as
        // it opens.
        server.pay(server.order(LOGIN, 2000, 3));
        p.get().findViewById(R.id.nfc_btn_card_pay).performClick();
        ActivityController<NfcPayActivity> c = Robolectric.buildActivity(NfcPayActivity.class,
                shadowOf(p.get()).getNextStartedActivity()).setup();
        AppStart.settle();
        MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("您有未完成开卡订单待处理", ask.title);
        assertTrue(ask.message.endsWith("金额:40.00"));
        // Confirming handles that order: the card opens with 2000 loaded and the pay screen
        // finishes.
        ask.findViewById(R.id.nfc_dialog_confirm).performClick();
        AppStart.settle();
        assertEquals(1, card.cardStatus);
        assertEquals(2000, card.balance);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void recordsListTimeTypeAndAmount() throws Exception {
        card.cardStatus = 1;
        // A paid 5000 order that the pay screen's prompt handles below; it becomes the one record
        // listed later.
        server.pay(server.order(LOGIN, 5000, 2));
        ActivityController<NfcPayActivity> c = payScreen();
        ((MessageDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.nfc_dialog_confirm).performClick();
        AppStart.settle();

        ActivityController<NfcTrafficCardActivity> p = page();
        p.get().findViewById(R.id.nfc_btn_card_records).performClick();
        ActivityController<NfcTransactionActivity> t = Robolectric.buildActivity(NfcTransactionActivity.class,
                shadowOf(p.get()).getNextStartedActivity()).setup();
        AppStart.settle();
        ListView list = t.get().findViewById(R.id.nfc_lv_transaction);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The time must have the yyyy-MM-dd HH:mm:ss shape, and 5000 must show as 50.00.
        assertTrue(((TextView) row.findViewById(R.id.nfc_tv_trans_time)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("充值", ((TextView) row.findViewById(R.id.nfc_tv_trans_type)).getText().toString());
        assertEquals("50.00", ((TextView) row.findViewById(R.id.nfc_tv_trans_amount)).getText().toString());
    }

    @Test
    public void dialogsShowDismissAndCallTheirListeners() throws Exception {
        // The traffic page, opened with its login extra, only serves as the host for the dialogs.
        android.app.Activity host = Robolectric.buildActivity(NfcTrafficCardActivity.class,
                new Intent().putExtra("loginNo", LOGIN)).setup().get();
        LoadingDialog.showLoading(host, "加载中");
        assertTrue(LoadingDialog.activeDialog.isShowing());
        assertEquals("加载中", ((TextView) LoadingDialog.activeDialog.findViewById(R.id.tvLoad)).getText().toString());
        // Kept in a local so the same dialog can still be checked after dismiss.
        Dialog loading = LoadingDialog.activeDialog;
        LoadingDialog.dismiss(host);
        assertFalse(loading.isShowing());

        final List<String> clicked = new java.util.ArrayList<>();
        MessageDialog message = MessageDialog.builder(host).title("标题").message("内容")
                .positiveButton("确定", v -> clicked.add("positive"))
                .negativeButton("取消", v -> clicked.add("negative")).create().showDialog();
        // Cancel must dismiss the dialog and run only the negative listener.
        message.findViewById(R.id.nfc_dialog_cancel).performClick();
        assertFalse(message.isShowing());
        assertEquals(Collections.singletonList("negative"), clicked);

        ConfirmDialog confirm = new ConfirmDialog(host, true);
        confirm.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                clicked.add("onConfirm");
            }

            @Override
            public void onCancel() {
                clicked.add("onCancel");
            }
        });
        confirm.show();
        confirm.findViewById(R.id.nfc_dialog_confirm).performClick();
        // Index 1, because the message dialog's negative click added the first entry.
        assertEquals("onConfirm", clicked.get(1));
        assertFalse(confirm.isShowing());
    }
}
