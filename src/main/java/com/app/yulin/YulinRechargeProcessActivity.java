/*
 * Writes a paid recharge onto a transit card over NFC. The order's pay number, phone, amount and
 * expected card number arrive as extras. While resumed, the activity holds NFC foreground
 * dispatch, so a tapped card comes back through onNewIntent to processIntent. processIntent reads
 * the card with YulinCardOperator, compares its inner number with the expected one and asks for
 * confirmation on a mismatch. WriteCardRecharge then calls Recharge and opens the result screen
 * with the outcome. Without a pay order number the activity stays in test mode and substitutes
 * fixed values before each write.
 */
package com.app.yulin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.yulin.util.WeiboDialogUtils;
import com.obrinor.nj.tsm.sdk.YulinCardOperator;
import com.obrinor.nj.tsm.sdk.data.YuLinCardInfo;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.Result;

/**
 * NFC写卡充值页面
 */
public class YulinRechargeProcessActivity extends AppCompatActivity {
    /**
     * 卡片读取是否成功
     */
    boolean cardNo_No_Error = true;
    /**
     * nfc
     */
    NfcAdapter nfcAdapter;

    /**
     * 用于测试
     */
    boolean isTest = true;
    /**
     * 电话号码
     */
    String phoneNo;
    /**
     * 充值流水号
     */
    String payOrderNo;
    /**
     * 操作类型
     */
    String opType;
    /**
     * 充值金额
     */
    String rechargeAmt;
    /**
     * 返回按钮
     */
    ImageButton back_btn;

    /**
     * Card number of the order, from the "cardNo" extra; processIntent compares the card it reads
     * against it.
     */
    String orgCardNo;

    /**
     * Opened when a card is tapped and closed on read failure, on cancelling the mismatch dialog,
     * or in either Recharge callback; after a mismatch is confirmed it stays open through the
     * write.
     */
    private Dialog mWeiboDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置全透明
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            //布局延伸到状态栏下
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yulin_recharge_process);

        // Extras are read only here, and onNewIntent does not reread them, so every card tapped
        // while this screen stays open is written with the same order.
        initDate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //前台分发系统
        PendingIntent pending = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // The PendingIntent above is mutable on Android 12 and later so the system can add tag
        // extras. SINGLE_TOP makes a card tap reach this instance through onNewIntent rather than
        // a new one.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pending, new IntentFilter[]{filter}, techList);
        }

        // Dispatch is already enabled before these checks. Either failure only logs and finishes,
        // with no message to the user, and the following onPause releases dispatch.
        if (nfcAdapter == null) {
            Log.v("error:", "该手机无NFC功能");
            finish();
            return;
        }
        if (!nfcAdapter.isEnabled()) {
            Log.v("error:", "该手机NFC功能未开启");
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch must be released while the activity is still in the foreground,
        // which is why it is paired with onPause.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    private final String[][] techList = new String[][]{new String[]{
            NfcA.class.getName(), NfcB.class.getName(), NfcF.class.getName(),
            NfcV.class.getName(), IsoDep.class.getName()}};

    private void initDate(final Activity activity) {
        Intent i = getIntent();
        opType = i.getStringExtra("opType");
        payOrderNo = i.getStringExtra("payOrderNo");
        phoneNo = i.getStringExtra("phoneNo");
        rechargeAmt = i.getStringExtra("rechargeAmt");
        orgCardNo = i.getStringExtra("cardNo");
        System.out.println(payOrderNo);
        System.out.println(phoneNo);
        System.out.println(rechargeAmt);
        System.out.println(orgCardNo);
        // Test mode is left only when payOrderNo is non-null and non-empty.
        if (payOrderNo != null && !"".equals(payOrderNo)) {
            isTest = false;
        }
        i.getAction();
        back_btn = findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity parameter as the context and sends back the phone number read
                // from the extras; this activity is not finished.
                Intent intent = new Intent(activity, MainRechargeActivity.class);
                intent.putExtra("phoneNo", phoneNo);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Intents with any other action, or none, are ignored, so only card taps start a read and
        // write.
        if (action != null && (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
                || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {
            processIntent(intent);
        }
    }

    /**
     * 对读取到的卡片进行处理
     */
    private void processIntent(final Intent intent) {

        // In test mode these fixed values overwrite the fields before every card, so they also
        // reach the phoneNo extra of the result screen.
        if (isTest) {
            phoneNo = "13900000000";
            payOrderNo = "123";
            rechargeAmt = "1000";
        }
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(YulinRechargeProcessActivity.this, "正在写卡", "请勿移动卡片");
        // readCardInfo returns its Result synchronously; getReturnValue is cast to YuLinCardInfo
        // only after getOpResult reports success.
        Result result = YulinCardOperator.getInstance().readCardInfo(intent);//读取卡片信息
        if (result.getOpResult()) {
            boolean isTrue = true;
            YuLinCardInfo info = (YuLinCardInfo) result.getReturnValue();//获取卡片信息对象
            // For owner "0", a stored card starting "310480" always counts as a mismatch.
            // Otherwise the cards are compared on characters 8 to 15 only, and a number shorter
            // than 16 is a mismatch. Any other owner needs an exact match. A missing orgCardNo is
            // a mismatch in both paths.
            if ("0".equals(info.getCard_owner())) {
                if (orgCardNo == null || orgCardNo.startsWith("310480")) {
                    isTrue = false;
                } else if (!info.getCard_inner_no().regionMatches(8, orgCardNo, 8, 8)) {
                    isTrue = false;
                }
            } else {
                if (!info.getCard_inner_no().equals(orgCardNo)) {
                    isTrue = false;
                }
            }
            if (!isTrue) {
                // Confirming writes to this card anyway. Cancelling closes the loading dialog and
                // returns to the order list with the phone number but no resource extra, so that
                // screen's back button leads to MainRechargeActivity.
                AlertDialog alert = new AlertDialog.Builder(YulinRechargeProcessActivity.this).setTitle("提示").setMessage("小驼发现，您当前交通卡与发起付款的交通卡不一致，请确认是否继续充值？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WriteCardRecharge(intent, phoneNo, payOrderNo, rechargeAmt);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        Intent i = new Intent();
                        i.setClass(YulinRechargeProcessActivity.this, YulinRechargeOrderQueryActivity.class);
                        i.putExtra("phoneNo", phoneNo);
                        startActivity(i);
                    }
                }).create();
                alert.show();
                // getButton returns the buttons only after the dialog has been shown, so the
                // colours are applied after show().
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);// 确定
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);// 取消
            } else {
                WriteCardRecharge(intent, phoneNo, payOrderNo, rechargeAmt);
            }
        } else {
            WeiboDialogUtils.closeDialog(mWeiboDialog);
            Toast.makeText(getApplicationContext(), "卡片读取失败", Toast.LENGTH_SHORT).show();
            // Nothing in this class sets the flag back to true, so it stays false after a later
            // successful read.
            cardNo_No_Error = false;
        }
    }

    /**
     * The parameters shadow the fields, so the callbacks name
     * YulinRechargeProcessActivity.this.phoneNo explicitly; processIntent passes the fields, so
     * both hold the same value. A single result intent is filled in by whichever callback runs.
     */
    private void WriteCardRecharge(Intent intent, String phoneNo, String payOrderNo, String rechargeAmt) {
        final Intent resultIntent = new Intent(this, YulinRechargeResultActivity.class);
        //开始进行写卡操作
        YulinCardOperator.getInstance().Recharge(intent, phoneNo, payOrderNo, rechargeAmt, new NanJingCardCallback<String>() {
            @Override
            public void onSuccess(String data) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                resultIntent.putExtra("opRet", "true");
                resultIntent.putExtra("result", "充值成功");
                resultIntent.putExtra("phoneNo", YulinRechargeProcessActivity.this.phoneNo);
                startActivity(resultIntent);
            }

            @Override
            public void onFail(int code, Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                resultIntent.putExtra("opRet", "false");
                String errorDesr = "";
                // Only code -4 forwards the exception message as errorDes; every other failure
                // sends an empty string, and both paths put the same failure text under "result".
                if (code == -4) {
                    resultIntent.putExtra("result", "充值失败");
                    resultIntent.putExtra("phoneNo", YulinRechargeProcessActivity.this.phoneNo);
                    errorDesr = e.getMessage();
                } else {
                    resultIntent.putExtra("result", "充值失败");
                    resultIntent.putExtra("phoneNo", YulinRechargeProcessActivity.this.phoneNo);
                }
                resultIntent.putExtra("errorDes", errorDesr);
                startActivity(resultIntent);
            }
        });
    }

}
