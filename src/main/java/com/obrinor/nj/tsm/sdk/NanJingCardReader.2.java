package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.DeviceInfo;
import com.obrinor.nj.tsm.sdk.pojo.NJTransactionDetail;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class NanJingCardReader {
    public boolean NanJingCardPolling(){
        LogUtil.d("NanJingCardReader:NanJingCardReader start...0");
        // In Bluetooth mode the card is probed here over the Bluetooth service. Execution then
        // falls through to the NFC path below, which probes again and overwrites the result.
        if(Config.bluetoothFlag){
            if(Config.bluetoothService==null){
                LogUtil.d("NanJingCardReader:01");
                return false;
            }
            try {
                LogUtil.d("NanJingCardReader:1");
                // 检查当前蓝牙连接是否正常
                if (!Config.bluetoothService.queryBluetoothState()) {
                    // 重新连接之前的连接
                    DeviceInfo deviceInfo = Config.deviceInfo; //取当前的蓝牙信息
                    LogUtil.d("NanJingCardReader:"+ deviceInfo);
                    if (deviceInfo==null){
                        return false;
                    }
                    if ((Config.bluetoothService).connectBluetoothDevice(deviceInfo) != 0) {
                        return false;
                    }

                }

                LogUtil.d("NanJingCardReader:NanJingCardReader start...1");
                transactionsArrayList = new ArrayList<NJTransactionDetail>();
                doPollingCard();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


        // The tag and UID are read from the intent given to the constructor. CARD_UID is a static
        // value, so it is shared by every reader instance.
        Tag tag = (Tag) mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        CardDataCommon.CARD_UID =DataChange.bytesToHexString(mIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
        LogUtil.d("CardDataCommon.CARD_UID:"+CardDataCommon.CARD_UID);
        card = IsoDep.get(tag);

        transactionsArrayList = new ArrayList<NJTransactionDetail>();
        doPollingCard();
        // The result reflects only the most recent doPollingCard call.
        return isSuccessed();
    }
    private NanJingCardCallback operatorCallback;
    private String errorMsg;
    private boolean successed = false;
    // To read card successfully, must be true;
    protected void setSuccessed(boolean successed) {
        this.successed = successed;
    }
    public boolean isSuccessed() {
        return successed;
    }



    private void ShowLog(String msg) {
        LogUtil.d("NanJingCardReader", msg);

    }

    private boolean isSWerror(String sw) {
        // Accepts any response ending in 9000, 9100 or 91AF, so despite the name, a true result
        // means the command was accepted. Matching is on the suffix only, so a null response
        // throws here and is caught by doPollingCard.
        return sw.endsWith("9000") || sw.endsWith("9100") || sw.endsWith("91AF");
    }


    CardOperator nfcOperator;
    Intent mIntent;
    public NanJingCardReader(Intent intent)
    {
        this.mIntent=intent;
    }

    IsoDep card;
    public void doPollingCard() {
        // CARD_TYPE is reset to 0 and successed to false before probing, so a failed or thrown
        // probe never reports the previous card.
        CardDataCommon.CARD_TYPE = 0;
        LogUtil.d("NanJingCardReader:doPollingCard start...0");
        try {
            successed = false;

            if(Config.bluetoothFlag){
                LogUtil.d("NanJingCardReader:doPollingCard bluetooth");
                // The transport is chosen from Config.bluetoothFlag on every call. The NFC path
                // uses the IsoDep held in card, which NanJingCardPolling sets before calling this
                // method.
                nfcOperator = new CardOperator(Config.bluetoothService);
            }else{
                nfcOperator = new CardOperator(card);
                LogUtil.d("NanJingCardReader:doPollingCard NFC");
            }


            ShowLog("开始识别卡片类型");
            /*************
             * 选cpu卡
             **************/
            if (isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))) {
                CardDataCommon.CARD_TYPE = 2;
                successed = true;
            /*************
             * 未选到cpu卡，选desfire卡
             **************/
            }else {
                errorMsg = "选择CPU卡失败";
                // The desfireOldFlag value is set before each sendApdu, so any sender that reads
                // it sees the matching mode for that attempt.
                Config.desfireOldFlag = 0;
                if (isSWerror(nfcOperator.sendApdu("905a00000301000000"))) {
                    CardDataCommon.CARD_TYPE = 1;
                    successed = true;
                } else {
                    // With the flag at 1, the same DESFire select is tried up to twice. The ||
                    // stops after the first accepted reply, so the second send only happens when
                    // the first is rejected.
                    Config.desfireOldFlag = 1;
                    if(isSWerror(nfcOperator.sendApdu("905a00000301000000"))
                            || isSWerror(nfcOperator
                            .sendApdu("905a00000301000000"))){
                        CardDataCommon.CARD_TYPE = 1;
                        successed = true;
                    }else{
                        /*************
                         *  重新选cpu卡
                         **************/
                        Config.desfireOldFlag = 0;
                        if(isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))){
                            CardDataCommon.CARD_TYPE = 2;
                            successed = true;
                        }else{
                            // After all four probes fail, successed stays false and CARD_TYPE
                            // keeps the 0 set at the start of this method.
                            errorMsg = "选择卡失败";
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are recorded in errorMsg rather than thrown, so callers learn of failure
            // only through isSuccessed().
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "("
                    + e.toString() + ")";
        }
    }
    private ArrayList<NJTransactionDetail> transactionsArrayList;
    /**
     * All five handlers run on the main looper and share one scheme: what 100 passes msg.obj on as
     * the server payload, 101 reports a network failure as -1, and 102 reports a server failure as
     * -3. Any other value is ignored.
     */
    private Handler handlerMetroRightApplyCheck = new Handler(
            (Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case 100: // 服务器返回的数据处理
                    ShowLog("check info NetConstants.NET_OK："+s);
                    metroRightApplyCheck(s);
                    break;
                case 101: // 通信错误处理
                    ShowLog("check info NetConstants.NET_ERROR");
                    // operatorCallback is never assigned in this class, so it must be set before a
                    // 101 or 102 message arrives.
                    operatorCallback.onFail(-1, new Exception(
                            "网络连接失败"));
                    break;
                case 102: // 业务处理失败
                    ShowLog("check info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    private Handler handlerCpuUpdateCheck = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case 100: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    cpuUpdateCheck(s);
                    break;
                case 101: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception(
                            "网络连接失败"));
                    break;
                case 102: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    private Handler handlerDesfireUpdateCheck = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case 100: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    desfireUpdateCheck(s);
                    break;
                case 101: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception(
                            "网络连接失败"));
                    break;
                case 102: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    private Handler handlerMetroRightsWriteDesfire = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case 100: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    desfireUpdateMetroRights(s);
                    break;
                case 101: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception(
                            "网络连接失败"));
                    break;
                case 102: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    private Handler handlerMetroRightsWriteCpu = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case 100: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    cpuUpdateMetroRights(s);
                    break;
                case 101: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception(
                            "网络连接失败"));
                    break;
                case 102: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };


}
