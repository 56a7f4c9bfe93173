package com.app.yulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import com.app.yulin.entity.FastOrder;
import com.obrinor.nj.tsm.sdk.NanJingCardOperator;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.card.CpuCard;
import standin.card.StandInCards;
import standin.card.StandInIsoDep;
import standin.server.CardOperationServer;

/** J11 to J18 on a CPU card: read, read old card, quick recharge, redeem, check, update, annual check, metro rights. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class CardOperationsTest {

    static final String UID = "04C0FFEE";
    static final String NUMBER = "3100000000000000002";
    CardOperationServer server;
    CpuCard card;

    /** The card-operation server on loopback, NFC on and the phone permission the screens ask for. */
    static CardOperationServer startServer() throws Exception {
        CardOperationServer server = new CardOperationServer();
        System.setProperty("server.base", server.start());
        YulinCardTest.nfc(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
        card = StandInCards.put(UID, new CpuCard(NUMBER, "20200101", "20301231", "07", 5000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the started screen with the card tapped, and hands its result back to the caller. */
    static Intent tapOn(Activity caller, Intent started, String uid) throws Exception {
        Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started).setup();
        YulinCardTest.tap(c, uid);
        AppStart.settle();
        Activity screen = c.get();
        if (caller != null && screen.isFinishing()) {
            shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return shadowOf(screen).getResultIntent();
    }

    static Intent operation(int type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NfcOptCardActivity.class).putExtra("type", type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The read of OptCardActivity: its card image opens the read screen, whose result fills the form. */
    private ActivityController<OptCardActivity> readOnOptCard(int type) throws Exception {
        return readOnOptCard(type, UID);
    }

    static ActivityController<OptCardActivity> readOnOptCard(int type, String uid) throws Exception {
        ActivityController<OptCardActivity> opt = Robolectric.buildActivity(OptCardActivity.class,
                new Intent().putExtra("type", type)).setup();
        opt.get().findViewById(R.id.read_card_img_btn).performClick();
        tapOn(opt.get(), shadowOf(opt.get()).getNextStartedActivity(), uid);
        return opt;
    }

    @Test
    public void readGivesNumberAndBalanceBackToTheForm() throws Exception {
        ActivityController<OptCardActivity> opt = readOnOptCard(3);
        assertEquals(NUMBER, ((EditText) opt.get().findViewById(R.id.card_num_input)).getText().toString());
        assertEquals("50.00", ((EditText) opt.get().findViewById(R.id.card_balance_input)).getText().toString());
    }

    @Test
    public void readOldCardGivesItsMessageBack() throws Exception {
        ActivityController<OptCardActivity> opt = Robolectric.buildActivity(OptCardActivity.class,
                new Intent().putExtra("type", 6)).setup();
        opt.get().findViewById(R.id.btn_read_oldCard).performClick();
        Intent result = tapOn(opt.get(), shadowOf(opt.get()).getNextStartedActivity(), UID);
        assertEquals("读旧卡成功", result.getStringExtra("msg"));
        assertEquals(NUMBER, result.getStringExtra(ReadCardActivity.EXTRA_NUMBER));
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Robolectric.buildActivity(ReadCardActivity.class).setup();
        ShadowNfcAdapter.setNfcHardwareExists(true);

        server.card(NUMBER).lossStatus = "1";
        result = tapOn(null, new Intent(RuntimeEnvironment.getApplication(), ReadCardActivity.class).putExtra("type", 6), UID);
        assertEquals("读旧卡失败：黑名单卡！", result.getStringExtra("msg"));
    }

    /** Asks for the card's reservation, checks the dialog names it, and answers 写卡: the write screen's intent. */
    static Intent confirmReservation(ActivityController<OptCardActivity> opt, String order) throws Exception {
        opt.get().findViewById(R.id.btn_start_recharge).performClick();
        AppStart.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(ask).contains(order));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        return shadowOf(opt.get()).getNextStartedActivity();
    }

    static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void quickRechargeWritesTheReservationAndGivesTheNewBalance() throws Exception {
        ActivityController<OptCardActivity> opt = readOnOptCard(1);
        opt.get().findViewById(R.id.btn_start_recharge).performClick();
        AppStart.settle();
        assertEquals("没有需要写卡的预约充值信息!", message(ShadowDialog.getLatestDialog()));

        String order = server.reserve(NUMBER, "20.00");
        Intent write = confirmReservation(opt, order);
        assertEquals("2000", ((FastOrder) write.getSerializableExtra("fastOrder")).getTransamt());
        Intent result = tapOn(opt.get(), write, UID);
        assertEquals("70.00", result.getStringExtra("balance"));
        assertEquals(7000, card.balance);
        assertTrue(server.written(order));
        assertEquals("70.00", ((EditText) opt.get().findViewById(R.id.card_balance_input)).getText().toString());
    }

    @Test
    public void redeemWithinTheBalanceWithdrawsAndMoreIsRefused() throws Exception {
        ActivityController<OptCardActivity> opt = readOnOptCard(2);
        opt.get().findViewById(R.id.btn_start_redeem).performClick();
        assertEquals(null, shadowOf(opt.get()).getNextStartedActivity());
        ((EditText) opt.get().findViewById(R.id.opt_num_input)).setText("60.00");
        opt.get().findViewById(R.id.btn_start_redeem).performClick();
        assertEquals(null, shadowOf(opt.get()).getNextStartedActivity());

        ((EditText) opt.get().findViewById(R.id.opt_num_input)).setText("12.50");
        opt.get().findViewById(R.id.btn_start_redeem).performClick();
        Intent result = tapOn(opt.get(), shadowOf(opt.get()).getNextStartedActivity(), UID);
        assertEquals("37.50", result.getStringExtra("balance"));
        assertEquals(3750, card.balance);

        Intent tooMuch = operation(2, "redeemValue", "5000", "orderNo", "R2", "orderType", "0001", "cardOrderNo", "1");
        assertEquals(null, tapOn(null, tooMuch, UID));
        assertEquals(3750, card.balance);
    }

    @Test
    public void checkRepairsTheValidDateTheServerHolds() throws Exception {
        readOnOptCard(3);
        server.card(NUMBER).validTerm = "20351231";
        assertFalse(tapOn(null, operation(3), UID) == null);
        assertEquals("20351231", card.validDate());
    }

    @Test
    public void updateWritesClassAndValidTermAndAnnualCheckTheValidTerm() throws Exception {
        server.card(NUMBER).validTerm = "20331231";
        server.card(NUMBER).cardClass = "012";
        Intent result = tapOn(null, operation(4), UID);
        assertEquals("20331231", card.validDate());
        assertEquals("0C", card.file19.substring(78, 80));
        assertTrue(server.card(NUMBER).transactions.get(0).startsWith("confirm:"));
        assertFalse(result == null);

        server.card(NUMBER).validTerm = "20341231";
        assertFalse(tapOn(null, operation(5), UID) == null);
        assertEquals("20341231", card.validDate());

        // An update of the valid term alone is confirmed too.
        server.card(NUMBER).validTerm = "20351231";
        server.card(NUMBER).cardClass = "NULL";
        assertFalse(tapOn(null, operation(4), UID) == null);
        assertEquals("20351231", card.validDate());
        List<String> done = server.card(NUMBER).transactions;
        assertTrue(done.get(done.size() - 1).startsWith("confirm:"));

        // A refused file 19 write puts file 15 back and cancels the update once.
        server.card(NUMBER).validTerm = "20361231";
        server.card(NUMBER).cardClass = "013";
        StandInCards.put(UID, apdu -> apdu[1] == (byte) 0xD6 && apdu[2] == (byte) 0x99 ? new byte[]{0x69, (byte) 0x88} : card.transceive(apdu));
        tapOn(null, operation(4), UID);
        assertEquals("20351231", card.validDate());
        assertEquals(1, done.stream().filter(t -> t.startsWith("cancel:")).count());
    }

    @Test
    public void metroRightsMoveFromTheOldCardToTheNewOne() throws Exception {
        StandInCards.put("04BADCAB", new CpuCard("3100000000000000009", "20100101", "20201231", "07", 0));
        server.card("3100000000000000009").rightsTime = "20271231235959";
        server.card("3100000000000000009").rightsAmt = "30.00";
        tapOn(null, new Intent(RuntimeEnvironment.getApplication(), ReadCardActivity.class).putExtra("type", 6), "04BADCAB");

        assertFalse(tapOn(null, operation(6), UID) == null);
        assertEquals("20271231", card.metroRights.substring(74, 82));
        assertEquals("0BB8", card.metroRights.substring(82, 86));
        assertEquals("30.00", server.card(NUMBER).rightsAmt);
    }

    @Test
    public void pollingRefusesAnUnknownCardAndAFailedCreditIsFlushed() throws Exception {
        StandInCards.put("04000001", apdu -> new byte[]{0x6A, (byte) 0x82});
        final String[] failure = new String[1];
        NanJingCardOperator.getInstance().readCardInfo(StandInCards.tapIntent("04000001"), new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFail(int code, Exception e) {
                failure[0] = code + " " + e.getMessage();
            }
        });
        assertEquals("-1 未知卡类型，请重新寻卡", failure[0]);
        DesfireM1Test.Op noCard = new DesfireM1Test.Op();
        NanJingCardOperator.getInstance().recharge(new Intent(), "01", "", NUMBER, "2000", "1", "0001", noCard.cb);
        assertTrue(noCard.failure.startsWith("-1 "));

        readOnOptCard(1);
        String order = server.reserve(NUMBER, "20.00");
        FastOrder fast = new FastOrder();
        fast.setOrderseq(order);
        fast.setTransamt("2000");
        fast.setCdtalias(NUMBER);
        fast.setOrderType("0001");
        ActivityController<NfcOptCardActivity> c = Robolectric.buildActivity(NfcOptCardActivity.class,
                operation(1).putExtra("fastOrder", fast)).setup();
        c.newIntent(StandInCards.tapIntent(UID));
        // The card is taken away while the server computes MAC2: CREDIT FOR LOAD fails.
        StandInCards.put(UID, apdu -> new byte[]{0x6A, (byte) 0x82});
        AppStart.settle();
        assertEquals(5000, card.balance);
        assertFalse(server.written(order));
        assertTrue(server.card(NUMBER).transactions.get(0).startsWith("flush:"));
    }
}
