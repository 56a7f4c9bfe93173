/*
 * Drives the card SDK end to end against cards registered in StandInCards by UID and a
 * CardOperationServer started before each test. It reads, recharges and redeems a DESFire card,
 * repairs its dates from server values, and expects authentication to fail on a wrong key. It also
 * reads a Mifare Classic card's sectors with keys from the server. LoopbackServer subclasses model
 * replies that lack fields. Each asynchronous SDK call is given two seconds and then
 * AppStart.settle, and result() with Op turns the first onFail into a "code message" string.
 */
package com.app.yulin;

import static com.app.yulin.CardOperationsTest.confirmReservation;
import static com.app.yulin.CardOperationsTest.operation;
import static com.app.yulin.CardOperationsTest.readOnOptCard;
import static com.app.yulin.CardOperationsTest.tapOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import com.google.gson.JsonObject;
import com.obrinor.nj.tsm.sdk.NanJingCardOperator;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.card.CpuCard;
import standin.card.DesfireCard;
import standin.card.MifareCard;
import standin.card.StandInCards;
import standin.card.StandInIsoDep;
import standin.card.StandInMifareClassic;
import standin.server.CardOperationServer;
import standin.server.LoopbackServer;

/** J11, J13, J14, J15 on a DESFire card, J19 on a Mifare Classic card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInIsoDep.class, StandInMifareClassic.class})
public class DesfireM1Test {

    // Key under which the DESFire card is registered, and the UID every DESFire tap in this class
    // presents.
    static final String UID = "04DE5F12";
    // Alias the server keys the card by; the read screen is expected to show it without its first
    // four characters, 3104 + 123456789012.
    static final String ALIAS = "3104123456789012";
    CardOperationServer server;
    DesfireCard card;

    @Before
    public void setUp() throws Exception {
        server = CardOperationsTest.startServer();
        // A balance of 3000 is in hundredths of the displayed amount, so the read screen must show
        // 30.00.
        card = StandInCards.put(UID, new DesfireCard(UID, ALIAS, "20301231", "20200101", "07", 3000));
    }

    @After
    public void tearDown() {
        // Stopped after every test so each setUp starts its own server.
        server.stop();
    }

    // Reads the current text of an EditText on the operation screen by view id.
    private static String text(ActivityController<OptCardActivity> opt, int id) {
        return ((EditText) opt.get().findViewById(id)).getText().toString();
    }

    @Test
    public void desfireReadRechargeAndRedeem() throws Exception {
        // Operation type 1 with a tap of UID fills the number and balance fields that the next two
        // asserts check.
        ActivityController<OptCardActivity> opt = readOnOptCard(1, UID);
        assertEquals("123456789012", text(opt, R.id.card_num_input));
        assertEquals("30.00", text(opt, R.id.card_balance_input));

        // Reserving 20.00 gives an order number; confirming it and tapping writes 3000 + 2000 =
        // 5000 to the card, shown as 50.00, and the server records the order as written.
        String order = server.reserve(ALIAS, "20.00");
        Intent result = tapOn(opt.get(), confirmReservation(opt, order), UID);
        assertEquals("50.00", result.getStringExtra("balance"));
        assertEquals(5000, card.balance);
        assertTrue(server.written(order));

        // Redeeming 1250 takes 5000 down to 3750, shown as 37.50, and leaves one record on the
        // card.
        Intent redeem = operation(2, "redeemValue", "1250", "orderNo", "R1", "orderType", "0001", "cardOrderNo", "1");
        assertEquals("37.50", tapOn(null, redeem, UID).getStringExtra("balance"));
        assertEquals(3750, card.balance);
        assertEquals(1, card.records.size());
        // 5000 is more than the 3750 left, so the tap gives no result intent and the balance stays
        // the same.
        Intent tooMuch = operation(2, "redeemValue", "5000", "orderNo", "R2", "orderType", "0001", "cardOrderNo", "1");
        assertNull(tapOn(null, tooMuch, UID));
        assertEquals(3750, card.balance);
    }

    @Test
    public void desfireCheckRepairsTheValidDateTheServerHolds() throws Exception {
        // A first type-3 read, then a new valid term on the server, so the next type-3 tap must
        // write it into the first eight characters of file 1.
        readOnOptCard(3, UID);
        server.card(ALIAS).validTerm = "20361231";
        tapOn(null, operation(3), UID);
        assertEquals("20361231", card.files.get(1).substring(0, 8));

        // Both fields of file 14 differ: one write carries them.
        server.card(ALIAS).cardClass = "012";
        server.card(ALIAS).enableDate = "20210101";
        tapOn(null, operation(3), UID);
        assertEquals("20210101", card.files.get(14).substring(0, 8));
        // Characters 38 to 40 of file 14 carry the class in hex, so server class 012 is written as
        // 0C.
        assertEquals("0C", card.files.get(14).substring(38, 40));
        server.card(ALIAS).cardClass = "000";
        tapOn(null, operation(3), UID);
        // Class 000 zeroes the eight characters from 38, while the enable date written earlier is
        // kept.
        assertEquals("00000000", card.files.get(14).substring(38, 46));
        assertEquals("20210101", card.files.get(14).substring(0, 8));

        // An update of the valid term alone writes the server's term and is confirmed.
        server.card(ALIAS).cardClass = "NULL";
        server.card(ALIAS).validTerm = "20371231";
        // Operation type 4 must give a result intent, and the server's last transaction for the
        // alias must start with confirm:.
        assertFalse(tapOn(null, operation(4), UID) == null);
        assertEquals("20371231", card.files.get(1).substring(0, 8));
        List<String> done = server.card(ALIAS).transactions;
        assertTrue(done.get(done.size() - 1).startsWith("confirm:"));
    }

    @Test
    public void m1ReadTakesEverySectorWithTheServersKeys() throws Exception {
        // An issue sequence with its high bit set still makes the key request.
        MifareCard m1 = StandInCards.put("A1B2C3D4", new MifareCard("A1B2C3D4", 0x80001234));
        // Operation type 7 opens the NFC screen, and the tap below starts the key-driven read.
        ActivityController<NfcOptCardActivity> c = Robolectric.buildActivity(NfcOptCardActivity.class, operation(7)).setup();
        YulinCardTest.tap(c, "A1B2C3D4");
        // Gives the read two seconds before AppStart.settle, as result() does.
        Thread.sleep(2000);
        AppStart.settle();
        // All 16 sectors of the classic card must have been read.
        assertEquals(16, m1.sectorsRead.size());
        // The reader hands no success on, so the screen stays open.
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void aWrongKeyFailsDesfireAuthenticationAndAnM1Sector() throws Exception {
        // Registered under 04DE5F13 but built with UID 04FFFFFF; the test expects this mismatch to
        // fail the second authentication with code -2.
        StandInCards.put("04DE5F13", new DesfireCard("04FFFFFF", ALIAS, "20301231", "20200101", "07", 3000));
        assertEquals("-2 Authenticate2失败！", result(op -> NanJingCardOperator.getInstance().readCardInfo(StandInCards.tapIntent("04DE5F13"), op.cb)));

        MifareCard m1 = StandInCards.put("A1B2C3D5", new MifareCard("A1B2C3D5", 1));
        // Sector 7 gets its own key, and only that sector must fail with -1; the read still goes
        // on to sector 8.
        m1.setKey(7, new byte[6]);
        assertEquals("-1 读取扇区7时,密钥错误。", result(op -> NanJingCardOperator.getInstance().m1CardReadKey(StandInCards.tapIntent("A1B2C3D5"), op.cb)));
        assertFalse(m1.sectorsRead.contains(7));
        assertTrue(m1.sectorsRead.contains(8));
    }

    /** A server that answers every request with an empty JSON object. */
    private static LoopbackServer emptyReplies() {
        // Only answer is overridden, so every path gets the same empty reply.
        return new LoopbackServer() {
            @Override
            protected String answer(String path, JsonObject body) {
                return "{}";
            }
        };
    }

    @Test
    public void aReplyWithoutItsBusinessPartFailsTheCheckAndTheUpdate() throws Exception {
        StandInCards.put("04C0FFEE", new CpuCard("3100000000000000002", "20200101", "20301231", "07", 5000));
        LoopbackServer empty = emptyReplies();
        // Points server.base at the empty server for both calls below.
        System.setProperty("server.base", empty.start());
        assertTrue(result(op -> NanJingCardOperator.getInstance().checkCardInfo(StandInCards.tapIntent("04C0FFEE"), "11111111", op.cb)).startsWith("-3 查询过程中发生异常"));
        assertTrue(result(op -> NanJingCardOperator.getInstance().cardUpdate(StandInCards.tapIntent("04C0FFEE"), "02", op.cb)).startsWith("-3 查询过程中发生异常"));
        empty.stop();
    }

    @Test
    public void anM1KeyReplyWithoutItsBusinessPartOrSectorCodeFails() throws Exception {
        StandInCards.put("A1B2C3D4", new MifareCard("A1B2C3D4", 1));
        LoopbackServer empty = emptyReplies();
        // Relays the normal card-operation replies with sectorCode renamed, so only that field is
        // missing.
        LoopbackServer noSector = new CardOperationServer() {
            @Override
            protected String answer(String path, JsonObject body) {
                return super.answer(path, body).replace("sectorCode", "otherCode");
            }
        };
        // Both servers must give the same -2 failure; each is started, used for one key read, then
        // stopped.
        for (LoopbackServer bad : new LoopbackServer[]{empty, noSector}) {
            System.setProperty("server.base", bad.start());
            assertEquals("-2 key为空！", result(op -> NanJingCardOperator.getInstance().m1CardReadKey(StandInCards.tapIntent("A1B2C3D4"), op.cb)));
            bad.stop();
        }
    }

    /** Runs one SDK operation and gives its first failure as "code message". */
    private static String result(java.util.function.Consumer<Op> call) throws Exception {
        Op op = new Op();
        call.accept(op);
        Thread.sleep(2000);
        AppStart.settle();
        return op.failure;
    }

    // Also used by YulinCardTest to capture a failure from a call that needs no waiting.
    static class Op {
        String failure;
        final NanJingCardCallback cb = new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFail(int code, Exception e) {
                // Keeps only the first failure, so later callbacks of the same operation cannot
                // overwrite it.
                if (failure == null) {
                    failure = code + " " + e.getMessage();
                }
            }
        };
    }
}
