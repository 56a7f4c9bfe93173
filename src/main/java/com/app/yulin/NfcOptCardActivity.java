/*
 * Runs one NFC card operation per screen. The caller picks the operation with the "type" extra and
 * passes order and amount data in other extras, which setUpDatas copies into fields. While the
 * activity is resumed, foreground dispatch sends each tapped tag back here, either at launch or
 * through onNewIntent, and processIntent starts the card SDK and runs the chosen operation on that
 * tag. Each operation is asynchronous. On success most operations read the card again, set
 * RESULT_OK (with a "balance" extra for recharge and withdrawal) and finish. A failure is only
 * logged and leaves the activity open, so tapping the card again repeats the operation.
 */
package com.app.yulin;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.yulin.entity.CardInfo;
import com.app.yulin.entity.FastOrder;
import com.app.yulin.util.LocarionPermissionUtils;
import com.obrinor.nj.tsm.sdk.NanJingCardOperator;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.EnumDeviceType;

public class NfcOptCardActivity extends AppCompatActivity {

    NfcAdapter nfcAdapter;
    /**
     * Holds the latest NFC intent passed to processIntent. It is replaced on every tap, and each
     * operation method takes it as a parameter.
     */
    Intent mSavedIntent;
    String orderNo;
    String toAccount;
    String redeemValue;//赎回金额
    String accountType;//账户类型
    String cardOrderNo;
    String orderType;
    TextView hint1, hint2;
    CardInfo cardInfo;


    public static final int MAINTAIN = 1;
    public static final int ACTIVE = 2;
    /**
     * Chooses the operation in processIntent. It is read once from the launch intent, so it stays
     * the same for every tap on this screen.
     */
    private int optType;
    /**
     * Holds the order data for recharge only. It comes from the "fastOrder" extra and is null if
     * the caller did not send one.
     */
    private FastOrder fastOrder;

    //检测的NFC列表信息
    private final String[][] techList = new String[][]{new String[]{
            NfcA.class.getName(),
            NfcB.class.getName(),
            NfcF.class.getName(),
            NfcV.class.getName(),
            IsoDep.class.getName()}};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_opt_card);
        // setUpViews has to run first, because setUpDatas may write to hint1 and hint2 when the
        // activity is launched by an NFC intent.
        setUpViews();
        setUpDatas();
    }

    private void setUpViews() {

        hint1 = findViewById(R.id.hint1);
        hint2 = findViewById(R.id.hint2);

    }

    private void setUpDatas() {
        Intent intent = getIntent();

        String action = intent.getAction();
        fastOrder = (FastOrder) intent.getSerializableExtra("fastOrder");
        optType = intent.getIntExtra("type", 1);
        toAccount = intent.getStringExtra("accCode");
        redeemValue = intent.getStringExtra("redeemValue");
        accountType = intent.getStringExtra("accType");
        cardOrderNo = intent.getStringExtra("cardOrderNo");
        orderType = intent.getStringExtra("orderType");
        orderNo = intent.getStringExtra("orderNo");
        // If the activity was started by an NFC discovery intent, that tag is handled at once.
        // Otherwise nothing happens until a tag arrives through onNewIntent while the activity is
        // resumed.
        if (action != null && (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)
                || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
                || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {

            hint1.setText("请将市民卡、智汇卡放到");
            hint2.setText("手机背面NFC感应区");
            processIntent(intent);

        }

    }


    /**
     * Receives tags delivered by foreground dispatch. getIntent() is not replaced, so the order
     * fields and optType keep their launch values and only the tag intent is new.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();

        if (action != null && (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)
                || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
                || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {
            processIntent(intent);
        }


    }

    //在onResume方法里激活前台调度系统
    @Override
    protected void onResume() {
        // The PendingIntent below is FLAG_MUTABLE on Android 12 and later, where a mutability flag
        // is required, so the system can add the tag extras to it. Older versions get 0.
        super.onResume();
        //实例化PendingIntent对象
        //FLAG_ACTIVITY_SINGLE_TOP可以保证当活动已经位于栈的顶部时，不会被重新创建
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        //指定action字段是由NFC系统所发现的
        IntentFilter tech = new IntentFilter();
        tech.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        tech.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tech.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

        // The adapter is fetched again on every resume. onPause relies on this field to turn
        // dispatch off.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Finishing without setResult gives the caller the default RESULT_CANCELED. The same
        // happens when NFC is switched off.
        if (nfcAdapter == null) {
            Log.v("error:", "该手机无NFC功能");
            finish();
            return;
        }
        //检测NFC功能是否启用
        if (!nfcAdapter.isEnabled()) {
            Log.v("error:", "该手机NFC功能未开启");
            finish();
            return;
        }
        // From here until onPause, matching tags go to this activity through the PendingIntent and
        // are not offered to other apps.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{tech}, techList);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a resume that finished early because the device has no NFC
        // adapter.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }


    private void processIntent(Intent intent) {

        // The intent is kept in a field before the permission check, so it is stored even if no
        // operation runs.
        mSavedIntent = intent;

        // If this check returns false, the tag is ignored, and the user can tap again later to
        // retry.
        if (LocarionPermissionUtils.checkPhonePermission(this, this)) {

            // The SDK singleton is set up again on every tap, for NFC device mode, before any card
            // call is made.
            NanJingCardOperator.getInstance().init(this, "YOUR_APP_ID", "11", "11",
                    EnumDeviceType.DEVICE_TYPE_NFC);


            // optType comes from the "type" extra and defaults to 1, so an intent without that
            // extra runs recharge. Any value outside 1 to 6 falls through to the M1 key read.
            if (optType == 1) {
                recharge(mSavedIntent);
            } else if (optType == 2) {
                reverse(mSavedIntent);
            } else if (optType == 3) {
                check(mSavedIntent);
            } else if (optType == 4) {
                update(mSavedIntent);
            } else if (optType == 5) {
                yearCheck(mSavedIntent);
            } else if (optType == 6) {
                metroRight(mSavedIntent);
            } else {
                m1ReadCard(mSavedIntent);
            }

        }


    }

    /**
     * Runs for type 3. The caller gets RESULT_OK with an empty intent and no card data.
     */
    private void check(Intent mSavedIntent) {
        NanJingCardOperator.getInstance().checkCardInfo(mSavedIntent, "11111111", new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {
                setResult(RESULT_OK, new Intent());
                finish();
                Log.v("成功", "修复成功");
            }

            @Override
            public void onFail(int errorCode, final Exception e) {

                // e.getMessage() can be null, and Log.v throws on a null message, so it is logged
                // through String.valueOf, as in every onFail handler in this class.
                Log.v("写卡失败", String.valueOf(e.getMessage()));


            }
        });
    }

    /**
     * Runs for type 1. It requires the fastOrder extra, because every argument except the "01"
     * code is read from it and a null fastOrder throws a NullPointerException.
     */
    private void recharge(Intent mSavedIntent) {
        // The credit alias loses its leading zeros before it is sent. For example, "00123" becomes
        // "123".
        NanJingCardOperator.getInstance().recharge(mSavedIntent, "01", fastOrder.getPayalias(),
                beginNoZero(fastOrder.getCdtalias()), fastOrder.getTransamt(), fastOrder.getOrderseq(),
                fastOrder.getOrderType(), new NanJingCardCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The balance is read only after the write has succeeded. A failed read
                        // still ends with RESULT_OK, without a balance, as the card was written.
                        NanJingCardOperator.getInstance().readCardInfo(null, new NanJingCardCallback() {
                            @Override
                            public void onSuccess(String result) {

                                Intent intent = new Intent();
                                // The balance is taken from the SDK singleton after the read, not
                                // from the result string of the callback.
                                intent.putExtra("balance", NanJingCardOperator.getInstance().getCardNumberBalance().getBalance());

                                setResult(RESULT_OK, intent);
                                finish();
                                Log.v("成功", "充值成功");
                            }

                            @Override
                            public void onFail(int errorCode, final Exception e) {

                                Log.v("充值失败", String.valueOf(e.getMessage()));
                                setResult(RESULT_OK, new Intent());
                                finish();

                            }
                        });

                    }

                    @Override
                    public void onFail(int errorCode, final Exception e) {


                        Log.v("写卡失败", String.valueOf(e.getMessage()));


                    }
                });
    }

    /**
     * Runs for type 2 and uses the withdrawal call with code "02". Its arguments come from the
     * redeemValue, orderNo, orderType and cardOrderNo extras, and any of these is null if the
     * caller left it out.
     */
    private void reverse(Intent mSavedIntent) {




        NanJingCardOperator.getInstance().cashWithdraw(mSavedIntent, "02", redeemValue, orderNo, orderType,
                cardOrderNo, new NanJingCardCallback() {
                    @Override
                    public void onSuccess(String result) {

                        NanJingCardOperator.getInstance().readCardInfo(null, new NanJingCardCallback() {
                            @Override
                            public void onSuccess(String result) {

                                Intent intent = new Intent();
                                // As in recharge, the returned "balance" comes from the singleton
                                // once readCardInfo has succeeded. If the read fails, the caller
                                // still gets RESULT_OK, but without the balance.
                                intent.putExtra("balance", NanJingCardOperator.getInstance().getCardNumberBalance().getBalance());

                                setResult(RESULT_OK, intent);
                                finish();

                                Log.v("成功", "赎回成功");
                            }

                            @Override
                            public void onFail(int errorCode, final Exception e) {
                                Log.e("读取余额失败", String.valueOf(e.getMessage()));
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, final Exception e) {
                        Log.e("钱包转账户失败", String.valueOf(e.getMessage()));
                    }
                });


    }

    /**
     * Runs for type 4 and calls cardUpdate with code "02", then reads the card.
     */
    private void update(Intent mSavedIntent) {

        NanJingCardOperator.getInstance().cardUpdate(mSavedIntent,  "02", new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {

                NanJingCardOperator.getInstance().readCardInfo(null, new NanJingCardCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Intent intent = new Intent();

                        // Both outcomes of the read return RESULT_OK with an empty intent, so the
                        // caller cannot tell whether the read succeeded.
                        setResult(RESULT_OK, intent);
                        finish();

                        Log.v("成功", "赎回成功");
                    }

                    @Override
                    public void onFail(int errorCode, final Exception e) {
                        Log.e("读取余额失败", String.valueOf(e.getMessage()));
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int errorCode, final Exception e) {
                Log.e("钱包转账户失败", String.valueOf(e.getMessage()));
            }
        });

    }

    /**
     * Runs for type 5 and calls cardYearCheck with code "01". The follow-up read and its results
     * work the same way as in update.
     */
    private void yearCheck(Intent mSavedIntent) {

        NanJingCardOperator.getInstance().cardYearCheck(mSavedIntent, "01", new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {

                NanJingCardOperator.getInstance().readCardInfo(null, new NanJingCardCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Intent intent = new Intent();


                        setResult(RESULT_OK, intent);
                        finish();

                        Log.v("成功", "赎回成功");
                    }

                    @Override
                    public void onFail(int errorCode, final Exception e) {
                        Log.e("读取余额失败", String.valueOf(e.getMessage()));
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int errorCode, final Exception e) {
                Log.e("钱包转账户失败", String.valueOf(e.getMessage()));
            }
        });

    }

    /**
     * Runs for optType 7 and above, for zero and for negative values. There is no follow-up read;
     * success returns RESULT_OK with an empty intent.
     */
    private void m1ReadCard(Intent mSavedIntent) {

        NanJingCardOperator.getInstance().m1CardReadKey(mSavedIntent, new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {


                Intent intent = new Intent();


                setResult(RESULT_OK, intent);
                finish();

                Log.v("成功", "读取M1卡成功");
            }

            @Override
            public void onFail(int errorCode, final Exception e) {
                Log.e("读取M1卡失败", String.valueOf(e.getMessage()));
            }
        });

    }

    /**
     * Runs for type 6. metroRightApply needs only the tag intent, and the follow-up read works as
     * in update.
     */
    private void metroRight(Intent mSavedIntent) {

        NanJingCardOperator.getInstance().metroRightApply(mSavedIntent, new NanJingCardCallback() {
            @Override
            public void onSuccess(String result) {

                NanJingCardOperator.getInstance().readCardInfo(null, new NanJingCardCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Intent intent = new Intent();


                        setResult(RESULT_OK, intent);
                        finish();

                        Log.v("成功", "赎回成功");
                    }

                    @Override
                    public void onFail(int errorCode, final Exception e) {
                        Log.e("读取余额失败", String.valueOf(e.getMessage()));
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int errorCode, final Exception e) {
                Log.e("钱包转账户失败", String.valueOf(e.getMessage()));
            }
        });
    }

    // 去掉开头的所有 '0'
    private String beginNoZero(String str) {

        // Drops only the leading '0' characters; zeros after the first other character are kept. A
        // null argument throws a NullPointerException at str.length().
        StringBuilder sb = new StringBuilder();
        // Becomes true at the first character that is not '0', and from then on every character is
        // copied. For example, "0102" gives "102" and "0000" gives "".
        boolean isZero = false;

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isZero) {
                sb.append(c);
            } else {
                if (c != '0') {
                    isZero = true;
                    sb.append(c);
                }
            }
        }
        // trim then strips whitespace at both ends. For example, "00 12 " keeps " 12 ", because
        // the space is the first non-'0' character, and the result is "12".
        return sb.toString().trim();

    }

}
