/*
 * Waits for an NFC card and reads it through NanJingCardOperator, then returns the card number and
 * a CardInfo holding the balance to the caller through setResult; the old-card path also returns a
 * message. onResume registers foreground dispatch so tag intents reach this instance through
 * onNewIntent, and a launch intent that already carries a tag action is handled in onCreate. The
 * caller's "type" extra is kept in optType: 6 selects the old-card read and any other value the
 * normal read. Either read starts only after the phone permission check passes.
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
import com.app.yulin.entity.NfcCardRecords;
import com.app.yulin.util.LocarionPermissionUtils;
import com.obrinor.nj.tsm.sdk.NanJingCardOperator;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.EnumDeviceType;
import com.obrinor.nj.tsm.sdk.pojo.NumberBalanceInfo;
import com.obrinor.nj.tsm.sdk.pojo.RecordInfo;
import com.obrinor.nj.tsm.sdk.pojo.RecordsInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadCardActivity extends AppCompatActivity {
    Intent mSavedIntent;
    TextView hint1;
    TextView hint2;
    NfcAdapter nfcAdapter;
    CardInfo cardInfo;
    private int optType;
    /**
     * For tech-based matching in foreground dispatch, a tag must support every tech listed in one
     * inner array. There is one inner array here, listing five techs.
     */
    private final String[][] techList = new String[][]
            {
                    new String[]
                            {
                                    NfcA.class.getName(),
                                    NfcB.class.getName(),
                                    NfcF.class.getName(),
                                    NfcV.class.getName(),
                                    IsoDep.class.getName()
                            }
            };
    /**
     * Extra key for the card number; OptCardActivity reads it in its request-code-0 branch.
     */
    public final static String EXTRA_NUMBER = "NUM";
    public static final int REQUEST_READ = 9900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_card);
        setUpViews();
        setUpDatas();
        setListenner();
    }
    private void setUpDatas(){

        Intent intent = getIntent();
        String action = intent.getAction();
        // Read from the launching intent only. Tag intents arriving later through onNewIntent do
        // not change optType, so the caller's choice of read path still holds for them.
        optType = intent.getIntExtra("type",1);
        if(action!=null){
            // When the activity itself was started by a tag, the hints are set and the tag is read
            // right away.
            if(action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)){
                hint1.setText("请将市民卡、智汇卡放到");
                hint2.setText("手机背面NFC感应区");
                processIntent(intent);
            }
        }
    }
    private void setUpViews(){
        hint1 = findViewById(R.id.hint1);
        hint2 = findViewById(R.id.hint2);
    }

    protected void setListenner() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * It's important, that the activity is in the foreground (resumed). Otherwise
         * an IllegalStateException is thrown.
         */
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        IntentFilter[] filters = new IntentFilter[1];

        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filters[0] = filter;

        nfcAdapter = NfcAdapter.getDefaultAdapter(ReadCardActivity.this);
        // On a device without NFC the adapter is null and no dispatch is registered, so only a
        // tag-bearing launch intent can start a read.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, this.techList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if(action!=null){
            if(action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)){
                processIntent(intent);
            }
        }

    }

    private void processIntent(Intent intent) {
        // The tag intent is saved before the permission check; if the check fails, no read starts
        // here.
        this.mSavedIntent = intent;
        if(LocarionPermissionUtils.checkPhonePermission(this,ReadCardActivity.this)) {
            // The operator is initialised again for every tag before the read path is chosen.
            NanJingCardOperator.getInstance().init(this, "YOUR_MERCHANT_NO", "11", "11", EnumDeviceType.DEVICE_TYPE_NFC);
            if(optType == 6){
                readOldCard(mSavedIntent);
            }else{
                readCard(mSavedIntent);
            }
        }
    }
    private void readCard(Intent intent){
        NanJingCardOperator.getInstance().readCardInfo(intent, new NanJingCardCallback() {
            @Override
            public void onSuccess(String extra) {
                cardInfo = new CardInfo();
                // After the success callback, the number and balance are fetched from the operator
                // rather than parsed from the extra string.
                NumberBalanceInfo cardInfo1 = NanJingCardOperator.getInstance().getCardNumberBalance();//获取卡号
                cardInfo.setAliasCode(cardInfo1.getCardNumber());
                cardInfo.setCardbalance(cardInfo1.getBalance());
                RecordsInfo cardInfo2 = NanJingCardOperator.getInstance().getRecordInfo();//获取交易记录
                List<RecordInfo> records;
                List<NfcCardRecords> nfcCardRecords = new ArrayList<NfcCardRecords>();
                if(!cardInfo2.getRecordsInfos().isEmpty()){
                    records = cardInfo2.getRecordsInfos();
                    // Each record is copied into an NfcCardRecords and removed through the
                    // iterator, so the operator's record list is empty after the loop.
                    for (Iterator<RecordInfo> it = records.iterator(); it.hasNext(); ) {
                        RecordInfo temp = it.next();
                        it.remove();
                        Log.d("temp--->",temp.getRecordsType()+"       "+temp.getRecordsValue()+"       "+temp.getRecordsTime());
                        NfcCardRecords rec = new NfcCardRecords();
                        rec.setType(temp.getRecordsType());
                        rec.setTime(temp.getRecordsTime());
                        rec.setValue(temp.getRecordsValue());
                        nfcCardRecords.add(rec);
                    }
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_NUMBER, cardInfo1.getCardNumber());
                returnIntent.putExtra("CardInfo",cardInfo);
                Log.v("CardNum",cardInfo1.getCardNumber());
                Log.v("CardInfo",cardInfo.toString());
                // RESULT_OK with EXTRA_NUMBER and "CardInfo" matches what the request-code-0
                // branch of OptCardActivity reads.
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onFail(int errorCode, Exception err) {

            }
        });
    }

    /**
     * Both outcomes finish with a "msg" extra, but OptCardActivity shows it only when the result
     * is RESULT_OK.
     */
    private void readOldCard(Intent intent){
        NanJingCardOperator.getInstance().metroRightReadOldCard(intent, new NanJingCardCallback() {
            @Override
            public void onSuccess(String extra) {
                cardInfo = new CardInfo();
                NumberBalanceInfo cardInfo1 = NanJingCardOperator.getInstance().getCardNumberBalance();//获取卡号
                cardInfo.setAliasCode(cardInfo1.getCardNumber());
                cardInfo.setCardbalance(cardInfo1.getBalance());
                RecordsInfo cardInfo2 = NanJingCardOperator.getInstance().getRecordInfo();//获取交易记录
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_NUMBER, cardInfo1.getCardNumber());
                returnIntent.putExtra("CardInfo",cardInfo);
                Log.v("CardNum",cardInfo1.getCardNumber());
                Log.v("CardInfo",cardInfo.toString());
                returnIntent.putExtra("msg","读旧卡成功");
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onFail(int errorCode, Exception err) {
                Intent returnIntent = new Intent();
                // String.valueOf turns a null exception message into the text "null" for the log.
                Log.d("读旧卡",String.valueOf(err.getMessage()));
                returnIntent.putExtra("msg","读旧卡失败："+err.getMessage());
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }
}
