/*
 * Covers the Yulin recharge screens: reading a tapped card, choosing an amount, writing a paid
 * order onto the card, and showing the result. Each test starts a YulinServer and puts its address
 * in server.base. Two cards are registered by UID, one built with true and one with false. start
 * and tap are static helpers that TrafficCardTest and DesfireM1Test also use. Both call
 * AppStart.settle before returning, so the screen's posted work has been run when asserts look at
 * it.
 */
package com.app.yulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.app.yulin.view.CardImageView;
import com.obrinor.nj.tsm.sdk.YulinCardOperator;
import com.obrinor.nj.tsm.sdk.data.YuLinCardInfo;
import com.obrinor.nj.tsm.sdk.security.DesDecrptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import standin.card.StandInCards;
import standin.card.StandInIsoDep;
import standin.card.YulinCard;
import standin.server.YulinServer;

/** J3, J4, J8, J9: the Yulin card read, amount, write and result screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class YulinCardTest {

    static final String PHONE = "13800000000";
    YulinServer server;
    /**
     * Built with true; its read is expected to report owner 1.
     */
    YulinCard pseCard;
    /**
     * Built with false; its read is expected to report owner 0 and type 0201.
     */
    YulinCard zjbCard;

    @Before
    public void setUp() throws Exception {
        server = new YulinServer();
        System.setProperty("server.base", server.start());
        nfc(true);
        pseCard = StandInCards.put("04A1B2C3", new YulinCard(true, "3100000000000000001", "0101", 5000));
        zjbCard = StandInCards.put("04D4E5F6", new YulinCard(false, "3104800012345678", "0201", 2000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A phone with NFC hardware, switched on or off. */
    static void nfc(boolean enabled) {
        // Declares NFC hardware both as a package feature and on the adapter, so getDefaultAdapter
        // gives an adapter; only the enabled flag changes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // extras alternate key and value; an odd count throws on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        AppStart.settle();
        return controller;
    }

    static void tap(ActivityController<?> controller, String uid) throws Exception {
        // Delivers the card's tap intent to the running activity through newIntent.
        controller.newIntent(StandInCards.tapIntent(uid));
        AppStart.settle();
    }

    @Test
    public void readsBothCardKindsAndToastsOnAnUnreadableOne() throws Exception {
        ActivityController<YulinCardRechargeActivity> c = start(YulinCardRechargeActivity.class, "opType", "recharge", "phoneNo", PHONE);
        tap(c, "04A1B2C3");
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(YlinCardRechargeAmtActivity.class.getName(), next.getComponent().getClassName());
        YuLinCardInfo pse = (YuLinCardInfo) next.getSerializableExtra("cardInfo");
        // Card data arrives as strings: owner, inner number and the balance of 5000 in hundredths.
        assertEquals("1", pse.getCard_owner());
        assertEquals("3100000000000000001", pse.getCard_inner_no());
        assertEquals("5000", pse.getCard_balance());
        assertEquals("recharge", next.getStringExtra("opType"));

        tap(c, "04D4E5F6");
        YuLinCardInfo zjb = (YuLinCardInfo) shadowOf(c.get()).getNextStartedActivity().getSerializableExtra("cardInfo");
        assertEquals("0", zjb.getCard_owner());
        assertEquals("3104800012345678", zjb.getCard_inner_no());
        assertEquals("0201", zjb.getCard_type());

        // 04000000 matches neither card put in setUp, so the read fails and the screen toasts
        // 卡片读取失败.
        tap(c, "04000000");
        assertEquals("卡片读取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountScreenShowsTheCardAndGoesOnWithTheChosenAmount() throws Exception {
        YuLinCardInfo info = new YuLinCardInfo();
        info.setCard_inner_no("3100000000000000001");
        info.setCard_owner("1");
        info.setCard_type("0101");
        // 95000 hundredths must show on the card view as 950.00.
        info.setCard_balance("95000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YlinCardRechargeAmtActivity.class)
                .putExtra("opType", "recharge").putExtra("phoneNo", PHONE).putExtra("cardInfo", info);
        ActivityController<YlinCardRechargeAmtActivity> c = Robolectric.buildActivity(YlinCardRechargeAmtActivity.class, intent).setup();
        AppStart.settle();
        CardImageView card = c.get().findViewById(R.id.card_view);
        assertEquals("3100000000000000001", card.getCardNum());
        assertEquals("950.00", card.getBalance());
        ListView list = c.get().findViewById(R.id.amt_list);
        // Six amount choices; position 1 must carry 2000 on to the pay channel screen.
        assertEquals(6, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent pay = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(YlinPayChannelActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2000", pay.getStringExtra("recharge_amt"));
        assertEquals(PHONE, pay.getStringExtra("phoneNo"));
    }

    /**
     * Opens the write screen for a 1000 recharge of the given order and card number.
     */
    private ActivityController<YulinRechargeProcessActivity> writeScreen(String orderNo, String cardNo) throws Exception {
        return start(YulinRechargeProcessActivity.class, "payOrderNo", orderNo, "phoneNo", PHONE,
                "rechargeAmt", "1000", "cardNo", cardNo, "opType", "recharge");
    }

    @Test
    public void writesAPaidOrderToTheMatchingCard() throws Exception {
        // Owner 1 and type 0101 match the card. Once paid, the tap loads 5000 + 1000 = 6000 and
        // the server sets the order's status to 1.
        String no = server.order(PHONE, pseCard.cardNo, "1", "0101", 1000);
        server.pay(no);
        ActivityController<YulinRechargeProcessActivity> c = writeScreen(no, pseCard.cardNo);
        tap(c, "04A1B2C3");
        Intent result = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(YulinRechargeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("true", result.getStringExtra("opRet"));
        assertEquals(6000, pseCard.balance);
        assertEquals("1", server.status(no));
    }

    @Test
    public void asksFirstOnACardThatIsNotTheOrders() throws Exception {
        // The order names a card other than the tapped 3104800012345678, so the screen asks first;
        // confirming still writes 2000 + 1000 = 3000.
        String no = server.order(PHONE, "3104800099999999", "0", "0201", 1000);
        server.pay(no);
        ActivityController<YulinRechargeProcessActivity> c = writeScreen(no, "3104800099999999");
        tap(c, "04D4E5F6");
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("不一致"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("true", shadowOf(c.get()).getNextStartedActivity().getStringExtra("opRet"));
        assertEquals(3000, zjbCard.balance);

        // An order whose card number is too short to compare is asked about too.
        tap(writeScreen(no, "31048"), "04D4E5F6");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("不一致"));
    }

    @Test
    public void anUnpaidOrderEndsOnTheFailureScreenWithTheServersReason() throws Exception {
        // Not paid: the server's reason reaches errorDes and the card keeps its 5000.
        String no = server.order(PHONE, pseCard.cardNo, "1", "0101", 1000);
        ActivityController<YulinRechargeProcessActivity> c = writeScreen(no, pseCard.cardNo);
        tap(c, "04A1B2C3");
        Intent result = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("false", result.getStringExtra("opRet"));
        assertEquals("订单未支付", result.getStringExtra("errorDes"));
        assertEquals(5000, pseCard.balance);
    }

    @Test
    public void resultScreenShowsEachOutcomeAndReturnsToTheMenu() throws Exception {
        for (String ret : new String[]{"true", "false"}) {
            ActivityController<YulinRechargeResultActivity> c = start(YulinRechargeResultActivity.class,
                    "opRet", ret, "result", "充值" + ret, "phoneNo", PHONE, "errorDes", "原因");
            ImageView img = c.get().findViewById(R.id.ret_img);
            // Each outcome has its own icon, and the result extra is shown as the message.
            int expected = "true".equals(ret) ? R.drawable.common_icon_success2x : R.drawable.common_icon_fail2x;
            assertEquals(expected, shadowOf(img.getDrawable()).getCreatedFromResId());
            assertEquals("充值" + ret, ((TextView) c.get().findViewById(R.id.txt_msg)).getText().toString());
            // Finishing returns to the recharge menu with the phone number.
            c.get().findViewById(R.id.recharge_finish_btn).performClick();
            Intent menu = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(MainRechargeActivity.class.getName(), menu.getComponent().getClassName());
            assertEquals(PHONE, menu.getStringExtra("phoneNo"));
        }
    }

    @Test
    public void aBalanceThatChangedBeforeTheLoadAndAnUnreadableReplyAreRefused() throws Exception {
        // The card answers GET BALANCE one fen more than INITIALIZE FOR LOAD will report.
        StandInCards.put("04A1B2C4", apdu -> {
            // Passes every APDU to pseCard, so a refused write must leave pseCard at its 5000.
            byte[] answer = pseCard.transceive(apdu);
            if (apdu[0] == (byte) 0x80 && apdu[1] == 0x5C) {
                // Raises byte 3 of that one command's answer; every other command passes through
                // unchanged.
                answer[3]++;
            }
            return answer;
        });
        String no = server.order(PHONE, pseCard.cardNo, "1", "0101", 1000);
        server.pay(no);
        ActivityController<YulinRechargeProcessActivity> c = writeScreen(no, pseCard.cardNo);
        tap(c, "04A1B2C4");
        assertEquals("false", shadowOf(c.get()).getNextStartedActivity().getStringExtra("opRet"));
        assertEquals(5000, pseCard.balance);
        // The order's status stays 0 because the write was refused.
        assertEquals("0", server.status(no));

        // Input that is not Base64 must decrypt to an empty string rather than throw.
        assertEquals("", DesDecrptor.decrypt("CHANGEME", "not base64 des"));

        // Without a card the write fails at once instead of leaving its caller waiting.
        DesfireM1Test.Op noCard = new DesfireM1Test.Op();
        // failure is read with no wait, so onFail must run before Recharge returns when the intent
        // carries no card.
        YulinCardOperator.getInstance().Recharge(new Intent(), PHONE, no, "1000", noCard.cb);
        assertTrue(noCard.failure.startsWith("-1 "));
    }
}
