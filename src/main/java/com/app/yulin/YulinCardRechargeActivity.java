/*
 * Reads a card over NFC and passes it on to the recharge amount page. While resumed the activity
 * holds NFC foreground dispatch so tags are delivered to it, and onPause releases it. The
 * single-top intent makes a tag seen while the activity is showing arrive through onNewIntent. A
 * tag intent, whether it is the launch intent or a new one, goes to processIntent, which reads the
 * card with YulinCardOperator and on success opens YlinCardRechargeAmtActivity with opType, the
 * card and the phone number.
 */
package com.app.yulin;

import android.app.Activity;
import android.app.PendingIntent;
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obrinor.nj.tsm.sdk.YulinCardOperator;
import com.obrinor.nj.tsm.sdk.data.YuLinCardInfo;
import com.obrinor.nj.tsm.sdk.pojo.Result;

public class YulinCardRechargeActivity extends AppCompatActivity {

    NfcAdapter nfcAdapter;
    TextView titleTextView;
    ImageButton back_btn;
    String opType;
    String phoneNo;
    /**
     * Tech lists passed to enableForegroundDispatch for ACTION_TECH_DISCOVERED matching; the five
     * technology names sit in one inner array.
     */
    private final String[][] techList = new String[][]{new String[]{NfcA.class.getName(),
            NfcB.class.getName(), NfcF.class.getName(),
            NfcV.class.getName(), IsoDep.class.getName()}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置状态栏为透明
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yulin_card_recharge);
        initDate(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // FLAG_ACTIVITY_SINGLE_TOP makes the dispatched tag intent reach this running instance
        // through onNewIntent instead of starting a new copy.
        Intent intent = new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Newer platform versions require a mutability flag, and the tag is filled into the
        // intent, so it is mutable there.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Lists all three discovery actions, and each of them is accepted by the handlers below.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // With no adapter, or with NFC switched off, the activity finishes before dispatch is
        // enabled, and the reason only goes to the log.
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
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{filter}, techList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the case where onResume finished because the phone has no NFC
        // adapter.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * opType must be set, since switching on a null String throws; values other than the two cases
     * leave the title as laid out.
     */
    private void initDate(Activity activity) {
        Intent mainIntent = getIntent();
        opType = mainIntent.getStringExtra("opType");
        phoneNo = mainIntent.getStringExtra("phoneNo");
        titleTextView = findViewById(R.id.nfc_title);
        switch (opType) {
            case "readCard":
                titleTextView.setText("贴卡查询");
                break;
            case "recharge":
                titleTextView.setText("贴卡充值");
                break;
        }
        // If the activity was itself started by a tag intent, that card is read at once; otherwise
        // it waits for onNewIntent.
        String action = mainIntent.getAction();
        back_btn = this.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainRechargeActivity carrying only the phone number.
                Intent mainIntent = new Intent(activity, MainRechargeActivity.class);
                mainIntent.putExtra("phoneNo", phoneNo);
                startActivity(mainIntent);
            }
        });
        if (null == action) {
            return;
        }
        switch (action) {
            case NfcAdapter.ACTION_TECH_DISCOVERED:
                //如果该NFC Tag还可以访问它的NDEF数据，则先走这里
                processIntent(mainIntent);
                break;
            case NfcAdapter.ACTION_NDEF_DISCOVERED:
                //如果该NFC Tag只有NDEF数据或如果NFC技术不能访问它的任何数据，则走这里
                processIntent(mainIntent);
                break;
            case NfcAdapter.ACTION_TAG_DISCOVERED:
                //如果该NFC Tag未知数据，则走这里
                processIntent(mainIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // All three discovery actions go to the same processIntent; a null or other action is
        // ignored.
        String action = intent.getAction();
        if (null == action) {
            return;
        }
        switch (action) {
            case NfcAdapter.ACTION_TECH_DISCOVERED:
                //如果该NFC Tag还可以访问它的NDEF数据，则先走这里
                processIntent(intent);
                break;
            case NfcAdapter.ACTION_NDEF_DISCOVERED:
                //如果该NFC Tag只有NDEF数据或如果NFC技术不能访问它的任何数据，则走这里
                processIntent(intent);
                break;
            case NfcAdapter.ACTION_TAG_DISCOVERED:
                //如果该NFC Tag未知数据，则走这里
                processIntent(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 读卡成功后跳转到充值金额页面
     */
    private void processIntent(Intent intent) {
        // getOpResult reports whether the read succeeded, and on success getReturnValue holds the
        // YuLinCardInfo.
        Result result = YulinCardOperator.getInstance().readCardInfo(intent);
        if (result.getOpResult()) {
            YuLinCardInfo cardInfo = (YuLinCardInfo) result.getReturnValue();
            Intent mainIntent = new Intent(this, YlinCardRechargeAmtActivity.class);
            mainIntent.putExtra("opType", opType);
            mainIntent.putExtra("cardInfo", cardInfo);
            mainIntent.putExtra("phoneNo", phoneNo);
            startActivity(mainIntent);
        } else {
            // Failure only shows a toast; the activity stays up for the next tap.
            Toast.makeText(getApplicationContext(), "卡片读取失败", Toast.LENGTH_SHORT).show();
        }
    }
}
