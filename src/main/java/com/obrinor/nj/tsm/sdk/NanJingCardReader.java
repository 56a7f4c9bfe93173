/*
 * Drives a transit card through NFC (the IsoDep tag in the launch Intent) or through a Bluetooth
 * reader service. It covers card detection, balance and record reads, recharge, cash withdrawal,
 * record repair, card update, annual check and metro rights writes for two card families, a CPU
 * application and a DESFire application. Each public entry point stores the caller's
 * NanJingCardCallback, reads card files through a CardOperator with sendApdu, and posts a JSON
 * request with HttpHelper. The reply arrives on a main-looper Handler whose NET_OK branch calls a
 * parse method, which sends more commands and often posts another request, so one operation is a
 * chain of handler hops. State is shared through instance fields and the static fields of
 * CardDataCommon, CardDataCpu, CardDataDesfire and Config, so polling must run first and the read
 * steps must run before the write steps that reuse their file images.
 */
package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.constants.FailConstants;
import com.obrinor.nj.tsm.sdk.constants.NetConstants;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataCpu;
import com.obrinor.nj.tsm.sdk.data.CardDataDesfire;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.DeviceInfo;
import com.obrinor.nj.tsm.sdk.pojo.EnumResumeFile;
import com.obrinor.nj.tsm.sdk.pojo.NJTransactionDetail;
import com.obrinor.nj.tsm.sdk.pojo.RecordInfo;
import com.obrinor.nj.tsm.sdk.pojo.RecordsInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CardInfoCheckBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CardStatusBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CardUpdateBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CashWithdrawCpuBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CashWithdrawDesfireBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.ConsumeKeyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CpuMac2BusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.DesfireRechargeBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.GetWriteMacBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.KeyApplyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.MetroRightApplyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import com.obrinor.nj.tsm.sdk.util.StringUtil;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * The handlers below route server replies to the card operation steps.
 * Message codes: 100 = NET_OK, 101 = NET_ERROR, 102 = OTHER_ERROR.
 */
/**
 * Description: 南京卡读卡类
 */
/**
 * 南京一卡通操作类
 *
 */
/**
 * 南京市民卡读卡类
 */
/**
 * 南京城市一码通NFC操作类
 */
@SuppressLint("NewApi")
public class NanJingCardReader {

    protected static final String TAG = "NanJingCardReader";

    public static final String DesFireAID = "D2760000850100";                               //南京的AID

    /**
     * cardNumber, cardBalance and errorMsg hold the results of the last read for the getters at
     * the end of the class. errorMsg is only ever assigned, never cleared, so after a later step
     * succeeds it can still hold an older message.
     */
    private String cardNumber;			                //卡号
    private String cardBalance;                         //卡余额
    private String errorMsg;			                //错误信息
    /**
     * Reset to false at the start of doPollingCard, doCheckCardCup, doReadCardCup,
     * doOperateCardCup and doReadMetroRightsCardCup, and set true only when every card step of
     * that path returned an accepted status. NanJingCardPolling returns it, and the finally blocks
     * of the CPU read methods use it to choose between posting a request and calling onFail.
     */
    private boolean successed = false;
    /**
     * Holds the first 4 hex chars of the first CPU record read in doReadCardCup, or the 8-digit
     * sequence number that desfireConsumeKey builds from the card's sequence file. getCardOlnSeq
     * returns it.
     */
    private String cardOlnSeq = "";
    /**
     * The m-prefixed order fields are copied in by recharge and cashWithdraw, then joined into
     * sensitive-data strings and request bodies several handler hops later. They are plain
     * instance state, so one reader should carry only one money operation at a time, or a second
     * call overwrites the first one's values.
     */
    private String mPayOrderId = "";
    private String mCardNo = "";
    private String mTransType = "";
    private String mOrderNo = "";
    /**
     * mOrderType and mCashWithDarwType both start at "0001". recharge always overwrites
     * mOrderType, while cashWithdraw keeps the default type unless it is given a non-null,
     * non-empty one.
     */
    private String mOrderType = "0001";
    private String mOutAccCode = "";
    private String mInAccCode = "";
    private String mInAccType = "";
    private String mCashWithDarwNo = "";
    private String mCashWithDarwType = "0001";
    /**
     * Set to 1 only by getCardStatus and back to 0 by getBalance, readCardInfo and
     * metroRightApplyReadOldCard. While it is 1, a consume-key reply handled by desfireConsumeKey
     * takes the lock-card branch instead of reading the balance.
     */
    private int consume_Key_Type = 0;
    /**
     * CARD_DESFIRE (0) and CARD_CPU (1) are the isCard values sent in the flushes and blend
     * requests. They are separate from CardDataCommon.CARD_TYPE, which holds the detected card
     * type.
     */
    private int CARD_DESFIRE = 0;
    private int CARD_CPU = 1;

    /**
     * Each Handler is given to an HttpHelper and runs on the main looper. msg.obj carries the
     * reply text, and msg.what is NET_OK, NET_ERROR or OTHER_ERROR. Other codes fall to default
     * and are ignored here, so the caller gets no callback for them. This handler receives the
     * card-info replies (code 9) and passes them to cardInfoRequest.
     */
    private Handler handlerCardInfo = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("card info NetConstants.NET_OK：" + xmlResult);
                    cardInfoRequest(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("card info NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("card info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the replies to the card-check requests from doCheckCardCup (code 12) and
     * doCheckCardDesfire (code 11). cardInfoCheck then decides whether a repair chain starts.
     */
    private Handler handlerInfoCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("check info NetConstants.NET_OK：" + xmlResult);
                    cardInfoCheck(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("check info NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("check info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Receives the replies to the write-MAC requests from cpu_file_Resume. cpuInfoCheck appends
     * the MAC, writes the card and chains the next pending CPU file.
     */
    private Handler handlerCpuCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("cpu check NetConstants.NET_OK：" + xmlResult);
                    cpuInfoCheck(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the replies to the key requests from desfire_file_resume.
     * desfireInfoCheckRechargeKey authenticates, writes the pending DESFire files once and chains
     * the next request.
     */
    private Handler handlerDesfireInfoCheckRechargeKey = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("desfire recharge check NetConstants.NET_OK：" + xmlResult);
                    desfireInfoCheckRechargeKey(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("desfire recharge check NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("desfire recharge check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A successful reply goes to desfireInfoCheckConsumeKey, which rewrites the blacklist file
     * with a fresh check code and then starts the DESFire repair chain through
     * desfireCardResume_RechargeKey.
     */
    private Handler handlerDesfireInfoCheckConsumeKey = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("desfire info check NetConstants.NET_OK：" + xmlResult);
                    desfireInfoCheckConsumeKey(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("desfire info check NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("desfire info check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    String mCheckFlag = "";

    /**
     * Cpu Cash reqeuest
     */
    private Handler handlerCashWithdrawCpu = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A successful reply to the CPU withdrawal request (code 7) goes to cpuCheckMac1,
            // which writes the card. The error branches only report through onFail, because no
            // card write has happened by then and there is nothing to reverse.
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("cpu cash NetConstants.NET_OK：" + xmlResult);
                    cpuCheckMac1(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("cpu cash NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，赎回申请写卡失败！"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("cpu cash NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，赎回申请写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Receives the reply to the CPU load request (code 2) from cardRecharge. cpuCheckMac2 writes
     * the returned MAC to the card and then confirms the load or reverses it.
     */
    private Handler handlerRecharge = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("recharge NetConstants.NET_OK：" + xmlResult);
                    cpuCheckMac2(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("recharge NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，充值申请写卡失败！"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("recharge NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，充值申请写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the replies to blend requests and to the card-operation and metro-rights confirms.
     * Every branch, including network errors and unknown codes, reports through onSuccess and only
     * the message text differs, so a caller tells a failed confirmation apart from a good one by
     * the string alone.
     */
    private Handler handlerBlend = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("blend NetConstants.NET_OK：" + xmlResult);
                    operatorCallback.onSuccess("操作成功！");
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("blend NetConstants.NET_ERROR");
                    operatorCallback.onSuccess("充值或取现操作失败, 勾兑失败！");
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("blend NetConstants.OTHER_ERROR");
                    operatorCallback.onSuccess("充值或取现操作失败, 勾兑失败！");
                    break;

                default:
                    operatorCallback.onSuccess("充值或取现操作失败, 勾兑失败！");
                    break;
            }
        }
    };

    /**
     * Receives the reply to the DESFire load request (code 1) from cardRecharge. The error
     * branches fail at once, since at that point the card has not been credited.
     */
    private Handler handlerDesfireRecharge = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("desfire recharge NetConstants.NET_OK：" + xmlResult);
                    // Success hands the reply to rechargeDesfire, so the DESFire
                    // recharge outcome depends on that method.
                    rechargeDesfire(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("desfire recharge NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，充值申请写卡失败！"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("desfire recharge NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，充值申请写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Receives the reply to the status request (code 5) from getCardStatus and hands it to
     * cardStatus.
     */
    private Handler handlerCardStatus = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("status NetConstants.NET_OK：" + xmlResult);
                    cardStatus(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("status NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，获取卡状态失败！"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("status NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，获取卡状态失败！"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A successful reply goes to cardStatusRecharge, which starts cardRecharge only when
     * lossStatus is "0".
     */
    private Handler handlerCardStatusRecharge = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("card recharge NetConstants.NET_OK：" + xmlResult);
                    cardStatusRecharge(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("card recharge NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("card recharge NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 申请Desfire赎回
     */
    private Handler handlerDesfireCashWithdraw = new Handler(Looper.getMainLooper()) {
        // Receives the reply to the DESFire withdrawal request (code 8) from
        // getDesfireConsumeKey(1). desfireCashWithdraw debits the card and then sends a blend or a
        // flushes request.
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("handlerDesfireCashWithdraw NetConstants.NET_OK：" + xmlResult);
                    desfireCashWithdraw(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("handlerDesfireCashWithdraw NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，申请赎回写卡失败！"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("handlerDesfireCashWithdraw NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，申请赎回写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the consume-key replies (code 6) from getDesfireConsumeKey(0) and
     * doReadMetroRightsCardDesfire(2). desfireConsumeKey then either reads the balance or locks
     * the card, depending on consume_Key_Type.
     */
    private Handler handlerDesfireConsumeKey = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("handlerDesfireConsumeKey NetConstants.NET_OK：" + xmlResult);
                    desfireConsumeKey(xmlResult);
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("handlerDesfireConsumeKey NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("handlerDesfireConsumeKey NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives replies to reversal (flushes) and cancel requests. A successful reversal still
     * reports onFail, with code 10 and a message saying the operation failed but was reversed,
     * because the operation the user asked for did not happen. Every other outcome, including
     * unknown codes, also reports onFail.
     */
    private Handler handlerFlushes = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:

                    ShowLog("handlerFlushes NetConstants.NET_OK：" + xmlResult);
                    operatorCallback.onFail(10, new Exception("操作失败，冲正成功！"));
                    break;

                case NetConstants.NET_ERROR:

                    ShowLog("handlerFlushes NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败, 冲正失败！"));
                    break;

                case NetConstants.OTHER_ERROR:

                    ShowLog("handlerFlushes NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败, 冲正失败！"));
                    break;

                default:
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("返回失败, 冲正失败！"));
                    break;
            }
        }
    };

    /**
     * OPT_RRDEEM (1) and OPT_RECHARGE (0) are sent as isType, and FLAG_1 and FLAG_0 as isSuccess,
     * in the flushes and blend requests. The money flows choose FLAG_1 only under
     * Config.TestGrayTarns or when a balance read after the commit ends in "ffff".
     */
    static private int OPT_RRDEEM = 1; //取现
    static private int OPT_RECHARGE = 0;//充值
    private static String FLAG_1 = "1";
    private static String FLAG_0 = "0";

    /**
     * Receives the replies to the card-update (code 14) and year-check (code 17) requests.
     * cardUpdateCheck decides which card files to rewrite.
     */
    private Handler handlerCardOperCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK:
                    ShowLog("check info NetConstants.NET_OK：" + xmlResult);
                    cardUpdateCheck(xmlResult);
                    break;
                case NetConstants.NET_ERROR:
                    ShowLog("check info NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败"));
                    break;
                case NetConstants.OTHER_ERROR:
                    ShowLog("check info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cpu Check
     */
    String onlineTransNu;
    /**
     * onlineTransNu, rndNumber, keyVer, algorithmFalg and mac1 are cut from the card's initialize
     * response in cardRecharge or cashWithdraw. cpuCheckMac1 later replaces mac1 with the value
     * from the server reply.
     */
    String rndNumber;
    /**
     * currentDate (yyyyMMdd), currentDateTime (yyyyMMddHHmmss), currentDateAddOneYear and
     * currentDateTimes are all set by setCurrentDateTime. Each public entry point calls it first,
     * so the sequence numbers and timestamps of one operation share one instant.
     */
    String currentDate;
    String currentDateTime;
    String currentDateAddOneYear;
    String Amount;
    /**
     * Copy of the CPU file 15 image taken in cardUpdateCheck just before the validity term is
     * replaced. cpuUpdateCheck uses it to build the rollback write; null means file 15 was not
     * changed and there is nothing to restore.
     */
    String FID15_COMMON_OLD;
    String mac1;
    String mac2;
    String keyVer;
    String algorithmFalg;
    /**
     * cpuCheckMac1 fills TAC and mac2 from the card's reply. The recharge and DESFire withdrawal
     * paths set both to empty strings before building the blend data, so those fields are sent
     * blank.
     */
    String TAC = "";
    /**
     * Seconds since the epoch, written as 8 hex chars into the DESFire blacklist, loading and
     * record data. For example, 1700000000 becomes "6553f100"; Long.toHexString gives lowercase
     * letters.
     */
    long currentDateTimes;
    /**
     * Rebuilt by each DESFire read that parses records. Because every record is inserted with
     * add(0, ...), the list holds the records in the reverse of their order on the card.
     */
    private ArrayList<NJTransactionDetail> transactionsArrayList;
    /**
     * Shared holder whose list is replaced, not appended to, by each read that parses records.
     * getRecordsInfos returns it.
     */
    RecordsInfo mRecordsInfo = new RecordsInfo();
    /**
     * The IsoDep view of the tag from mIntent, used only in NFC mode. Bluetooth mode passes
     * Config.bluetoothService to CardOperator instead.
     */
    IsoDep card;
    /**
     * Set to 1 by cardUpdate and to 2 by cardYearCheck. It selects the request code (14 or 17),
     * the confirm code (15 or 18) and the cancel code (16 or 19), and only type 1 may change the
     * card class.
     */
    int operType; //1 取现，0 充值

    /**
     * Created fresh by every doPollingCard call. All card methods send their commands through it,
     * so polling must succeed before any other entry point is used.
     */
    CardOperator nfcOperator;
    /**
     * All-zero 8-byte IV for the 3DES-CBC MAC computations in the DESFire credit and debit steps.
     */
    byte[] IV_V = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Set by each public entry point before any card or network step. Every handler and parse
     * method reports through it, so a reply must not arrive before an entry point has stored a
     * callback.
     */
    private NanJingCardCallback operatorCallback;





    /**
     * CPU repair flags. cpuCardResume or cardUpdateCheck sets one per file that needs rewriting,
     * and cpuInfoCheck or cpuUpdateCheck reads them to choose the next file after each server
     * reply.
     */
    boolean file19_ResumeFlag = false;

    boolean file15_ResumeFlag = false;
    boolean file16_ResumeFlag = false;
    boolean file17_ResumeFlag = false;
    boolean file15_resumeFlag_enableDate = false;
    boolean file15_resumeFlag_validTerm = false;
    /**
     * Holds an update-binary command without its MAC. The reply handlers cpuInfoCheck,
     * cpuUpdateCheck and cpuUpdateMetroRights append the 8-hex-char MAC from the server and send
     * the result, so it must still hold the command that matches the pending reply.
     */
    String updateBinApdu = "";
    /**
     * Mirrors the last cpu_file_Resume argument. When it is false, cpuInfoCheck skips the card
     * write for that reply.
     */
    boolean cpu_resume_write = false;
    /**
     * Tells the reply handlers which file the pending request belongs to: 15, 16, 17 or 19 for CPU
     * files; 1, 13 or 14 for DESFire files; -1 for a rollback or cancel round; 0 for nothing
     * pending.
     */
    private int file_Resume_Num = 0;
    /**
     * First 8 hex chars of the card's challenge response. It is sent in the write-MAC request so
     * the server's MAC matches this card session.
     */
    private String resume_challenge = null;

    /**
     * DESFire repair flags for files 01, 05, 13 and 14. The file 14 sub-flags track which of its
     * two fields still needs a key request.
     */
    boolean file01_ResumeFlag = false;

    boolean file05_ResumeFlag = false;
    boolean file13_ResumeFlag = false;
    boolean file14_ResumeFlag = false;
    boolean file02_App3_ResumeFlag = false;
    boolean file14_ResumeFlag_enableDate = false;
    boolean file14_ResumeFlag_cardClass = false;
    /**
     * Cleared by desfireCardResume. The first repair reply sets it and performs every pending
     * DESFire write in one authenticated session; later desfire_file_resume calls then skip
     * Authenticate1, and later replies skip the writes.
     */
    boolean desfire_resume_write = false;
    /**
     * First 16 hex chars of the Authenticate1 response, sent to the server in the key request so
     * the returned authentication data matches this card session.
     */
    private String resumeERndB = null;

    /**
     * Entry point after a tag or Bluetooth card is presented. It builds the operator, probes the
     * card type through doPollingCard and returns whether the probe succeeded. It must run before
     * any other public method, since they all use nfcOperator and CardDataCommon.CARD_TYPE.
     */
    public boolean NanJingCardPolling(){
        LogUtil.d("NanJingCardReader:NanJingCardReader start...0");
        // In Bluetooth mode the card is probed here over the Bluetooth service, and the NFC path
        // below is skipped.
        if(Config.bluetoothFlag){
            // Without a Bluetooth service there is no channel to the card, so polling fails at
            // once without touching successed.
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
                    // A non-zero result from connectBluetoothDevice counts as a failed reconnect.
                    // The probe is skipped and false is returned.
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
            // An exception thrown before doPollingCard runs leaves successed at its previous
            // value. doPollingCard itself resets it to false before probing.
            return isSuccessed();
        }


        // NFC mode needs mIntent to carry EXTRA_TAG and EXTRA_ID. The ID bytes become
        // CardDataCommon.CARD_UID as hex, which the DESFire key and withdrawal requests send as
        // the card id.
        Tag tag = (Tag) mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        CardDataCommon.CARD_UID =DataChange.bytesToHexString(mIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
        LogUtil.d("CardDataCommon.CARD_UID:"+CardDataCommon.CARD_UID);
        // IsoDep.get returns null for a tag that does not support IsoDep, and that null is what
        // CardOperator receives.
        card = IsoDep.get(tag);

        transactionsArrayList = new ArrayList<NJTransactionDetail>();
        doPollingCard();
        return isSuccessed();
    }
    // To read card successfully, must be true;
    protected void setSuccessed(boolean successed) {
        // Lets subclasses mark a read as done; isSuccessed and NanJingCardPolling report the same
        // flag.
        this.successed = successed;
    }
    public boolean isSuccessed() {
        return successed;
    }



    private void ShowLog(String msg) {
        LogUtil.d("NanJingCardReader", msg);

    }

    /**
     * Returns true for a response ending in one of the accepted status words 9000, 9100 or 91AF,
     * so callers read true as success. For example, data followed by "9000" gives true, and a bare
     * two-byte error status gives false. The match is case-sensitive, so a lowercase "91af" would
     * not count.
     */
    private boolean isSWerror(String sw) {
        return sw.endsWith("9000") || sw.endsWith("9100") || sw.endsWith("91AF");
    }
    Intent mIntent;
    /**
     * Only stores the Intent; nothing touches the card until NanJingCardPolling runs.
     */
    public NanJingCardReader(Intent intent)
    {
        this.mIntent=intent;
    }
    /**
     * Tries the CPU application first, then the DESFire application, and sets
     * CardDataCommon.CARD_TYPE to the first one that answers. The type is reset to UNKNOWNTYPE
     * first, so a failed probe does not leave the previous card's type in place.
     */
    public void doPollingCard() {
        CardDataCommon.CARD_TYPE = CardDataCommon.UNKNOWNTYPE;
        LogUtil.d("NanJingCardReader:doPollingCard start...0");
        try {
            successed = false;

            if(Config.bluetoothFlag){
                LogUtil.d("NanJingCardReader:doPollingCard bluetooth");
                // The operator wraps either the Bluetooth service or the IsoDep object, so every
                // later sendApdu goes to the same card the probe found.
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
                CardDataCommon.CARD_TYPE = CardDataCommon.CPU;
                successed = true;
            /*************
             * 未选到cpu卡，选desfire卡
             **************/
            }else {
                errorMsg = "选择CPU卡失败";
                // Config.desfireOldFlag is set before each DESFire attempt and is left at the
                // value of the attempt that answered: 0 for the first attempt, 1 for the retries.
                // If all attempts fail it goes back to 0 before the final CPU select.
                Config.desfireOldFlag = 0;
                if (isSWerror(nfcOperator.sendApdu("905a00000301000000"))) {
                    CardDataCommon.CARD_TYPE = CardDataCommon.DESFIRE;
                    successed = true;
                } else {
                    Config.desfireOldFlag = 1;
                    // The || short-circuits, so the second retry is sent only when the first retry
                    // is rejected. The DESFire select can therefore be sent up to three times in
                    // all.
                    if(isSWerror(nfcOperator.sendApdu("905a00000301000000"))
                            || isSWerror(nfcOperator
                            .sendApdu("905a00000301000000"))){
                        CardDataCommon.CARD_TYPE = CardDataCommon.DESFIRE;
                        successed = true;
                    }else{
                        /*************
                         *  重新选cpu卡
                         **************/
                        Config.desfireOldFlag = 0;
                        // As a last attempt the CPU application is selected once more. Only if
                        // that also fails does the probe end with errorMsg set and successed
                        // false.
                        if(isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))){
                            CardDataCommon.CARD_TYPE = CardDataCommon.CPU;
                            successed = true;
                        }else{
                            errorMsg = "选择卡失败";
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception from sendApdu ends the probe with successed false; the exception text
            // is kept in errorMsg.
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "("
                    + e.toString() + ")";
        }
    }
    /**
     * Receives the replies to the metro-rights apply requests (code 21) and hands them to
     * metroRightApplyCheck. With no default branch, any other code is ignored without a callback.
     */
    private Handler handlerMetroRightApplyCheck = new Handler(
            (Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK: // 服务器返回的数据处理
                    ShowLog("check info NetConstants.NET_OK："+s);
                    metroRightApplyCheck(s);
                    break;
                case NetConstants.NET_ERROR: // 通信错误处理
                    ShowLog("check info NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception(
                            "网络连接失败"));
                    break;
                case NetConstants.OTHER_ERROR: // 业务处理失败
                    ShowLog("check info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    /**
     * Receives the replies to the write-MAC requests from cpu_oper_file_Resume (card update or
     * year check) and hands them to cpuUpdateCheck.
     */
    private Handler handlerCpuUpdateCheck = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    cpuUpdateCheck(s);
                    break;
                case NetConstants.NET_ERROR: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception(
                            "网络连接失败"));
                    break;
                case NetConstants.OTHER_ERROR: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    /**
     * Receives the replies to the key requests from desfire_oper_file_Resume and hands them to
     * desfireUpdateCheck, which writes, commits, confirms or cancels.
     */
    private Handler handlerDesfireUpdateCheck = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    desfireUpdateCheck(s);
                    break;
                case NetConstants.NET_ERROR: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception(
                            "网络连接失败"));
                    break;
                case NetConstants.OTHER_ERROR: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    /**
     * Receives the replies to the DESFire metro-rights key requests and hands them to
     * desfireUpdateMetroRights.
     */
    private Handler handlerMetroRightsWriteDesfire = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    desfireUpdateMetroRights(s);
                    break;
                case NetConstants.NET_ERROR: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception(
                            "网络连接失败"));
                    break;
                case NetConstants.OTHER_ERROR: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };
    /**
     * Receives the replies to the CPU metro-rights MAC requests and hands them to
     * cpuUpdateMetroRights.
     */
    private Handler handlerMetroRightsWriteCpu = new Handler((Looper.getMainLooper())) {
        // SDK的回调函数，服务器返回数据、通信失败及通信错误信息通过此函数传送
        @Override
        public void handleMessage(Message msg) { // 覆写消息回复
            String s = (String) msg.obj;
            switch (msg.what) {
                case NetConstants.NET_OK: // 服务器返回的数据处理
                    ShowLog("cpu check NetConstants.NET_OK："+s);
                    cpuUpdateMetroRights(s);
                    break;
                case NetConstants.NET_ERROR: // 通信错误处理
                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception(
                            "网络连接失败"));
                    break;
                case NetConstants.OTHER_ERROR: // 业务处理失败
                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(
                            "服务器返回失败"));
                    break;
            }
        }
    };

    /*** 卡相关操作的结果 */
    /*** 错误信息 */
    /*** 回调函数 */

    /**
     * 检测卡信息
     */
    public void doCheckCardCup() {
        // Reads CPU files 15, 16, 17 and 19 into CardDataCpu, derives the card fields into
        // CardDataCommon, and posts a card-check request (code 12) whose reply may start a repair
        // chain. Each step runs only if the one before it was accepted, and a rejected step
        // records which command failed in errorMsg.
        successed = false;
        try {
            String DDF1_RESP = nfcOperator.sendApdu("00A4040008A00000063201010500"); // 应用选择
            if (isSWerror(DDF1_RESP)) {

                String FID_15_RESP = nfcOperator.sendApdu("00B095001E");
                // The substrings used later reach index 56 of file 15, 110 of file 16, 22 of file
                // 17 and 80 of file 19. A response shorter than that throws into the catch; the
                // length check here only rules out a bare status word.
                if (isSWerror(FID_15_RESP) && FID_15_RESP.length() >= 10) {
                    CardDataCpu.FID15_COMMON = FID_15_RESP.substring(0, (FID_15_RESP.length() - 4));
                    // The card number is 19 characters, indexes 21 to 39 of the raw file 15
                    // response. It starts at an odd index, so it does not line up with byte
                    // boundaries.
                    cardNumber = FID_15_RESP.substring(21, 40);
                    String FID_16_RESP = nfcOperator.sendApdu("00B0960037");
                    if (isSWerror(FID_16_RESP) && FID_16_RESP.length() >= 10) {
                        CardDataCpu.FID16_BASIC_INFO = FID_16_RESP.substring(0, (FID_16_RESP.length() - 4));
                        String FID_17_RESP = nfcOperator.sendApdu("00B097003C");
                        if (isSWerror(FID_17_RESP)) {
                            CardDataCpu.FID17_MANAGE_INFO = FID_17_RESP.substring(0, (FID_17_RESP.length() - 4));
                            String FID_19_RESP = nfcOperator.sendApdu("00B0990040");
                            if (isSWerror(FID_19_RESP)) {
                                CardDataCpu.FID19_MANAGE = FID_19_RESP.substring(0, (FID_19_RESP.length() - 4));

                                CardDataCommon.ValidDate = CardDataCpu.FID15_COMMON.substring(48, 56);
                                LogUtil.d("CardDataCommon.ValidDate:" + CardDataCommon.ValidDate);
                                CardDataCommon.cityCode = CardDataCpu.FID17_MANAGE_INFO.substring(12, 16);//城市代码
                                CardDataCommon.aliasCode = CardDataCpu.FID15_COMMON.substring(21, 40);//卡号
                                CardDataCommon.expirationDate = CardDataCpu.FID15_COMMON.substring(48, 56);

                                // The 8 hex chars at indexes 8 to 15 of file 19 are read as a
                                // number and padded to 8 decimal digits, then prefixed with chars
                                // 5 to 7 and "50000". For example, "0000007B" gives 123, then
                                // "00000123". A value above 7FFFFFFF makes Integer.parseInt throw,
                                // which ends in the catch.
                                CardDataCommon.psgnCode = "" + Integer.parseInt(CardDataCpu.FID19_MANAGE.substring(8, 16), 16);
                                String psgnCodeSendStr = "00000000".substring(0, 8 - CardDataCommon.psgnCode.length())
                                        + CardDataCommon.psgnCode;
                                CardDataCommon.psgnCode = CardDataCpu.FID19_MANAGE.substring(5, 8) + "50000" + psgnCodeSendStr;

                                CardDataCommon.cardCheckCode = CardDataCpu.FID19_MANAGE.substring(16, 24);
                                // cardType "5" marks a CPU card in the requests; the DESFire paths
                                // use "4".
                                CardDataCommon.cardType = "5";
                                // This file 17 value is temporary; the finally block replaces
                                // cardClass with a three-digit decimal taken from file 19.
                                CardDataCommon.cardClass = CardDataCpu.FID17_MANAGE_INFO.substring(20, 22);///卡类型
                                CardDataCommon.enableDate = CardDataCpu.FID15_COMMON.substring(40, 48);
                                CardDataCommon.attribution = CardDataCpu.FID17_MANAGE_INFO.substring(8, 12);//发卡方标识
                                successed = true;
                            } else {
                                errorMsg = "00B0990040" + "失败";
                            }
                        } else {
                            errorMsg = "00B097003C" + "失败";
                        }
                    } else {
                        errorMsg = "00B0960037" + "失败";
                    }
                } else {
                    errorMsg = "00B095001E" + "失败";
                }

            } else {
                errorMsg = "00A4040008A00000063201010500" + "失败";
            }
        } catch (Exception e) {
            // The catch returns, but the finally block still runs. Because successed is false at
            // that point, the caller receives onFail(-1) rather than no callback.
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            return;
        } finally {
            // On success, builds the pipe-joined check data and posts it; on failure, it only
            // reports onFail(-1). So either a network request starts or a failure is reported,
            // never both.
            if (successed) {
                String enableDate = CardDataCpu.FID15_COMMON.substring(40, 48);
                String validDate = CardDataCpu.FID15_COMMON.substring(48, 56);
                String birthday = CardDataCpu.FID16_BASIC_INFO.substring(44, 108);
                String sex = CardDataCpu.FID16_BASIC_INFO.substring(108, 110);
                String attribution = CardDataCpu.FID17_MANAGE_INFO.substring(8, 12);
                // The file 19 byte at chars 78 and 79 becomes a three-digit decimal. For example,
                // "0A" gives 10 and then "010", and "7F" gives 127.
                int cardClassHex = Integer.valueOf(CardDataCpu.FID19_MANAGE.substring(78, 80), 16);

                // 卡类型补足为三位
                if (cardClassHex >= 100) {
                    CardDataCommon.cardClass = String.valueOf(cardClassHex);
                } else {
                    if (cardClassHex >= 10) {
                        CardDataCommon.cardClass = "0"
                                + (String.valueOf(cardClassHex));
                    } else {
                        CardDataCommon.cardClass = "00"
                                + (String.valueOf(cardClassHex));
                    }
                }
                // With check flag "00000001" only the validity date is sent, in the second of six
                // fields, and the rest are "NULL". Otherwise the fields are class, enable date,
                // valid date, the 64 chars of file 16 from index 44, the sex field and the
                // attribution.
                if (mCheckFlag.equalsIgnoreCase("00000001")) {
                    CardDataCommon.initDatades = "NULL|" + validDate + "|NULL|NULL|NULL|NULL";
                } else {
                    CardDataCommon.initDatades = CardDataCommon.cardClass + "|"
                            + enableDate + "|"
                            + validDate + "|"
                            + birthday + "|"
                            + sex + "|"
                            + attribution;
                }
                LogUtil.d("NanJingCardReader", "CardDataCommon.initDatades:" + CardDataCommon.initDatades);

                // The reply goes to handlerInfoCheck and then cardInfoCheck. That decides whether
                // cpuCardResume rewrites files using the images read above, so those CardDataCpu
                // fields must not change before the reply arrives.
                HttpHelper httpHelper = new HttpHelper(handlerInfoCheck);
                String mReqInfo = AppJsonUtil.getCardInfoCheckReqInfo(12, CardDataCommon.initDatades);
                httpHelper.doRequest(mReqInfo);
            } else {
                operatorCallback.onFail(-1, new Exception("诊断异常！"));
            }
        }

    }


    
    /**
     * 读CPU卡片流程
     * */
    public void doReadCardCup(){
		// Reads the CPU balance, files 15, 16, 17 and 19, up to nine records and two extra command
		// responses. It fills CardDataCommon and mRecordsInfo, then posts a card-info request
		// (code 9) whose reply decides the callback. A failed step returns early, and the finally
		// block turns that into onFail(-1).
		successed = false;
		String onlineSn = "";
    	String onlineStatus = "0000";
    	String serverResult = "";
    	Config.startTime_Total = System.currentTimeMillis();
    	try {
			ShowLog("开始读取CPU卡片基本信息");
            if(!isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))){
                errorMsg = "00A4040008A00000063201010500失败";
                return;
            }
            
            // The first 8 hex chars of the response are the balance in cents, big-endian.
            // beforeBalance keeps them as hex.
            String RET = nfcOperator.sendApdu("805c000204");
            if(!isSWerror(RET)||RET.length()<10){
                errorMsg = "805c000204失败";
                return;
            }
            CardDataCommon.beforeBalance = RET.substring(0,8);
            long be = Integer.parseInt(RET.substring(0,8),16);
            // Formats cents as yuan with two decimals, one digit at a time. For example,
            // 0x000004D2 = 1234 gives "12.34" and 5 gives "0.05". A value above 7FFFFFFF makes
            // Integer.parseInt throw, which ends in the catch.
            cardBalance = (be/100)+"."+((be%100)/10)+((be%100)%10);
            //3.读FID15文件
            RET = nfcOperator.sendApdu("00B095001E");
            if(!isSWerror(RET)||RET.length()<10){
                errorMsg = "00B095001E失败";
                return;
            }
            CardDataCpu.FID15_COMMON = RET.substring(0,RET.length()-4);
            cardNumber = RET.substring(21,40);
            
            //4.读FID16文件
            RET = nfcOperator.sendApdu("00B0960037");
            // The file 16 read here only checks the status and length; unlike doCheckCardCup, its
            // data is not kept in FID16_BASIC_INFO.
            if(!isSWerror(RET)||RET.length()<10){
                errorMsg = "00B0960037失败";
                return;
            }
            
            //5.读FID17文件
            RET = nfcOperator.sendApdu("00B097003C");
            if(!isSWerror(RET)){
                errorMsg = "00B097003C失败";
                return;
            }
            CardDataCpu.FID17_MANAGE_INFO = RET.substring(0,RET.length()-4);
            
            //6.读FID19文件
            RET = nfcOperator.sendApdu("00B0990040");
            if(!isSWerror(RET)){
                errorMsg = "00B0990040失败";
                return;
            }
            CardDataCpu.FID19_MANAGE = RET.substring(0,RET.length()-4);
            //7.读取交易记录
            List<RecordInfo> tempList = new ArrayList<RecordInfo>();
            tempList.removeAll(tempList);
            // Reads records 1 to 9. Integer.toHexString(i) is a single digit in this range, so the
            // record number is "01" to "09". One rejected read ends the whole read with errorMsg
            // set.
            for(int i=1;i<10;i++){
            	String s = "00B20" + Integer.toHexString(i) + "C417";
            	RET = nfcOperator.sendApdu(s);
	            if(!isSWerror(RET)){
	                errorMsg = "读交易记录失败";
	                return;
	            }
	            RecordInfo record = new RecordInfo();
                // Record layout as this code reads it: type at chars 18 and 19, amount in cents as
                // 8 hex chars at 10 to 17, and the time as plain digits at 32 to 45. The first
                // record's chars 0 to 3 become cardOlnSeq.
                String recordType = RET.substring(18,20);
                record.setRecordsType(recordType);
                
                if (i == 1) {
                    this.cardOlnSeq = RET.substring(0, 4);
                }
                
                // The time digits are copied straight into "yyyy-MM-dd HH:mm:ss" form without
                // parsing. For example, "20240102030405" becomes "2024-01-02 03:04:05".
                String tmp = RET.substring(32,36)+"-"+RET.substring(36,38)+"-"+RET.substring(38,40)+" "+RET.substring(40,42)+":"+RET.substring(42,44)+":"+RET.substring(44,46);
	            record.setRecordsTime(tmp);

	            // The amount uses the same cents-to-yuan formatting as the balance; for example,
	            // 0x00000064 = 100 gives "1.00".
	            long temp = Integer.parseInt(RET.substring(10,18),16);
                
                tmp = (temp/100)+"."+((temp%100)/10)+((temp%100)%10);
	            record.setRecordsValue(tmp);
	            
	            // 只收集类型为02、09、06的记录，遇到其他类型即停止
	            if("02".equals(recordType) || "09".equals(recordType) || "06".equals(recordType)){
	            	tempList.add(record);
	            }else{
	            	break;
	            }
            }
            
            // Only the leading run of type 02, 09 or 06 records reaches the list. The first record
            // of another type ends the loop and is left out.
            mRecordsInfo.setRecordsInfos(tempList);
            
            // The response's first 8 hex chars, read as decimal, become serverResult, and chars 8
            // to 11 become onlineSn. Both go into the card-info request.
            RET = nfcOperator.sendApdu("805000020B0100000001355009076571");
            if(!isSWerror(RET)){
                errorMsg = "805000020B0100000001355009076571失败";
                return;
            }
            serverResult = RET.substring(0, 8);
            serverResult = Integer.parseInt(serverResult,16)+"";
            onlineSn = RET.substring(8, 12);
            
            //发送00A4040008A00000063201010500
            if(!isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))){
                errorMsg = "00A4040008A00000063201010500失败";
                return;
            }
            
            // A rejected second command does not fail the read; onlineStatus simply keeps "0000".
            // Otherwise it takes chars 8 to 11 of the response.
            RET = nfcOperator.sendApdu("805001020B01000000013550090765710f");
            if(!isSWerror(RET)){
                onlineStatus = "0000";
            }else {
            	onlineStatus = RET.substring(8,12);
			} 
            
            CardDataCommon.ValidDate = CardDataCpu.FID15_COMMON.substring(48, 56);
            LogUtil.d("CardDataCommon.ValidDate:"+CardDataCommon.ValidDate);
            CardDataCommon.cityCode = CardDataCpu.FID17_MANAGE_INFO.substring(12,16);
            CardDataCommon.aliasCode = CardDataCpu.FID15_COMMON.substring(21,40);
            CardDataCommon.expirationDate = CardDataCpu.FID15_COMMON.substring(48,56);
            // psgnCode is built exactly as in doCheckCardCup: the decimal value padded to 8
            // digits, prefixed with file 19 chars 5 to 7 and "50000".
            CardDataCommon.psgnCode = Integer.parseInt(CardDataCpu.FID19_MANAGE.substring(8,16),16)+"";
            String psgnTest = "00000000".substring(0,8-CardDataCommon.psgnCode.length())+CardDataCommon.psgnCode;
            CardDataCommon.psgnCode = CardDataCpu.FID19_MANAGE.substring(5,8)+"50000"+psgnTest;
            CardDataCommon.cardCheckCode = CardDataCpu.FID19_MANAGE.substring(16,24);
            // Here cardClass comes from the file 17 byte at chars 20 and 21, padded to three
            // digits, while doCheckCardCup and doOperateCardCup take it from file 19.
            int b = Integer.valueOf(CardDataCpu.FID17_MANAGE_INFO.substring(20,22),16);
            if(b>=100){
            	CardDataCommon.cardClass = String.valueOf(b);
            }else{
            	if(b>=10){
            		CardDataCommon.cardClass = "0"+String.valueOf(b);
            	}else{
            		CardDataCommon.cardClass = "00"+String.valueOf(b);
            	}
            }
            CardDataCommon.enableDate = CardDataCpu.FID15_COMMON.substring(40,48);
            CardDataCommon.attribution = CardDataCpu.FID17_MANAGE_INFO.substring(8,12);
            CardDataCommon.cardType = "5";
            successed = true;
        } catch (Exception e) {
        	errorMsg = "查询过程中发生异常: "+e.getMessage() + "("+e.toString()+")";
        }finally {
            // The channel is closed whether or not the read succeeded, so anything that sends to
            // the card afterwards depends on CardOperator opening it again.
            Config.endTime_Total = System.currentTimeMillis();
            LogUtil.i("NanJingCardReader","读卡全部运行时间："+(Config.endTime_Total-Config.startTime_Total)+"ms");
            nfcOperator.closeChannel();
            if(successed){
            	// The card-info request carries onlineSn, onlineStatus and serverResult. Its reply
            	// goes to cardInfoRequest, which gives the caller the final result.
            	CardDataCommon.initDatades = onlineSn+"|"+onlineStatus+"|"+serverResult;
    	        new HttpHelper(handlerCardInfo).doRequest(AppJsonUtil.getCardInfoReqInfo(9,CardDataCommon.initDatades));
            }else{
            	operatorCallback.onFail(-1, new Exception("读卡失败,请重新读卡"));
            }
        }
    }

	

	/**
	 * 解析返回信息得具体意思
	 * 
	 * @param rspData
	 */
	public void cardInfoRequest(String rspData) {
		// Maps the server's lossStatus to the callback: "0" is success, "1" is a blacklisted card
		// with code 0, "2" to "5" have their own codes, and any other value gives 6. There is no
		// try block, so a malformed reply or a missing business object throws out of the handler.
		RespInfo<CardStatusBusiRespInfo> respInfo = new Gson().fromJson(rspData, 
				new TypeToken<RespInfo<CardStatusBusiRespInfo>>(){}.getType());
		if(respInfo.getBusiness().getCardStatus()==null||respInfo.getBusiness().getLossStatus()==null){
			operatorCallback.onFail(-2, new Exception("卡状态为空！"));
			return;
		}
		CardDataCommon.cardStatus=respInfo.getBusiness().getCardStatus();
		CardDataCommon.lossStatus=respInfo.getBusiness().getLossStatus(); 
		if(CardDataCommon.lossStatus.equalsIgnoreCase("0")){	
			operatorCallback.onSuccess("获取余额成功！");
		}else if(CardDataCommon.lossStatus.equalsIgnoreCase("1")){
			if(CardDataCommon.CARD_TYPE==CardDataCommon.CPU)
				operatorCallback.onFail(0, new Exception("黑名单卡！"));
			else
				operatorCallback.onFail(0, new Exception("黑名单卡！"));
		}else if(CardDataCommon.lossStatus.equalsIgnoreCase("1")){
			operatorCallback.onFail(1, new Exception("卡丢失！"));
		}else if(CardDataCommon.lossStatus.equalsIgnoreCase("2")){
			operatorCallback.onFail(2, new Exception("卡换卡！"));
		}else if(CardDataCommon.lossStatus.equalsIgnoreCase("3")){
			operatorCallback.onFail(3, new Exception("卡转值！"));
		}else if(CardDataCommon.lossStatus.equalsIgnoreCase("4")){
			operatorCallback.onFail(4, new Exception("卡片升级！"));
		}else if(CardDataCommon.lossStatus.equalsIgnoreCase("5")){
			operatorCallback.onFail(5, new Exception("卡冻结！"));
		}else{
			operatorCallback.onFail(6, new Exception("未知卡状态！"));
		}
	}

	/**
	 * Stores the order fields and the amount, then loads the card: DESFire cards go through
	 * doReadCardDesfireRecharge, which re-reads and checks the card before cardRecharge, and CPU
	 * cards go straight to cardRecharge. The CPU path therefore needs an earlier read to have set
	 * psgnCode, expirationDate, cardClass and the other CardDataCommon fields it sends.
	 */
	@SuppressLint("SimpleDateFormat")
	public void recharge(String mTransType, String mOutAccCode, String mCardNo, String mAmount,
			String mPayOrderId, String mOrderNo, String mOrderType, NanJingCardCallback operatorCallback) {
		this.operatorCallback = operatorCallback;
		this.mPayOrderId = mPayOrderId;
		this.mCardNo = mCardNo;
		this.mOutAccCode = mOutAccCode;
		this.mOrderNo = mOrderNo;
		this.mOrderType = mOrderType;
		inputDataChange(mTransType);
		setCurrentDateTime();
		// mAmount must be a decimal integer, in cents by how later code formats it. Later code
		// reverses the byte pairs of the stored value, so it holds the amount as 8 hex chars,
		// lowest byte first. A non-numeric amount throws out of this method.
		CardDataCommon.rechargeValue = DataChange.nanJingInt2String8LSB(Integer.parseInt(mAmount));
		if(CardDataCommon.CARD_TYPE==CardDataCommon.DESFIRE)
			doReadCardDesfireRecharge();
		else
			cardRecharge();		
	}

	/**
	 * 保存交易类型
	 * @param mTransType
	 */
	private void inputDataChange(String mTransType) {
		this.mTransType = mTransType;
	}
	
	/**
	 * 
	 * @param mTransType  交易类型
	 * @param mInAccCode 	入账账号
	 * @param mAmount	取现金额
	 * @param mInAccType 	账号类型
	 * @param mOrderNo 	关联交易编号
	 * @param mCashWithDarwType
	 * @param bindCard
	 * @param operatorCallback 
	 */
	public void cashWithdraw(String mTransType, String mInAccCode, String mAmount,
			String mInAccType, String mOrderNo, String mCashWithDarwType, String bindCard, NanJingCardCallback operatorCallback) {
		// Starts a withdrawal. For DESFire it re-reads the card and posts the request from
		// getDesfireConsumeKey(1). For CPU it initializes the withdrawal on the card here and
		// posts request 7, whose reply drives cpuCheckMac1. The DESFire path sends
		// CardDataCommon.oldBalance and the sequence number, which only an earlier balance read
		// sets.
		this.operatorCallback = operatorCallback;
		this.mInAccCode = mInAccCode;
		this.mInAccType = mInAccType;
		this.mCashWithDarwNo = bindCard;
		this.mOrderNo = mOrderNo;
		// A null or empty type keeps the previous mCashWithDarwType, which starts as "0001".
		if(mCashWithDarwType != null && !mCashWithDarwType.isEmpty()) {
			this.mCashWithDarwType = mCashWithDarwType;
		}
		inputDataChange(mTransType);
		setCurrentDateTime();
		CardDataCommon.rechargeValue = DataChange.nanJingInt2String8LSB(Integer.parseInt(mAmount));
		if(CardDataCommon.CARD_TYPE==CardDataCommon.DESFIRE){
			getDesfireConsumeKey(1);
		} else{
			
			//转账：充值金额作为扣款金额
			String str_cashAmount_CPU = CardDataCommon.rechargeValue.substring(6, 8) +CardDataCommon.rechargeValue.substring(4, 6)+
					CardDataCommon.rechargeValue.substring(2, 4)+ CardDataCommon.rechargeValue.substring(0, 2);
			// Reverses the little-endian amount to big-endian hex and formats it in yuan. For
			// example, rechargeValue "E8030000" gives "000003E8" = 1000, which is "10.00".
			DecimalFormat df = new DecimalFormat("0.00");
			float f_eAmount = (float)Integer.parseInt(str_cashAmount_CPU, 16)/100;
			String str_eAmount = df.format(f_eAmount);
			
			//选应用		
			String tmpResult="";
		    ShowLog("开始选择CPU卡片");
			String cmd = "00A4040008A00000063201010500";
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))) {
				errorMsg = "00A4040008A00000063201010500失败";
				operatorCallback.onFail(-2, 
						new Exception("转账户选择卡片失败"));
				return;			
			}
			//取现初始化
			cmd="805003020B01"+str_cashAmount_CPU+CardDataCommon.deviceUnicode+"0f";
			// The length byte 0B counts 11 data bytes: "01", 4 amount bytes and deviceUnicode, so
			// deviceUnicode must be 12 hex chars for the command to line up. "0f" follows as the
			// expected response length.
			tmpResult=nfcOperator.sendApdu(cmd);
			LogUtil.d("tmpResult:"+tmpResult);
			if (!isSWerror(tmpResult)) {
				errorMsg = "取现初始化失败";
				operatorCallback.onFail(-2, 
						new Exception(errorMsg));
					return;
			}
			//交易前余额
			CardDataCommon.oldBalance = tmpResult.substring(0, 8);
			// The old balance arrives as 8 hex chars and is kept as a decimal string, which the
			// reversal request and the later balance checks use.
			CardDataCommon.oldBalance = (Integer.parseInt(CardDataCommon.oldBalance,16))+"";
			//交易后余额
			CardDataCommon.transAfterBalance = (Integer.parseInt(CardDataCommon.oldBalance,10)-Integer.parseInt(str_cashAmount_CPU,16))+"";
			// The balance after the transaction is left-padded to 8 digits by cutting "00000000"
			// at the value's length. For example, 5000 - 1000 = 4000 gives "00004000".
			CardDataCommon.transAfterBalance = ("00000000".substring(CardDataCommon.transAfterBalance.length())+CardDataCommon.transAfterBalance);
			//联机交易序号
			onlineTransNu=tmpResult.substring(8, 12) ;
			//伪随机数 
			rndNumber =  tmpResult.substring(22, 30);
    		// Twelve pipe-joined fields go to the server: old balance, online sequence, card
    		// random, amount in yuan, the tail of deviceUnicode from index 8, the full
    		// deviceUnicode, attribution, class, expiry, enable date, bound account and withdrawal
    		// type.
    		String mSensitiveData = CardDataCommon.oldBalance +"|"+ onlineTransNu  +"|"+ rndNumber +"|"+ str_eAmount +"|"+ CardDataCommon.deviceUnicode.substring(8) +"|"+
    				CardDataCommon.deviceUnicode +"|"+CardDataCommon.attribution +"|"+ CardDataCommon.cardClass +"|"+ CardDataCommon.expirationDate +"|"+ CardDataCommon.enableDate +"|"+ this.mCashWithDarwNo + "|" + this.mCashWithDarwType;

			ShowLog("敏感数据："+mSensitiveData);
			CardDataCommon.initDatades= mSensitiveData;
			// rechargeSeq is the caller's order number here. The later blend or reversal request
			// for this withdrawal sends the same value.
			CardDataCommon.rechargeSeq = this.mOrderNo;	
			
			// 获取CPU取现请求报文
			String cpuCashWithdrawApdu = AppJsonUtil.getCashWithdrawCpuReqInfo(7, CardDataCommon.rechargeSeq, currentDateTime,
					this.mInAccCode, CardDataCommon.initDatades,this.mInAccType);
			new HttpHelper(handlerCashWithdrawCpu).doRequest(cpuCashWithdrawApdu);
		}
	}
	
	/**
	 * Reads DESFire files 01, 05, 13, 14 and 15, derives the card fields and posts a card-check
	 * request (code 11). The reply may start desfireCardResume, which rewrites these same images,
	 * so they must stay as read until then.
	 */
	public void doCheckCardDesfire(){
		try{
			String cmd="905a00000301000000";
			String tmpResult="";
			if(!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))){
				operatorCallback.onFail(-2, 
						new Exception("读卡失败"));
				return ;
			}
			cmd="90BD0000070100000000000000";
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))||tmpResult.length()<10) {
				operatorCallback.onFail(-2, 
						new Exception("读卡失败"));
				return ;
			}
			// parseFile01_Value_Loading splits this image into the CardDataDesfire file 01 fields,
			// which the recharge code updates later.
			CardDataDesfire.FILE01_VALUE_LOADING = tmpResult.substring(0, tmpResult.length()-4);
			CardDataDesfire.parseFile01_Value_Loading();
			
			cmd="90BD0000070500000000000000";
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))||tmpResult.length()<10) {
				operatorCallback.onFail(-2, 
						new Exception("读卡失败"));
				return ;
			}
			CardDataDesfire.FILE05_BLACKLIST = tmpResult.substring(0, tmpResult.length()-4);
			
			cmd="90BD0000070d00000000000000";
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))||tmpResult.length()<10) {
				operatorCallback.onFail(-2, 
						new Exception("读卡失败"));
				return ;
			}
			CardDataDesfire.FILE13_HOLDER = tmpResult.substring(0, tmpResult.length()-4);
			
			cmd="90BD0000070E00000000000000";
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))||tmpResult.length()<10) {
				operatorCallback.onFail(-2, 
						new Exception("读卡失败"));
				return ;
			}
			CardDataDesfire.FILE14_SALE = tmpResult.substring(0, tmpResult.length()-4);
			
			cmd="90bd0000070f00000000000000";
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))||tmpResult.length()<10) {
				operatorCallback.onFail(-2, 
						new Exception("读卡失败"));
				return ;
			}
			CardDataDesfire.FILE15_ISSUER = tmpResult.substring(0, tmpResult.length()-4);
		 	// The card number is 12 chars, indexes 50 to 61 of the file 15 response; aliasCode is
		 	// the 16 chars at 46 to 61 of the stored image.
		 	cardNumber = tmpResult.substring(50, 62);
			CardDataCommon.CARD_cardNumber = cardNumber;
			
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(46, 62);
			CardDataCommon.cardType = "4";
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(4, 8);
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER.substring(9, 12);
			// Unlike the CPU form, the serial from chars 12 to 19 is appended as decimal without
			// padding. For example, issuer code "123" and "000000FF" give "12340000255".
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode+"40000"+Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20),16);
			
			String saleAttribution = CardDataDesfire.FILE14_SALE.substring(0, 8);
			CardDataDesfire.FILE14_SALE.substring(38, 40);
			String tmpIdentityType = CardDataDesfire.FILE13_HOLDER.substring(0, 2);
			String tmpIdentityContent = CardDataDesfire.FILE13_HOLDER.substring(2, 22);
			// The first 8 chars of file 01 are used as the validity date.
			CardDataCommon.ValidDate = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 8);
			CardDataDesfire.FILE05_BLACKLIST.substring(0, 2);
			// With check flag "00000001" only the validity date is sent, in the fifth field;
			// otherwise the fields are sale attribution, three-digit class, holder id type,
			// 20-char holder content and validity date, all followed by "0000".
			if (mCheckFlag.equalsIgnoreCase("00000001")) {	
				//黑名单
				CardDataCommon.initDatades="NULL|NULL|NULL|NULL|"+CardDataCommon.ValidDate+"|0000";
			}else{
				// The file 14 byte at chars 38 and 39 becomes a three-digit decimal, the same
				// padding the CPU paths use.
				int tmpData = Integer.valueOf(CardDataDesfire.FILE14_SALE.substring(38, 40), 16);
				if (tmpData >= 100) {
					CardDataCommon.cardClass = String.valueOf(tmpData);
				} else if (tmpData >= 10) {
					CardDataCommon.cardClass = "0" + String.valueOf(tmpData);
				} else {
					CardDataCommon.cardClass = "00" + String.valueOf(tmpData);
				}
				CardDataCommon.initDatades=saleAttribution+"|"+CardDataCommon.cardClass+"|"+tmpIdentityType+"|"+tmpIdentityContent+"|"+CardDataCommon.ValidDate+"|0000";
			}
			LogUtil.d("NanJingCardReader", "desfire,CardDataCommon.initDatades:"+CardDataCommon.initDatades);
			HttpHelper requestHelper = new HttpHelper(handlerInfoCheck);
			requestHelper.doRequest(AppJsonUtil.getCardInfoCheckReqInfo(11, CardDataCommon.initDatades));
		}catch(Exception e){
			errorMsg = "查询过程中发生异常: "+e.getMessage()+"("+e.toString()+")";
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
		}
	}
	
	/**
	 * Acts on the card-check reply. operationResult must be "10000" and resumeType must be
	 * present. Type "2" reports onSuccess("0") and type "0" reports onSuccess("1") without
	 * touching the card. Type "1" starts the repair for the detected card type, using
	 * sensitiveData with the reply's aliasCode and randomCode.
	 */
	public void cardInfoCheck(String rspData) {
		try{
			RespInfo<CardInfoCheckBusiRespInfo> respInfo = new Gson().fromJson(rspData, 
					new TypeToken<RespInfo<CardInfoCheckBusiRespInfo>>(){}.getType());
			CardInfoCheckBusiRespInfo business = respInfo.getBusiness();
			if(null == business.getOperationResult() || !business.getOperationResult().equalsIgnoreCase("10000")) {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(business.getOperationDes()));
				return;
			}
			String cardStatus = business.getResumeType();
			if(cardStatus == null) {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
				return;
			}
			if(cardStatus.equalsIgnoreCase("2")) {//无需修复
				operatorCallback.onSuccess("0");
				return;
			}
			if(cardStatus.equalsIgnoreCase("1")){//需要修复
				String sensitiveData = business.getSensitiveData();
				if(sensitiveData == null) {
					operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
					return;
				}

				// The card type set by polling decides which repair runs; the repair reuses the
				// file images read by the check that posted this request.
				if(CardDataCommon.CARD_TYPE==CardDataCommon.CPU)
					cpuCardResume(sensitiveData, business.getAliasCode(), business.getRandomCode());
				else
					desfireCardResume(sensitiveData, business.getAliasCode(), business.getRandomCode());
			} else if(cardStatus.equalsIgnoreCase("0")){
				operatorCallback.onSuccess("1");
				return;
			} else {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
			}
		}catch(Exception e){
			errorMsg = "查询过程中发生异常: "+e.getMessage()+"("+e.toString()+")";
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
		}
	}
	
	
	/**
	 * Runs sensitiveData through nanJingAesEnc, splits the result into five fields, patches the
	 * CPU file images for each usable field and starts the first write. The order is file 15, then
	 * 16, 17 and 19, and cpuInfoCheck continues the chain after each server reply.
	 */
	private void cpuCardResume(String strSensitiveData,String strAliasCode, String strRand){
		file15_ResumeFlag = false;
		file16_ResumeFlag = false;
		file17_ResumeFlag = false;
		file19_ResumeFlag = false;
		file15_resumeFlag_enableDate=false;
		file15_resumeFlag_validTerm=false;
		try {
			String strSensitiveDataNew = DataChange.nanJingAesEnc(strSensitiveData, strAliasCode, strRand);
			ShowLog("sensitiveData:" + strSensitiveDataNew);
			// split drops trailing empty strings, so a plain text ending in empty fields yields
			// fewer than five parts and is rejected as a bad reply.
			String[] strArrays = strSensitiveDataNew.split("\\|");
			if(strArrays.length != 5) {
				LogUtil.d("NanJingCardReader", "CPU卡修复，SensitiveData返回不是5个字符串，服务器返回有误");
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
				return;
			}
			String sensitiveFile19 = strArrays[0];
			String sensitiveFile151 = strArrays[1];
			String sensitiveFile152 = strArrays[2];
			String sensitiveFile16 = strArrays[3];
			String sensitiveFile17 = strArrays[4];
			// A field is used only when it is non-empty, not "NULL" and exactly the expected
			// length. Here the 3-digit decimal class goes into file 19 chars 78 and 79 as one hex
			// byte; for example, "016" becomes "10".
			if(!sensitiveFile19.isEmpty() && !sensitiveFile19.equalsIgnoreCase("NULL") &&
					sensitiveFile19.length() == 3){//修复 19
				file19_ResumeFlag = true;
				CardDataCpu.FID19_MANAGE = CardDataCpu.FID19_MANAGE.substring(0, 78) + intToHex(sensitiveFile19) + CardDataCpu.FID19_MANAGE.substring(80);
			}
			// The enable date replaces file 15 chars 40 to 47 and the valid term replaces chars 48
			// to 55. Both can be set, and both then go out in one file 15 image.
			if(!sensitiveFile151.isEmpty() && !sensitiveFile151.equalsIgnoreCase("NULL") && sensitiveFile151.length() == 8){//修复15启用时间
				file15_ResumeFlag = true;
				file15_resumeFlag_enableDate = true;
				//替换
				CardDataCpu.FID15_COMMON = CardDataCpu.FID15_COMMON.substring(0, 40) + sensitiveFile151 + CardDataCpu.FID15_COMMON.substring(48);
			}
			if(!sensitiveFile152.isEmpty() && !sensitiveFile152.equalsIgnoreCase("NULL") && sensitiveFile152.length() == 8){//修复15有效期
				file15_ResumeFlag = true;
				file15_resumeFlag_validTerm = true;
				//替换
				CardDataCpu.FID15_COMMON = CardDataCpu.FID15_COMMON.substring(0, 48) + sensitiveFile152 + CardDataCpu.FID15_COMMON.substring(56);
			}
			// The 64-char block replaces file 16 chars 44 to 107; the 4-char field replaces file
			// 17 chars 8 to 11.
			if(!sensitiveFile16.isEmpty() && !sensitiveFile16.equalsIgnoreCase("NULL") && sensitiveFile16.length() == 64){//修复16文件
				file16_ResumeFlag = true;
				//拼接
				CardDataCpu.FID16_BASIC_INFO = CardDataCpu.FID16_BASIC_INFO.substring(0, 44) + sensitiveFile16 + CardDataCpu.FID16_BASIC_INFO.substring(108);
			}
			if(!sensitiveFile17.isEmpty() && !sensitiveFile17.equalsIgnoreCase("NULL") && sensitiveFile17.length() == 4){//修复17文件
				file17_ResumeFlag = true;
				CardDataCpu.FID17_MANAGE_INFO = CardDataCpu.FID17_MANAGE_INFO.substring(0, 8) + sensitiveFile17 + CardDataCpu.FID17_MANAGE_INFO.substring(12);
			}			
			
			// Only the first pending file is written now. Its length byte 20 is 32 bytes: 28 bytes
			// of image, which is 56 hex chars, plus the 4-byte MAC the reply handler appends.
			if(file15_ResumeFlag) {
				file_Resume_Num = 15;
				updateBinApdu = "04D6950020" + CardDataCpu.FID15_COMMON.substring(0, 56);
				// When both file 15 fields are pending, the enable-date control value goes first
				// and its flag is cleared. The valid-term flag stays set for cpuInfoCheck. The key
				// code sent is the enable-date one in both cases.
				String cmdData=EnumResumeFile.ENABLE_DATE_FLAG.getValue();
				if(file15_resumeFlag_enableDate){
					file15_resumeFlag_enableDate=false;
				}else if(file15_resumeFlag_validTerm){
					file15_resumeFlag_validTerm=false;
					cmdData=EnumResumeFile.VALID_TERM_FLAG.getValue();
				}
				cpu_file_Resume(updateBinApdu, cmdData, EnumResumeFile.ENABLE_DATE_FLAG.getCode(), true);
			} else if(file16_ResumeFlag) {
				file_Resume_Num = 16;
				// Length byte 3B is 59 bytes: 55 bytes of file 16, which is 110 hex chars, plus
				// the 4-byte MAC.
				updateBinApdu = "04D696003B" + CardDataCpu.FID16_BASIC_INFO.substring(0, 110);
				
				cpu_file_Resume(updateBinApdu, EnumResumeFile.SOCIAL_FLAG.getValue(), EnumResumeFile.SOCIAL_FLAG.getCode(), true);
			} else if(file17_ResumeFlag) {
				file_Resume_Num = 17;
				// Length byte 0E is 14 bytes: 10 bytes of file 17, which is 20 hex chars, plus the
				// MAC.
				updateBinApdu = "04D697000E" + CardDataCpu.FID17_MANAGE_INFO.substring(0, 20);
				cpu_file_Resume(updateBinApdu, EnumResumeFile.ATTRIBUTION_FLAG.getValue(), EnumResumeFile.ATTRIBUTION_FLAG.getCode(), true);
			} else if(file19_ResumeFlag) {
				file_Resume_Num = 19;
				// Length byte 2E is 46 bytes: 42 bytes of file 19, which is 84 hex chars, plus the
				// MAC.
				updateBinApdu = "04D699002E" +CardDataCpu.FID19_MANAGE.substring(0, 84);
				cpu_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode(), true);
			} else {//无需修复
				file_Resume_Num = 0;
				operatorCallback.onSuccess("0");
				return;
			}			
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
		}
	}

    //资源挂起标志

    //CPU卡居民有效期修复标志
    //CPU卡信息修复update binary指令

    //多文件挂起时，用于标记当前挂起的是哪个文件

    //15:业务信息；16:基本信息；17:管理信息（属地）；19:管理信息（卡类别）
    //CPU卡文件修复挑战随机数


    //文件01是否需要修复
    //文件05是否需要修复
    //Desfire普通钱包文件13
    //Desfire普通钱包文件14
    //Desfire普通钱包文件app3
    //Desfire卡恢复 desfire_file_resume方法标志

    //CPU普通钱包挂失资源挂起时的文件分地区、有效期
    private void cpu_file_Resume(String updateBinApdu1, String fileCtrlValue, String fileKey, boolean cpu_resume_write) {
        // Asks the server (code 13) for a MAC over the key code, control value and update command,
        // tied to a fresh card challenge. With cpu_resume_write false no challenge is requested
        // and the earlier resume_challenge goes out again; the stored flag also tells cpuInfoCheck
        // to skip the write for that reply.
        this.cpu_resume_write = cpu_resume_write;
        if (cpu_resume_write) {
            resume_challenge = null;
            String str_remote_challenge = nfcOperator.sendApdu("0084000004");
            if (!isSWerror(str_remote_challenge)) {
                operatorCallback.onFail(-2, new Exception("get cheallenge 失败！" + str_remote_challenge));
                return;
            }
            // The first 8 hex chars are the 4-byte challenge; the trailing status word is dropped.
            resume_challenge = str_remote_challenge.substring(0, 8);
        }

        HttpHelper httpRequest = new HttpHelper(handlerCpuCheck);
        // Request body: key code, control value and the full update command without its MAC,
        // joined by "|".
        String sensitive1 = fileKey + "|" + fileCtrlValue + "|" + updateBinApdu1;
        Log.w("修复请求", sensitive1);
        String request = AppJsonUtil.getWriteMacReqInfo(13, resume_challenge, sensitive1);
        httpRequest.doRequest(request);
    }

    /**
     * Handles the write-MAC reply. It takes the first 8 chars of the plain text as the MAC, sends
     * updateBinApdu with the MAC when writing is on, and then chains the next pending CPU file:
     * after 15 come 16, 17 and 19, after 16 come 17 and 19, and after 17 comes 19. A rejected
     * write stops the chain with onFail(-2).
     */
    @SuppressWarnings("unchecked")
    public void cpuInfoCheck(String sresponse) {
        try {
            Gson gson = new Gson();
            RespInfo<GetWriteMacBusiRespInfo> home = gson.fromJson(sresponse, new TypeToken<RespInfo<GetWriteMacBusiRespInfo>>() {
            }.getType());
            GetWriteMacBusiRespInfo busiRespInfo = home.getBusiness();
            if (busiRespInfo.getOperationResult() == null || !busiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(busiRespInfo.getOperationDes()));
                return;
            }

            //结果解析
            String sensitiveData = busiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
                return;
            }
            String plainData = DataChange.nanJingAesEnc(sensitiveData, busiRespInfo.getAliasCode(), busiRespInfo.getRandomCode());
            ShowLog("sensitiveData:" + plainData);
            // Only the first 8 chars, one 4-byte MAC, are used; a plain text shorter than 8 throws
            // into the catch.
            plainData = plainData.substring(0, 8);
            if (cpu_resume_write) {
                // updateBinApdu must still be the command this MAC was made for; the chain below
                // replaces it only after the write.
                String str_remote_challenge = nfcOperator.sendApdu(updateBinApdu + plainData);
                if (!isSWerror(str_remote_challenge)) {
                    Log.e("更新失败", str_remote_challenge);
                    operatorCallback.onFail(-2, new Exception("cpu card update data 失败！"));
                    return;
                }
            }
            //资源挂起及修复
            if (file_Resume_Num == 15) {
                //修复非共用的业务信息字段
                //居民有效期修复
                if (file15_resumeFlag_validTerm) {
                    // The valid-term request passes false, so it reuses the earlier challenge and
                    // its reply skips the card write. file_Resume_Num stays 15, so that reply
                    // moves on to 16, 17 or 19.
                    file15_resumeFlag_validTerm = false;
                    updateBinApdu = "04D6950020" + CardDataCpu.FID15_COMMON.substring(0, 56);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode(), false);
                } else if (file16_ResumeFlag) {
                    //存在16字段
                    file_Resume_Num = 16;
                    updateBinApdu = "04D696003B" + CardDataCpu.FID16_BASIC_INFO.substring(0, 110);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.SOCIAL_FLAG.getValue(), EnumResumeFile.SOCIAL_FLAG.getCode(), true);
                } else if (file17_ResumeFlag) {
                    //存在17字段
                    file_Resume_Num = 17;
                    updateBinApdu = "04D697000E" + CardDataCpu.FID17_MANAGE_INFO.substring(0, 20);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.ATTRIBUTION_FLAG.getValue(), EnumResumeFile.ATTRIBUTION_FLAG.getCode(), true);
                } else if (file19_ResumeFlag) {
                    //存在19字段
                    file_Resume_Num = 19;
                    updateBinApdu = "04D699002E" + CardDataCpu.FID19_MANAGE.substring(0, 84);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode(), true);
                }
            } else if (file_Resume_Num == 16) {
                // The next file is picked in fixed order: after 16 the chain goes to 17 if
                // pending, else 19. Files already written are not revisited.
                if (file17_ResumeFlag) {
                    //存在17字段
                    file_Resume_Num = 17;
                    updateBinApdu = "04D697000E" + CardDataCpu.FID17_MANAGE_INFO.substring(0, 20);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.ATTRIBUTION_FLAG.getValue(), EnumResumeFile.ATTRIBUTION_FLAG.getCode(), true);
                } else if (file19_ResumeFlag) {
                    //存在19字段
                    file_Resume_Num = 19;
                    updateBinApdu = "04D699002E" + CardDataCpu.FID19_MANAGE.substring(0, 84);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode(), true);
                }
            } else if (file_Resume_Num == 17) {
                if (file19_ResumeFlag) {
                    //存在19字段
                    file_Resume_Num = 19;
                    updateBinApdu = "04D699002E" + CardDataCpu.FID19_MANAGE.substring(0, 84);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode(), true);
                }
            } else
                file_Resume_Num = 0;


            // onSuccess("1") is reached on every reply that gets past the write, including when a
            // follow-up request has just been posted.
            operatorCallback.onSuccess("1");
        } catch (Exception ex) {
            errorMsg = "查询过程中发生异常: " + ex.getMessage() + "(" + ex.toString() + ")";
            operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
        }
    }

    /********************** Desfire普通钱包修复流程  Start  *********************************/
    /* 目前主要修复1、13、14文件的挂起信息*/
    private void desfireCardResume(final String sensitiveData, String aliasCode, String randomCode) {

        //文件标志
        file01_ResumeFlag = false;
        // Resets the DESFire repair flags and runs sensitiveData through nanJingAesEnc. The plain
        // text must split into exactly five fields: class, enable date, holder data and valid
        // date, with the fifth not read. Each usable field patches its file image, and
        // desfireCardResume_RechargeKey then starts the key requests.
        file05_ResumeFlag = false;
        file13_ResumeFlag = false;
        file14_ResumeFlag = false;
        file02_App3_ResumeFlag = false;

        file14_ResumeFlag_enableDate = false;
        file14_ResumeFlag_cardClass = false;
        desfire_resume_write = false;

        try {
            //业务信息结果解析
            String busiInfo_plainData = DataChange.nanJingAesEnc(sensitiveData, aliasCode, randomCode);
            ShowLog("sensitiveData:" + busiInfo_plainData);

            // split drops trailing empty strings, so a plain text ending in "|" does not give five
            // parts and is rejected.
            String[] busiInfo_plainData_split = busiInfo_plainData.split("\\|");
            LogUtil.d("NanJingCardReader", "长度：" + busiInfo_plainData_split.length);

            String card_Class = "";
            String card_enableDate = "";
            String card_holderinfo = "";
            String card_validDate = "";

            if (busiInfo_plainData_split.length != 5) {
                LogUtil.d("NanJingCardReader", "Desfire卡修复，SensitiveData返回不足7个字符，服务器返回有误!：长度：" + busiInfo_plainData_split.length);
                operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
                return;
            } else {
                card_Class = busiInfo_plainData_split[0];
                card_enableDate = busiInfo_plainData_split[1];
                card_holderinfo = busiInfo_plainData_split[2];
                // The valid date is written straight into CardDataCommon.ValidDate before it is
                // checked, so a "NULL" or short value replaces the date read from the card even
                // though no file 01 repair follows.
                CardDataCommon.ValidDate = busiInfo_plainData_split[3];
            }

            //资源挂起及修复
            if (card_enableDate.isEmpty() || card_enableDate.equalsIgnoreCase("NULL") || (card_enableDate.length() != 8)) {
                //不存在启用日期
            } else {
                file14_ResumeFlag = true;
                file14_ResumeFlag_enableDate = true;
                // An 8-char enable date replaces file 14 chars 0 to 7; the class, converted to one
                // hex byte, replaces chars 38 and 39.
                CardDataDesfire.FILE14_SALE = card_enableDate + CardDataDesfire.FILE14_SALE.substring(8);
            }

            if (card_Class.isEmpty() || card_Class.equalsIgnoreCase("NULL") || (card_Class.length() != 3)) {
                //不存在发卡类别
            } else {
                file14_ResumeFlag = true;
                file14_ResumeFlag_cardClass = true;

                String hexClass = intToHex(card_Class);
                CardDataDesfire.FILE14_SALE = CardDataDesfire.FILE14_SALE.substring(0, 38) + hexClass + CardDataDesfire.FILE14_SALE.substring(40);
            }

            if (card_holderinfo.isEmpty() || card_holderinfo.equalsIgnoreCase("NULL") || (card_holderinfo.length() != 20)) {
                //不存在持卡人身份证号
            } else {
                file13_ResumeFlag = true;
                // The 20-char holder data replaces file 13 chars 2 to 21, keeping the leading id
                // type byte.
                CardDataDesfire.FILE13_HOLDER = CardDataDesfire.FILE13_HOLDER.substring(0, 2) + card_holderinfo + CardDataDesfire.FILE13_HOLDER.substring(22);
            }

            if (CardDataCommon.ValidDate.isEmpty() || CardDataCommon.ValidDate.equalsIgnoreCase("NULL") || (CardDataCommon.ValidDate.length() != 8)) {
                //不存在居民有效期
            } else {
                file01_ResumeFlag = true;
                // An 8-char valid date replaces the first 8 chars of file 01, the same place the
                // reads take the validity date from.
                CardDataDesfire.FILE01_VALUE_LOADING = CardDataCommon.ValidDate + CardDataDesfire.FILE01_VALUE_LOADING.substring(8);
            }

            desfireCardResume_RechargeKey();
            return;

        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
        }
    }

    /**
     * Converts a decimal string to the uppercase hex of one byte, always 2 characters. For
     * example, 5 gives "05", 0 gives "00", and 300 keeps its low byte, "2C".
     */
    private static String intToHex(String intStr) {
        int iNum = Integer.valueOf(intStr) & 0xFF;
        StringBuffer s = new StringBuffer();
        char[] ch = new char[]{'0', '1', '2', '3',
                '4', '5', '6', '7',
                '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        // Digits are produced lowest first and reversed afterwards. Zero gives an empty buffer,
        // which the padding loop turns into "00".
        while (iNum != 0) {
            s = s.append(ch[iNum % 16]);
            iNum = iNum / 16;
        }
        String hexStr = s.reverse().toString();
        while (hexStr.length() < 2) {
            hexStr = "0" + hexStr;
        }
        return hexStr;
    }

    /**
     * Starts the first DESFire key request in the order file 01, 13, 14, or reports onSuccess("1")
     * when no flag is set. It is also reached from desfireInfoCheckConsumeKey after the blacklist
     * rewrite.
     */
    @SuppressWarnings("unchecked")
    private void desfireCardResume_RechargeKey() {

        //判断是否需要资源挂起
        if (!file01_ResumeFlag && !file13_ResumeFlag && !file14_ResumeFlag) {
            operatorCallback.onSuccess("1");//如果都没挂起，直接退出
        } else if (file01_ResumeFlag) {
            desfire_file_resume(1, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode());
        } else if (file13_ResumeFlag) {
            desfire_file_resume(13, EnumResumeFile.SOCIAL_FLAG.getValue(), EnumResumeFile.SOCIAL_FLAG.getCode());
        } else if (file14_ResumeFlag) {
            file_Resume_Num = 14;
            // When both file 14 flags are set, the card class goes first; it clears its own flag
            // inside desfire_file_resume, and the reply handler then asks for the enable date.
            if (file14_ResumeFlag_cardClass) {
                desfire_file_resume(14, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
            } else if (file14_ResumeFlag_enableDate) {
                desfire_file_resume(14, EnumResumeFile.ENABLE_DATE_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
            }
        } else {
            file_Resume_Num = 0;
            operatorCallback.onSuccess("0");//如果都没挂起，直接退出
            return;
        }

    }

    /**
     * Posts a key request (code 10) for one file. Before the first write it sends Authenticate1
     * and keeps its 16-char card random. The request carries CARD_UID, file 15 chars 22 to 29, and
     * the decimal of file 15 chars 12 to 19. The reply goes to desfireInfoCheckRechargeKey.
     */
    private void desfire_file_resume(int file_Resume_Num1, String fileCtrlValue, String fileKey) {

        if (!desfire_resume_write) {
            //资源挂起及修复
            resumeERndB = null;
            String str_remote_challenge = nfcOperator.sendApdu("900A0000010200");
            if (!isSWerror(str_remote_challenge)) {
                operatorCallback.onFail(-2, new Exception("Authenticate1失败！"));
                return;
            }
            // Only the first 16 hex chars, 8 bytes, are kept; the status word is dropped.
            resumeERndB = str_remote_challenge.substring(0, 16);
        }

        String key_segi = CardDataDesfire.FILE15_ISSUER.substring(22, 30);
        String issueDomain_int = String.valueOf(Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16));

        file_Resume_Num = file_Resume_Num1;

        HttpHelper httpRequest = new HttpHelper(handlerDesfireInfoCheckRechargeKey);
        String request = AppJsonUtil.getKeyApplyReqInfo(10, CardDataCommon.CARD_UID, key_segi, resumeERndB,
                issueDomain_int, fileKey, fileCtrlValue);
        // For file 14 the field being requested has its flag cleared before the request goes out,
        // so the reply handler's check of the two flags picks the other field next. The test
        // depends on CARD_CLASS_FLAG's value being the string "cardClass".
        if (file_Resume_Num1 == 14) {
            if ("cardClass".equals(fileCtrlValue))
                file14_ResumeFlag_cardClass = false;
            else
                file14_ResumeFlag_enableDate = false;
        }
        httpRequest.doRequest(request);
    }


    /**
     * Handles a DESFire key reply. The plain text holds a 32-char authentication response at 0 to
     * 31 and a key at 33 to 64. On the first reply it finishes authentication, writes every
     * pending file with a fresh check code and commits. Every reply then chains the next key
     * request by file_Resume_Num.
     */
    @SuppressWarnings("unchecked")
    public void desfireInfoCheckRechargeKey(String sresponse) {
        try {
            Gson gson = new Gson();
            RespInfo<KeyApplyBusiRespInfo> home = gson.fromJson(sresponse, new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
            }.getType());
            KeyApplyBusiRespInfo busiRespInfo = home.getBusiness();
            if (busiRespInfo.getOperationResult() == null || !busiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(busiRespInfo.getOperationDes()));
                return;
            }

            //结果解析
            String sensitiveData = busiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
                return;
            }

            String plainData = DataChange.nanJingAesEnc(sensitiveData, busiRespInfo.getAliasCode(), busiRespInfo.getRandomCode());
            ShowLog("sensitiveData length:" + plainData.length());

            String authenticate2 = plainData.substring(0, 32);
            // The key is extended to 48 hex chars, 24 bytes: its 16 bytes followed by its own
            // first 8 bytes. This form only has its length logged here.
            String desfireRechargeKeytemp = plainData.substring(33, 65) + plainData.substring(33, 49);

            // Writes happen once, on the first reply; later replies in the same chain only post
            // further requests.
            if (!desfire_resume_write) {
                desfire_resume_write = true;
                //完成鉴权
                String str_remote_challenge = nfcOperator.sendApdu("90AF000010" + authenticate2 + "00");
                if (!isSWerror(str_remote_challenge)) {
                    operatorCallback.onFail(-2, new Exception("Authenticate2失败！"));
                    return;
                }

                /********************** 修复字段 Start *********************************/
                if (file01_ResumeFlag) {
                    // The length byte 31 is 49 bytes: file number, 3 offset bytes, 3 length bytes
                    // and 0x2A = 42 data bytes. 42 bytes is 84 hex chars, the first 82 of the
                    // image plus a 2-char check code recomputed after the patch.
                    CardDataDesfire.FILE01_VALUE_LOADING = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 82) + DataChange.getCheckCode(CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 82));
                    str_remote_challenge = nfcOperator.sendApdu("903D000031010000002A0000" + CardDataDesfire.FILE01_VALUE_LOADING + "00");
                    Log.w("修复字段", "01:" + str_remote_challenge);
                    if (!isSWerror(str_remote_challenge)) {
                        operatorCallback.onFail(-2, new Exception("修复file01写卡失败！"));
                        return;
                    }
                }

                if (file13_ResumeFlag) {
                    // Length 17 is 23 bytes: 7 header bytes plus 16 data bytes, the first 32 hex
                    // chars of the holder image. No check code is added to this file.
                    str_remote_challenge = nfcOperator.sendApdu("903D0000170D000000100000" + CardDataDesfire.FILE13_HOLDER.substring(0, 32) + "00");
                    Log.w("修复字段", "13:" + str_remote_challenge);
                    if (!isSWerror(str_remote_challenge)) {
                        operatorCallback.onFail(-2, new Exception("修复file13写卡失败！"));
                        return;
                    }
                }

                if (file14_ResumeFlag) {
                    // Length 1F is 31 bytes: 7 header bytes plus 24 data bytes, 46 hex chars of
                    // the sale image plus a 2-char check code.
                    CardDataDesfire.FILE14_SALE = CardDataDesfire.FILE14_SALE.substring(0, 46) + DataChange.getCheckCode(CardDataDesfire.FILE14_SALE.substring(0, 46));
                    str_remote_challenge = nfcOperator.sendApdu("903D00001F0E000000180000" + CardDataDesfire.FILE14_SALE + "00");
                    Log.w("修复字段", "14:" + str_remote_challenge);
                    if (!isSWerror(str_remote_challenge)) {
                        operatorCallback.onFail(-2, new Exception("修复file14写卡失败！"));
                        return;
                    }
                }
                ShowLog("desfireRechargeKeytemp length:" + desfireRechargeKeytemp.length());
                //提交写补丁
                str_remote_challenge = nfcOperator.sendApdu("90C7000000");
                // The writes take effect only after this commit; a rejected commit is reported and
                // the chain stops.
                if (!isSWerror(str_remote_challenge)) {
                    operatorCallback.onFail(-2, new Exception("修复写卡提交失败！"));
                    return;
                }
            }
            /********************** 修复字段 End *********************************/

            //资源挂起修复
            if (file_Resume_Num == 1) {
                //存在13字段
                if (file13_ResumeFlag) {
                    // After file 01 the chain goes to 13, then to 14 with class before enable
                    // date. Each follow-up reply comes back here with desfire_resume_write set, so
                    // only this chaining part runs.
                    desfire_file_resume(13, EnumResumeFile.SOCIAL_FLAG.getValue(), EnumResumeFile.SOCIAL_FLAG.getCode());
                } else if (file14_ResumeFlag) {
                    //存在14字段
                    if (file14_ResumeFlag_cardClass) {
                        desfire_file_resume(14, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                    } else if (file14_ResumeFlag_enableDate) {
                        desfire_file_resume(14, EnumResumeFile.ENABLE_DATE_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
                    }
                }
            } else if (file_Resume_Num == 13) {
                if (file14_ResumeFlag) {
                    //存在14字段
                    if (file14_ResumeFlag_cardClass) {
                        desfire_file_resume(14, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                    } else if (file14_ResumeFlag_enableDate) {
                        desfire_file_resume(14, EnumResumeFile.ENABLE_DATE_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
                    }
                }
            } else if (file_Resume_Num == 14) {
                if (file14_ResumeFlag_cardClass) {
                    desfire_file_resume(14, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                } else if (file14_ResumeFlag_enableDate) {
                    desfire_file_resume(14, EnumResumeFile.ENABLE_DATE_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
                }
            } else
                file_Resume_Num = 0;

            // onSuccess("1") is reached on every reply that gets past the write step, including
            // those that just posted a follow-up request.
            operatorCallback.onSuccess("1");

        } catch (Exception ex) {
            errorMsg = "查询过程中发生异常: " + ex.getMessage() + "(" + ex.toString() + ")";
            operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
        }

    }

    /********************** Desfire普通钱包修复流程  End  *********************************/



    public void desfireInfoCheckConsumeKey(String strResponse) {
        // Handles a consume-key reply: sends Authenticate2 with the first 32 chars of the plain
        // text, rewrites the blacklist file with a fresh check code, commits, and then starts the
        // DESFire repair chain from its flags.
        try {

            RespInfo<KeyApplyBusiRespInfo> resp = null;
            Gson gson = new Gson();
            resp = gson.fromJson(strResponse,
                    new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
                    }.getType());

            KeyApplyBusiRespInfo busiresp = resp.getBusiness();
            if (busiresp.getOperationResult() != null
                    && busiresp.getOperationResult().equalsIgnoreCase("10000")) {
                String sensitiveData = busiresp.getSensitiveData();

                if (sensitiveData == null) {
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
                    return;
                }

                String desData = DataChange.nanJingAesEnc(sensitiveData, busiresp.getAliasCode(), busiresp.getRandomCode());
                ShowLog("sensitiveData length:" + desData.length());
                //消费IC密钥
                String desfireConsumeKey = desData.substring(0, 32);
                //充值IC密钥
                String desfireRechargeKey = desData.substring(33, 65) + desData.substring(33, 49);
                //写黑名单应用和修复卡片应用认证
                String command = "90AF000010" + desfireConsumeKey + "00";
                //获取消费认证,判断是否正确
                String cardRespone = nfcOperator.sendApdu(command);
                if (!isSWerror(cardRespone)) {
                    operatorCallback.onFail(-2, new Exception("Authenticate2失败！"));
                    return;
                }

                ShowLog("desfireConsumeKeytemp length:" + desfireRechargeKey.length());

                //黑名单文件校验位更新
                String check = DataChange.getCheckCode(CardDataDesfire.FILE05_BLACKLIST.substring(0, 42));
                // Length 1D is 29 bytes: 7 header bytes plus 0x16 = 22 data bytes, 44 hex chars,
                // which is 42 chars of blacklist image plus a 2-char check code.
                CardDataDesfire.FILE05_BLACKLIST = CardDataDesfire.FILE05_BLACKLIST.substring(0, 42) + check;
                command = "903D00001D05000000160000" + CardDataDesfire.FILE05_BLACKLIST + "00";
                cardRespone = nfcOperator.sendApdu(command);
                if (!isSWerror(cardRespone)) {
                    operatorCallback.onFail(-2, new Exception("黑名单修复写卡失败！"));
                    return;
                }
                command = "90C7000000";
                cardRespone = nfcOperator.sendApdu(command);
                if (!isSWerror(cardRespone)) {
                    operatorCallback.onFail(-2, new Exception("黑名单修复写卡提交失败！"));
                    return;
                }
                //利用消费认证获取充值认证
                desfireCardResume_RechargeKey();

            } else {
                operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(busiresp.getOperationDes()));
                return;
            }
        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
        }
    }

    //读取desfire卡片基本信息并申请密钥，geFlag为1时申请提现
    public void getDesfireConsumeKey(final int geFlag) {
        // Reads DESFire files 01, 05, 13, 14 and 15 and the record file, derives the card fields,
        // sends Authenticate1 and posts either a withdrawal request (geFlag 1, code 8) or a
        // consume-key request (geFlag 0, code 6). Every rejected read reports "读卡失败" with code -2.
        try {
            ShowLog("开始读取desfire卡片基本信息");
            /**选择应用**/
            String command = "905a00000301000000";
            String cardRespone = nfcOperator.sendApdu(command);
            //判断返回状态码
            if (!isSWerror(cardRespone)) {
                errorMsg = "选择应用失败";
                operatorCallback.onFail(-2, new Exception("读卡失败"));
                return;
            }

            //读取充值文件
            command = "90BD0000070100000000000000";
            cardRespone = nfcOperator.sendApdu(command);

            if (!isSWerror(cardRespone) || cardRespone.length() < 10) {
                errorMsg = "读取充值文件失败";
                operatorCallback.onFail(-2, new Exception("读卡失败"));
                return;
            }
            CardDataDesfire.FILE01_VALUE_LOADING = cardRespone
                    .substring(0, cardRespone.length() - 4);
            CardDataDesfire.parseFile01_Value_Loading();
            // The first 8 chars of file 01 are used as the validity date and as the expiration
            // date further down.
            CardDataCommon.ValidDate = cardRespone.substring(0, 8);
            LogUtil.d("CardDataCommon.ValidDate:" + CardDataCommon.ValidDate);


            //黑名单读取
            command = "90BD0000070500000000000000";
            cardRespone = nfcOperator.sendApdu(command);
            if (!isSWerror(cardRespone) || cardRespone.length() < 10) {
                errorMsg = "读取黑名单文件失败";
                operatorCallback.onFail(-2, new Exception("读卡失败"));
                return;
            }
            CardDataDesfire.FILE05_BLACKLIST = cardRespone.substring(0,
                    cardRespone.length() - 4);

            //持卡人信息文件
            command = "90BD0000070d00000000000000";
            cardRespone = nfcOperator.sendApdu(command);
            if (!isSWerror(cardRespone) || cardRespone.length() < 10) {
                errorMsg = "读取售卡信息文件失败";
                operatorCallback.onFail(-2, new Exception("读卡失败"));
                return;
            }
            CardDataDesfire.FILE13_HOLDER = cardRespone.substring(0,
                    cardRespone.length() - 4);

            //售卡信息文件
            command = "90BD0000070E00000000000000";
            cardRespone = nfcOperator.sendApdu(command);
            if (!isSWerror(cardRespone) || cardRespone.length() < 10) {
                errorMsg = "读取售卡信息文件失败";
                operatorCallback.onFail(-2, new Exception("读卡失败"));
                return;
            }
            CardDataDesfire.FILE14_SALE = cardRespone.substring(0,
                    cardRespone.length() - 4);


            //发卡文件
            command = "90bd0000070f00000000000000";
            cardRespone = nfcOperator.sendApdu(command);
            if (!isSWerror(cardRespone) || cardRespone.length() < 10) {
                errorMsg = "读取卡号失败";
                operatorCallback.onFail(-2, new Exception("读卡失败"));
                return;
            }
            CardDataDesfire.FILE15_ISSUER = cardRespone.substring(0,
                    cardRespone.length() - 4);
            // The card number is hex characters 50..61 of the issuer file response; a response
            // shorter than 62 characters throws and ends the read with the catch's onFail.
            cardNumber = cardRespone.substring(50, 62);

            CardDataCommon.CARD_cardNumber = cardNumber;// 卡号
            ShowLog("cardNumber" + cardNumber);


            //取交易记录

            command = "90bb0000070400000000000000";
            // Record data can span several frames: while a response ends in 91AF the data part is
            // kept and 90AF000000 fetches the next frame. Any other status ends the loop, and its
            // data is kept only for the other accepted status words.
            cardRespone = nfcOperator.sendApdu(command);
            boolean flag = true;
            StringBuilder theRecordsBuilders = new StringBuilder();

            do {
                if (cardRespone.endsWith("9000")
                        || cardRespone.endsWith("9100")
                        || cardRespone.endsWith("91AF")) {
                    theRecordsBuilders.append(cardRespone.substring(0,
                            cardRespone.length() - 4));
                }
                if (cardRespone.endsWith("91AF")) {
                    command = "90AF000000";
                    cardRespone = nfcOperator.sendApdu(command);
                } else {
                    flag = false;
                }
            } while (flag);

            transactionsArrayList = new ArrayList<NJTransactionDetail>();
            String theRecords = theRecordsBuilders.toString();
            CardDataDesfire.FILE04_RECORDS = theRecords;
            ShowLog("data2" + theRecords);

            int begin = 0;
            // Each record is 32 hex chars, 16 bytes; a trailing fragment shorter than that is
            // ignored.
            while ((begin + 32) <= theRecords.length()) {
                transactionsArrayList.add(0, new NJTransactionDetail(theRecords.substring(
                        begin, begin + 32)));
                begin += 32;
            }

            //南京十六进制交易记录
            int beginnew = 0;
            List<RecordInfo> records = new ArrayList<RecordInfo>();
            records.removeAll(records);
            // Record fields as parsed here: time as 8 hex chars of seconds at 12 to 19, type at 20
            // and 21, and amount at 22 to 27 as 3 bytes, lowest first.
            while ((beginnew + 32) <= theRecords.length()) {
                String strFile04 = theRecords.substring(beginnew, beginnew + 32);
                RecordInfo info = new RecordInfo();
                String type = strFile04.substring(20, 22);
                info.setRecordsType(type);
                String timestr = strFile04.substring(12, 20);
                Long t1 = 28800L;
                // 28800 seconds is taken off the time for every type except "0b", "11" and "00".
                // The result times 1000 is formatted in the device's default time zone.
                if (type.equals("0b") || type.equals("11") || type.equals("00")) {
                    t1 = 0L;
                }
                Long lTime = (Long.valueOf(timestr, 16) - t1) * 1000;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                info.setRecordsTime(sdf.format(Long.parseLong(lTime + "")));

                //每条记录的交易的金额
                String stringValueOfRecords = strFile04.substring(24, 26) + strFile04.substring(22, 24);
                // The three amount bytes are reversed and read as cents. For example, "E80300"
                // gives "0003E8" = 1000, shown as "10.00".
                long valueOfRecords = Integer.parseInt(strFile04.substring(26, 28) + stringValueOfRecords, 16);
                info.setRecordsValue((valueOfRecords / 100) + "." + ((valueOfRecords % 100) / 10) + (valueOfRecords % 100) % 10);
                records.add(info);
                beginnew += 32;
            }
            mRecordsInfo.setRecordsInfos(records);

            CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(46, 62);
            CardDataCommon.cardType = "4";
            CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(4, 8);
            CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER.substring(9, 12);
            CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000" + Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16);
            // This rechargeSeq is replaced by mOrderNo further down when geFlag is 1.
            CardDataCommon.rechargeSeq = CardDataCommon.psgnCode + currentDateTime;
            CardDataCommon.cardClass = CardDataDesfire.FILE14_SALE.substring(38, 40);
            CardDataCommon.enableDate = CardDataDesfire.FILE14_SALE.substring(0, 8);
            CardDataCommon.creditCount = CardDataDesfire.FILE01_VALUE_LOADING.substring(30, 34);
            // psgnCode is 3 issuer chars plus "40000", 8 chars in all, so substring(8) leaves the
            // decimal serial. For example, "12340000255" gives "255".
            CardDataCommon.issueSeq = CardDataCommon.psgnCode.substring(8);

            //卡有效期字段
            CardDataCommon.expirationDate = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 8);

            //卡类型转为十进制并补足3位
            int iCardClass = Integer.valueOf(CardDataDesfire.FILE14_SALE.substring(38, 40), 16);
            // cardClass is first set to the raw hex byte and then replaced by its three-digit
            // decimal here.
            if (iCardClass >= 100)
                CardDataCommon.cardClass = String.valueOf(iCardClass);
            else if (iCardClass >= 10) {
                CardDataCommon.cardClass = "0" + String.valueOf(iCardClass);
            } else {
                CardDataCommon.cardClass = "00" + String.valueOf(iCardClass);
            }

            //Authenticate1，取卡片随机数
            command = "900A0000010100";
            // Authenticate1 here uses the key number in this command; its first 16 hex chars
            // become the card random sent in both requests.
            cardRespone = nfcOperator.sendApdu(command);
            if (!isSWerror(cardRespone)) {
                errorMsg = "Authenticate1失败！";
                operatorCallback.onFail(-2, new Exception("Authenticate1失败！"));
                return;
            }
            String cardRandom = cardRespone.substring(0, 16);
            String issuerData = CardDataDesfire.FILE15_ISSUER.substring(22, 30);

            // The withdrawal data also sends oldBalance and file03_SequenceNumber, which this
            // method does not read. They come from desfireConsumeKey, so getBalance or
            // readCardInfo must have run on this card first.
            if (geFlag == 1) {
                //充值金额字节序反转
                String rechargeValue = CardDataCommon.rechargeValue.substring(6, 8)
                        + CardDataCommon.rechargeValue.substring(4, 6)
                        + CardDataCommon.rechargeValue.substring(2, 4)
                        + CardDataCommon.rechargeValue.substring(0, 2);
                // Ten fields go out: amount in yuan, old balance, expiry, sequence number, class,
                // enable date, issue serial, load counter as decimal, bound account and withdrawal
                // type.
                String initData = new DecimalFormat("0.00").format(Integer.parseInt(rechargeValue, 16) / 100.0F)
                        + "|" + CardDataCommon.oldBalance + "|" + CardDataCommon.expirationDate
                        + "|" + CardDataDesfire.file03_SequenceNumber + "|"
                        + CardDataCommon.cardClass + "|" + CardDataCommon.enableDate + "|"
                        + CardDataCommon.issueSeq + "|"
                        + Integer.parseInt(CardDataCommon.creditCount, 16) + "|" + mCashWithDarwNo
                        + "|" + mCashWithDarwType;
                CardDataCommon.initDatades = initData;
                CardDataCommon.rechargeSeq = mOrderNo;
                HttpHelper httpHelper = new HttpHelper(handlerDesfireCashWithdraw);
                httpHelper.doRequest(AppJsonUtil.getCashWithdrawDesfireReqInfo(8,
                        CardDataCommon.CARD_UID, issuerData, CardDataCommon.rechargeSeq, currentDateTime,
                        cardRandom, mInAccCode, CardDataCommon.initDatades, mInAccType));
                return;
            }
            // With geFlag 0 the reply goes to desfireConsumeKey, which either reads the balance or
            // locks the card, depending on consume_Key_Type.
            HttpHelper httpHelper = new HttpHelper(handlerDesfireConsumeKey);
            httpHelper.doRequest(AppJsonUtil.getConsumeKeyReqInfo(6, CardDataCommon.CARD_UID, issuerData, cardRandom,
                    CardDataCommon.issueSeq));

        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
            return;
        }
    }


    /**
     * 获取余额
     */
    public void getBalance(NanJingCardCallback operatorCallback) {
        // For a CPU card it reports success at once; the balance is what doReadCardCup stored in
        // cardBalance. For DESFire it runs the full read and the consume-key round trip, and
        // cardInfoRequest gives the result.
        this.operatorCallback = operatorCallback;
        consume_Key_Type = 0;

        setCurrentDateTime();

        if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {

            this.operatorCallback.onSuccess("获取余额成功！");
            return;
        } else {
            getDesfireConsumeKey(0);
            return;
        }
    }

    /**
     * 读卡
     */
    public void readCardInfo(NanJingCardCallback operatorCallback) {
        // CPU cards are read by doReadCardCup; DESFire cards go through getDesfireConsumeKey(0)
        // and desfireConsumeKey, which reads the balance because consume_Key_Type is 0.
        this.operatorCallback = operatorCallback;
        consume_Key_Type = 0;
        setCurrentDateTime();

        if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {

            LogUtil.d("NanJingCardReader", "readCardInfo CPU begin!");
            doReadCardCup();
            return;
        } else {
            getDesfireConsumeKey(0);
            return;
        }
    }

    /**
     * 獲取卡信息
     */
    public void checkCardInfo(String flag, NanJingCardCallback operatorCallback) {
        // Stores the check flag used by both check paths, then reads the card and posts the check
        // request.
        this.operatorCallback = operatorCallback;
        mCheckFlag = flag;
        setCurrentDateTime();

        if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
            doCheckCardCup();
        } else {
            doCheckCardDesfire();
        }
    }

    /**
     * yyyyMMddHHmmss uses the default time zone. currentDateTimes is the same instant in whole
     * seconds since the epoch.
     */
    public void setCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String dateTime = sdf.format(date);
        currentDateTime = dateTime;
        currentDate = dateTime.substring(0, 8);//yyyyMMdd
        Calendar ca = Calendar.getInstance();
        int yearWillAdd = 1;
        // The year is added to a new Calendar for the current time. On 29 February the next year
        // has no such day, and the lenient default Calendar rolls it to 1 March.
        ca.set(Calendar.YEAR, ca.get(Calendar.YEAR) + yearWillAdd);
        currentDateAddOneYear = sdf.format(ca.getTime()).substring(0, 8);

        currentDateTimes = date.getTime() / 1000;
    }

    /**
     * 卡状态查询 可充值查询判断
     */
    public void getCardStatus(NanJingCardCallback operatorCallback) {
        // Compares today's yyyyMMdd with CardDataCommon.ValidDate as strings, which orders
        // correctly when both have 8 digits. For example, "20250101" against "20241231" is
        // greater, so the card is expired and code 8 is reported. ValidDate comes from an earlier
        // read of this card.
        this.operatorCallback = operatorCallback;
        consume_Key_Type = 1;
        setCurrentDateTime();
        if (currentDate.compareTo(CardDataCommon.ValidDate) > 0) {
            this.operatorCallback.onFail(8, new Exception("卡不在有效期"));
            return;
        }

        if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {

            HttpHelper httpHelper = new HttpHelper(handlerCardStatus);
            httpHelper.doRequest(AppJsonUtil.getCardStatusReqInfo(5));
            return;
        } else {
            // A DESFire blacklist flag of "04", as parsed from file 05 or as set by
            // changeDataFile05_BlackList, is rejected locally with code 7 before any request.
            if (CardDataDesfire.file05_BlacklistFalg.equalsIgnoreCase("04")) {
                this.operatorCallback.onFail(7, new Exception("黑名单卡"));
            } else {
                HttpHelper httpHelper = new HttpHelper(handlerCardStatus);
                httpHelper.doRequest(AppJsonUtil.getCardStatusReqInfo(5));
                return;
            }
        }
    }


    /**
     * Same status mapping as cardInfoRequest, except that lossStatus "1" returns at once with code
     * 0. There is no try block, so a malformed reply throws out of the handler.
     */
    @SuppressLint("SimpleDateFormat")
    public void cardStatus(String strResponse) {

        RespInfo<CardStatusBusiRespInfo> resp;
        Gson gson = new Gson();
        resp = gson.fromJson(strResponse,
                new TypeToken<RespInfo<CardStatusBusiRespInfo>>() {
                }.getType());

        if (resp.getBusiness().getCardStatus() == null || resp.getBusiness()
                .getLossStatus() == null) {
            operatorCallback.onFail(-2, new Exception("卡状态为空！"));
            return;
        }
        CardDataCommon.cardStatus = resp.getBusiness().getCardStatus();
        CardDataCommon.lossStatus = resp.getBusiness().getLossStatus();

        if (CardDataCommon.lossStatus.equalsIgnoreCase("1")) {
            operatorCallback.onFail(0, new Exception("卡在黑名单中"));
            return;
        }

        if (CardDataCommon.lossStatus.equalsIgnoreCase("0")) {
            operatorCallback.onSuccess("卡正常！");
        } else if (CardDataCommon.lossStatus.equalsIgnoreCase("1")) {
            operatorCallback.onFail(1, new Exception("卡丢失！"));
        } else if (CardDataCommon.lossStatus.equalsIgnoreCase("2")) {
            operatorCallback.onFail(2, new Exception("卡换卡！"));
        } else if (CardDataCommon.lossStatus.equalsIgnoreCase("3")) {
            operatorCallback.onFail(3, new Exception("卡转值！"));
        } else if (CardDataCommon.lossStatus.equalsIgnoreCase("4")) {
            operatorCallback.onFail(4, new Exception("卡片升级！"));
        } else if (CardDataCommon.lossStatus.equalsIgnoreCase("5")) {
            operatorCallback.onFail(5, new Exception("卡冻结！"));
        } else {
            operatorCallback.onFail(6, new Exception("未知卡状态！"));
        }
    }


	/**
	 * A status reply of "0" starts cardRecharge; every other status reports its failure code and
	 * loads nothing.
	 */
	@SuppressLint("SimpleDateFormat")
	public void cardStatusRecharge(String businessInfo) {
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<RespInfo<CardStatusBusiRespInfo>>() {
		}.getType();
		RespInfo<CardStatusBusiRespInfo> rs = gson.fromJson(businessInfo, type);
		if (rs.getBusiness().getCardStatus() != null && rs.getBusiness().getLossStatus() != null) {
			CardDataCommon.cardStatus = rs.getBusiness().getCardStatus();
			CardDataCommon.lossStatus = rs.getBusiness().getLossStatus();
			if (CardDataCommon.lossStatus.equalsIgnoreCase("1")) {
				if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
					operatorCallback.onFail(0, new Exception("黑名单卡！"));
				} else {
					operatorCallback.onFail(0, new Exception("黑名单卡！"));
				}
			} else {
				if (CardDataCommon.lossStatus.equalsIgnoreCase("0")) {
					cardRecharge();
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("1")) {
					operatorCallback.onFail(1, new Exception("卡丢失！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("2")) {
					operatorCallback.onFail(2, new Exception("卡换卡！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("3")) {
					operatorCallback.onFail(3, new Exception("卡转值！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("4")) {
					operatorCallback.onFail(4, new Exception("卡片升级！"));
				} else if (CardDataCommon.lossStatus.equalsIgnoreCase("5")) {
					operatorCallback.onFail(5, new Exception("卡冻结！"));
				} else {
					operatorCallback.onFail(6, new Exception("未知卡状态！"));
				}
			}
		} else {
			operatorCallback.onFail(-2, new Exception("卡状态为空！"));
		}

	}
	
	/**
	 * Closes the channel only for a CPU card in Bluetooth mode; in NFC mode this method does
	 * nothing.
	 */
	public void closeChannel() {
		if (Config.bluetoothFlag) {
			if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
				nfcOperator.closeChannel();
			}
		}
	}

	/**
	 * Starts a load. DESFire cards get Authenticate1 and a key request (code 1) carrying the
	 * sensitive data. CPU cards get the initialize-load command, whose response fields go to the
	 * server for a MAC (code 2). Either reply continues in rechargeDesfire or cpuCheckMac2.
	 */
	public void cardRecharge() {
		if (CardDataCommon.CARD_TYPE == CardDataCommon.DESFIRE) {
			// DESFIRE卡,圈存
			String tmpRtn = nfcOperator.sendApdu("905a00000301000000");
			if (isSWerror(tmpRtn)) {
				// Authenticate1 with this key number; the first 16 hex chars are sent to the
				// server as the card random.
				tmpRtn = nfcOperator.sendApdu("900A0000010200");
				if (isSWerror(tmpRtn)) {
					String authenticate = tmpRtn.substring(0, 16);
					String KEY_INDEX = CardDataDesfire.FILE15_ISSUER.substring(22, 30);
					// Built like psgnCode: issuer code, "40000" and the decimal serial. It also
					// becomes psgnCode and the start of rechargeSeq.
					String KEY_VERSION = CardDataDesfire.FILE15_ISSUER.substring(9, 12) + "40000"
							+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16);
					/**
					 * 申请流水号
					 */
					CardDataCommon.psgnCode = KEY_VERSION;
					// rechargeSeq depends on currentDateTime, which setCurrentDateTime must have set
					// before cardRecharge runs.
					CardDataCommon.rechargeSeq = KEY_VERSION + currentDateTime;
					/**
					 * 交易金额
					 */
					String tmpAmount = CardDataCommon.rechargeValue;
					String TRANS_AMOUNT_stromedgou = tmpAmount.substring(6, 8) + tmpAmount.substring(4, 6)
							+ tmpAmount.substring(2, 4) + tmpAmount.substring(0, 2);
					DecimalFormat df = new DecimalFormat("0.00");
					// The amount is converted to yuan through a float and formatted to two places;
					// for example, 1000 cents gives "10.00".
					String TRANS_AMOUNT = df.format((Float.parseFloat(Integer.parseInt(TRANS_AMOUNT_stromedgou, 16)
							/ 100f + "")));

					// BALANCE_BEFORE is the first 8 chars of file 01, and PSAM_NO is chars 16 to
					// 29.
					String BALANCE_BEFORE = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 8);
					String PSAM_NO = CardDataDesfire.FILE01_VALUE_LOADING.substring(16, 30);
					String PSAM_NO_LOADING = CardDataDesfire.file03_SequenceNumber;
					// The 4-char load counter from file 01 is sent as decimal; for example, "000A"
					// gives "10".
					String CARD_VERSION = "" + Integer.parseInt(CardDataCommon.creditCount, 16);

					// CARD_Desfire_balance is sent here but set only by desfireConsumeKey, so a
					// balance read has to come before a DESFire load.
					String sensiStr = KEY_VERSION + currentDateTime + "|" + currentDateTime + "|" + TRANS_AMOUNT
							+ "|" + CardDataCommon.CARD_Desfire_balance + "|" + BALANCE_BEFORE + "|" + PSAM_NO + "|"
							+ mPayOrderId + "|" + PSAM_NO_LOADING + "|" + mOrderType + "|" + mOrderNo + "|"
							+ CardDataCommon.cardClass + "|" + CardDataCommon.issueSeq + "|"
							+ CardDataCommon.enableDate + "|" + CARD_VERSION;
					// DESFIRE圈存
					HttpHelper doNanJingDesfireRechargeKey = new HttpHelper(handlerDesfireRecharge);
					// The reply goes to rechargeDesfire, which credits the card and then confirms
					// or reverses.
					doNanJingDesfireRechargeKey.doRequest(AppJsonUtil.getDesfireRechargeKeyReqInfo(
							1, CardDataCommon.CARD_UID, KEY_INDEX, mTransType,
							authenticate, mOutAccCode, sensiStr));
				} else {
					errorMsg = "Authenticate1失败！";
					operatorCallback.onFail(-2, new Exception("Authenticate1失败！"));
				}

			} else {
				errorMsg = "选择应用失败";
				operatorCallback.onFail(-2, new Exception("圈存失败"));
			}
		} else {
			// 01CPU卡,圈存
			/**
			 * 交易金额
			 */
			String tmpAmount = CardDataCommon.rechargeValue;
			// Same amount conversion as the DESFire branch: the byte pairs are reversed to
			// big-endian, then formatted in yuan.
			String TRANS_AMOUNT_stromedgou = tmpAmount.substring(6, 8) + tmpAmount.substring(4, 6)
					+ tmpAmount.substring(2, 4) + tmpAmount.substring(0, 2);
			DecimalFormat df = new DecimalFormat("0.00");
			String TRANS_AMOUNT = df.format((Float.parseFloat(Integer.parseInt(TRANS_AMOUNT_stromedgou, 16) / 100f
					+ "")));
			ShowLog("开始选择CPU卡片");
			/**
			 * 选择应用
			 */
			String tmpRtn = nfcOperator.sendApdu("00A4040008A000000632010105" + "00");
			// The select is sent a second time if the first attempt is rejected.
			if (!isSWerror(tmpRtn)) {
				// 选择失败时再试一次
				tmpRtn = nfcOperator.sendApdu("00A4040008A000000632010105" + "00");
				if (!isSWerror(tmpRtn)) {
					errorMsg = "00A4040008A000000632010105" + "00" + "失败";
					operatorCallback.onFail(-2, new Exception("圈存选择卡片失败"));
					return;
				}
			}
			/**
			 * 初始化圈存
			 */
			tmpRtn = nfcOperator.sendApdu("805000020B01" + TRANS_AMOUNT_stromedgou + CardDataCommon.deviceUnicode);
			// The length byte 0B is 11 bytes: "01", 4 amount bytes and a 6-byte deviceUnicode.
			LogUtil.d("tmpResult:" + tmpRtn);
			if (isSWerror(tmpRtn)) {
				// Response fields: old balance at 0 to 7, online sequence at 8 to 11, key version
				// at 12 and 13, algorithm at 14 and 15, card random at 16 to 23 and MAC1 at 24 to
				// 31. A shorter response throws out of this method.
				CardDataCommon.oldBalance = tmpRtn.substring(0, 8);
				CardDataCommon.oldBalance = "" + Integer.parseInt(CardDataCommon.oldBalance, 16);
				onlineTransNu = tmpRtn.substring(8, 12);
				keyVer = tmpRtn.substring(12, 14);
				algorithmFalg = tmpRtn.substring(14, 16);
				rndNumber = tmpRtn.substring(16, 24);
				mac1 = tmpRtn.substring(24, 32);
				/**
				 * 修改敏感数据
				 */
				String sensiStr = CardDataCommon.oldBalance + "|" + onlineTransNu + "|" + rndNumber + "|"
						+ mac1 + "|" + TRANS_AMOUNT + "|" + CardDataCommon.deviceUnicode + "|"
						+ CardDataCommon.expirationDate + "|" + "00000000000000" + "|" + mPayOrderId + "|"
						+ mOrderType + "|" + mOrderNo + "|" + CardDataCommon.cardClass + "|"
						+ CardDataCommon.enableDate + "|" + CardDataCommon.attribution;
				ShowLog("敏感数据：" + sensiStr);
				CardDataCommon.initDatades = sensiStr;
				/**
				 * 获取MAC2
				 */
				CardDataCommon.rechargeSeq = CardDataCommon.psgnCode + currentDateTime;
				// rechargeSeq is set just before the request, from psgnCode as set by the last
				// read, plus currentDateTime. The blend or reversal that follows sends this same
				// value.
				HttpHelper getNanJingCpuCardMac2 = new HttpHelper(handlerRecharge);
				getNanJingCpuCardMac2.doRequest(AppJsonUtil.getCpuMac2ReqInfo(2,
						mTransType, CardDataCommon.rechargeSeq, currentDateTime, mOutAccCode,
						CardDataCommon.initDatades));
			} else {
				errorMsg = "圈存初始化失败";
				operatorCallback.onFail(-2, new Exception("圈存初始化失败"));
			}
		}
	}

	/**
	 * Marks the blacklist image as locked with flag "04" and stamps it with the current time as 8
	 * hex chars and with deviceUnicode from char 4 as both company and device id.
	 * setFile05_BlackList must then rebuild FILE05_BLACKLIST from these fields.
	 */
	public void changeDataFile05_BlackList() {
		CardDataDesfire.file05_BlacklistFalg = "04";
		// 时间
		String tmpDateTime = Long.toHexString(currentDateTimes);
		String tmpFormat = "00000000";
		// Left-pads the hex time to 8 chars; for example, "6553f100" is already 8 chars and stays
		// as it is.
		CardDataDesfire.file05_TransDateTime = tmpFormat.substring(0, tmpFormat.length() - tmpDateTime.length())
				+ tmpDateTime;

		CardDataDesfire.file05_CompanyID = CardDataCommon.deviceUnicode.substring(4);
		CardDataDesfire.file05_DeviceID = CardDataCommon.deviceUnicode.substring(4);
	}

	/**
	 * Desfire卡
	 */
	public void desfireCashWithdraw(String responseInfo) {
		// Debits the DESFire card after the server approves the withdrawal. It authenticates with
		// the first 32 plain-text chars, debits with a 3DES MAC, writes a record, sends a second
		// value command, commits and reads the balance. Any rejected card step sends a reversal
		// with FLAG_0 and initDatades set to withdrawal type and bound account.
		try {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<RespInfo<CashWithdrawDesfireBusiRespInfo>>() {
			}.getType();
			RespInfo<CashWithdrawDesfireBusiRespInfo> rs = gson.fromJson(responseInfo, type);
			CashWithdrawDesfireBusiRespInfo ws = rs.getBusiness();
			// A reply other than "10000" fails without a reversal, because the card has not been
			// touched yet.
			if (ws.getOperationResult() != null && ws.getOperationResult().equalsIgnoreCase("10000")) {

			} else {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(ws.getOperationDes()));
				return;
			}
			/**
			 * 2. 解密敏感数据
			 */
			String payDatas = ws.getSensitiveData();
			if (payDatas == null) {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
				return;
			}

			String tdesWalletKey = DataChange.nanJingAesEnc(payDatas, ws.getAliasCode(), ws.getRandomCode());
			ShowLog("sensitiveData decrypted");
			String authenticateKey = tdesWalletKey.substring(0, 32);
			// Chars 33 to 64 plus chars 33 to 48 form a 48-hex-char, 24-byte 3DES key: the 16-byte
			// key followed by its own first 8 bytes.
			String desfireConsumeKey = tdesWalletKey.substring(33, 65) + tdesWalletKey.substring(33, 49);
			String tmpRtn = nfcOperator.sendApdu("90AF000010" + authenticateKey + "00");
			if (isSWerror(tmpRtn)) {

			} else {
				errorMsg = "Authenticate2失败！";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			// Config.TestCardFlushes 1 forces a reversal right after authentication, without
			// debiting.
			if (Config.TestCardFlushes == 1) {
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			ShowLog("desfireConsumeKeytemp ready");

			/**
			 * 圈提
			 */
			byte[] desfireConsumeKeytemp = DataChange.HexStringToByteArray(desfireConsumeKey);
			// The debit data is the 4-byte little-endian amount padded with zeros to one 8-byte
			// block. The first 8 hex chars of its 3DES-CBC result under a zero IV are sent as the
			// MAC.
			String TRANS_AMOUNT = CardDataCommon.rechargeValue;
			String desfireCreditString = TRANS_AMOUNT + "00000000";
			byte[] desfireCreditData = DataChange.HexStringToByteArray(desfireCreditString);
			byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };
			String macString1 = DataChange.bytesToHexString(DataChange.des3EncodeCBC(desfireConsumeKeytemp, iv,
					desfireCreditData));
			ShowLog("macString1:" + macString1);
			tmpRtn = nfcOperator.sendApdu("90DC00000900" + TRANS_AMOUNT + macString1.substring(0, 8) + "00");
			if (isSWerror(tmpRtn)) {
			} else {
				errorMsg = "钱包减值失败";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			String tmpTime = Long.toHexString(currentDateTimes);
			String tmpFormat = "00000000";
			tmpTime = tmpFormat.substring(0, tmpFormat.length() - tmpTime.length()) + tmpTime;

			// The record is a fixed 12-char prefix, the 8-char time, "00" and the amount, followed
			// by its check code.
			tmpRtn = "210001037992" + tmpTime + "00" + TRANS_AMOUNT;
			tmpRtn += DataChange.getCheckCode(tmpRtn);
			tmpRtn = nfcOperator.sendApdu("903b00001704000000100000" + tmpRtn + "00");
			if (isSWerror(tmpRtn)) {
			} else {
				errorMsg = "钱包减值失败";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}
			// 计算MAC
			String macString2 = DataChange.bytesToHexString(DataChange.des3EncodeCBC(desfireConsumeKeytemp, IV_V,
					DataChange.HexStringToByteArray("0100000000000000")));
			ShowLog("macString2:" + macString2);
			// The second value command carries the first 8 hex chars of the 3DES-CBC MAC over the
			// fixed block "0100000000000000".
			tmpRtn = nfcOperator.sendApdu("90DC0000090301000000" + macString2.substring(0, 8) + "00");
			if (isSWerror(tmpRtn)) {
			} else {
				errorMsg = "钱包减值失败";
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			// Config.TestGrayTarns 1 stops before the commit and sends a reversal with FLAG_1.
			if (Config.TestGrayTarns == 1) {
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				nanjingCardFlushes(FLAG_1, CARD_DESFIRE, OPT_RRDEEM);
				return;
			}

			// Commit
			nfcOperator.sendApdu("90C7000000");
			// GetValue
			tmpRtn = nfcOperator.sendApdu("906C0000010000");
			// The commit's reply is not examined; the balance read that follows decides the
			// outcome.
			if (isSWerror(tmpRtn)) {
				// The 4 balance bytes come lowest first and are reversed to a decimal string. For
				// example, "A00F0000" gives 0x00000FA0 = 4000.
				CardDataCommon.newBalance = "" + Integer.parseInt(tmpRtn.substring(6, 8) + tmpRtn.substring(4, 6)
						+ tmpRtn.substring(2, 4) + tmpRtn.substring(0, 2), 16);
				// An unchanged balance means the debit did not take effect, so the withdrawal is
				// reversed. Any other balance is confirmed. oldBalance must come from the earlier
				// desfireConsumeKey read for this comparison to mean anything.
				if (CardDataCommon.newBalance.equalsIgnoreCase(CardDataCommon.oldBalance)) {
					String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
					LogUtil.d("敏感数据：" + taciso);
					CardDataCommon.initDatades = taciso;
					nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				} else {
					// For DESFire the blend data carries rechargeSeq, empty TAC and MAC2, and the
					// withdrawal type and account.
					TAC = "";
					mac2 = "";
					CardDataCommon.initDatades = CardDataCommon.rechargeSeq + "|" + TAC + "|" + mac2 + "|"
							+ mCashWithDarwType + "|" + mCashWithDarwNo;
					nanjingCardBlend(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				}
			} else {
				String taciso = mCashWithDarwType + "|" + mCashWithDarwNo;
				LogUtil.d("敏感数据：" + taciso);
				CardDataCommon.initDatades = taciso;
				// A rejected balance read ending in "ffff" sends the reversal with FLAG_1; any
				// other failure sends FLAG_0.
				if (tmpRtn.endsWith("ffff")) {
					nanjingCardFlushes(FLAG_1, CARD_DESFIRE, OPT_RRDEEM);
				} else {
					nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
				}
				return;
			}
			successed = true;
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			// Any exception, including short substrings in the plain text, ends in a reversal with
			// FLAG_0.
			nanjingCardFlushes(FLAG_0, CARD_DESFIRE, OPT_RRDEEM);
		}
	}
//提现取现金额类型//卡类型flag//desfire卡//cpu卡//为1时走锁卡流程//充值//提现
	/**
	 * mac1 
	 */

	/**
	 * mac2 
	 */
	
	/**
	 * TAC 
	 */
	
	/**
	 * 判断是否走通复旦的请求流程 
	 */


	public void desfireConsumeKey(String dataString){
		// Handles a consume-key reply and sends Authenticate2 with the first 32 plain-text chars.
		// With consume_Key_Type 1 it selects another application and writes a locked blacklist
		// image. Otherwise it reads the balance and sequence values and posts a card-info request
		// (code 9).
		try {
			ShowLog("数据解析");
			Gson gGson = new Gson();
			Type type = new TypeToken<RespInfo<ConsumeKeyBusiRespInfo>>(){}.getType();
			RespInfo<ConsumeKeyBusiRespInfo> consumeRespInfo = gGson.fromJson(dataString, type);
			ConsumeKeyBusiRespInfo consumeKeyBusiRespInfo = consumeRespInfo.getBusiness();
			if(consumeKeyBusiRespInfo.getOperationResult() != null && consumeKeyBusiRespInfo.getOperationResult().equalsIgnoreCase("10000")){//服务器回复成功
				String sensitiveData = consumeKeyBusiRespInfo.getSensitiveData();
				if(sensitiveData == null){
					ShowLog("ERR:"+"服务器返回错误！");
					operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
					return;
				}
				sensitiveData = DataChange.nanJingAesEnc(sensitiveData,consumeKeyBusiRespInfo.getAliasCode(),consumeKeyBusiRespInfo.getRandomCode());
				String key = sensitiveData.substring(0,32);
				//Authenticate2
				String Authenticate2 = "90AF000010"+key+"00";
				String respAuthenticate2 = nfcOperator.sendApdu(Authenticate2);
				if(!isSWerror(respAuthenticate2)){
					errorMsg = "Authenticate2失败！";
					operatorCallback.onFail(-2, new Exception("Authenticate2失败！"));
					return;
				}
				//01、锁卡流程
				if(consume_Key_Type == 1){
					//选择应用
					String respSelectApp = nfcOperator.sendApdu("905a00000303000000");
					// The lock branch selects a different application from the one used by the
					// reads.
					if(!isSWerror(respSelectApp)){
						errorMsg = "选择应用失败";
						operatorCallback.onFail(-2, new Exception("读卡失败"));
						return;
					}
					//读取充值文件
					String selectAPP = "90BD0000070100000000000000";
					String respSelectAPP = nfcOperator.sendApdu(selectAPP);
					// The file 01 read here only checks the status and length; the blacklist is
					// parsed from the FILE05_BLACKLIST image kept by the earlier read.
					if(!isSWerror(respSelectAPP ) || respSelectAPP.length()<10){
						errorMsg = "读取充值文件失败";
						operatorCallback.onFail(-2, new Exception("读卡失败"));
						return;
					}
					CardDataDesfire.parseFile05_BlackList();
					//锁卡
					changeDataFile05_BlackList();
					
					//格式化黑名单文件数据
					CardDataDesfire.setFile05_BlackList();
					
					// Writes the rebuilt blacklist image to the file named in this command, then
					// commits it.
					String  lockCardWrite = "903D00001D04000000160000"+CardDataDesfire.FILE05_BLACKLIST+"00";
					String respLockCardWrite = nfcOperator.sendApdu(lockCardWrite);
					if(!isSWerror(respLockCardWrite)){
						errorMsg = "锁卡写卡失败！";
						operatorCallback.onFail(-2, new Exception("锁卡写卡失败！"));
						return;
					}
					String  lockCardSubmint = "90C7000000";
					String respLockCardSubmint = nfcOperator.sendApdu(lockCardSubmint);
					if(!isSWerror(respLockCardSubmint)){
						errorMsg = "锁卡写卡提交失败！";
						operatorCallback.onFail(-2, new Exception("锁卡写卡提交失败！"));
						return;
					}
					// Reported through onFail with code 0 even when the lock succeeds, because a
					// locked card cannot be used.
					operatorCallback.onFail(0, new Exception("在黑名单中，已锁卡！"));
				}else{
					//读取余额
					String respBalaceStr = nfcOperator.sendApdu("906C0000010000");
					if(!isSWerror(respBalaceStr)){
						errorMsg = "读取余额01";
						operatorCallback.onFail(-2, new Exception("读取余额01"));
						return;
					}
					// The 4 balance bytes are reversed to big-endian hex. For example, "E8030000"
					// gives "000003E8" = 1000, stored as oldBalance "1000" and shown as "10.00".
					cardBalance = respBalaceStr.substring(6, 8)+respBalaceStr.substring(4, 6)+respBalaceStr.substring(2, 4)+respBalaceStr.substring(0, 2);
					long balanceRes = Integer.parseInt(cardBalance,16);
					CardDataCommon.oldBalance = "" + Integer.parseInt(cardBalance,16);
					CardDataCommon.CARD_Desfire_balance = balanceRes+"";
					cardBalance = (balanceRes / 100) + "." + balanceRes % 100 / 10 + balanceRes % 100 % 10;
					CardDataCommon.CARD_balance = cardBalance;

					//读取序列号文件
					String  readReserve = "906C0000010300";
					String respReserve = nfcOperator.sendApdu(readReserve);
					if(!isSWerror(respReserve)){
						errorMsg = "读取余额02";
						operatorCallback.onFail(-2, new Exception("读取余额02"));
						return;
					}
					CardDataDesfire.file03_SequenceNumber = "00000000";
					long hexFile03_SequenceNumber = Long.parseLong(respReserve.substring(6, 8)+respReserve.substring(4, 6)+respReserve.substring(2, 4)+respReserve.substring(0, 2),16);//最后转换成10进制
					// The sequence value is reversed the same way and subtracted from FFFFFFFF.
					// For example, FFFFFF9B gives 100, which is padded to "00000100". A result
					// longer than 8 decimal digits is rejected as a damaged card.
					long temp = Long.parseLong("FFFFFFFF", 16) - hexFile03_SequenceNumber;
					String tempStr = temp+"";//转10进制字符串
					if(tempStr.length()>8){
						operatorCallback.onFail(-2, new Exception("卡片异常！"));
						return;	
					}
					CardDataDesfire.file03_SequenceNumber = CardDataDesfire.file03_SequenceNumber.substring(0,8-tempStr.length())+temp;
					cardOlnSeq = CardDataDesfire.file03_SequenceNumber;
					LogUtil.d("CardDataDesfire.file03_SequenceNumber:"+CardDataDesfire.file03_SequenceNumber);
					successed = true;

					if(!successed){
						operatorCallback.onFail(-1, new Exception("读卡失败,请重新读卡"));
					}
					else{
						// The card-info data is the load counter, the 8-digit sequence and the old
						// balance; the reply goes to cardInfoRequest, which reports the result to
						// the caller.
						CardDataCommon.initDatades = CardDataDesfire.file01_LoadingCounter+"|"
										+ CardDataDesfire.file03_SequenceNumber+"|"
										+ CardDataCommon.oldBalance;
						HttpHelper httpHelperCardInfo = new HttpHelper(handlerCardInfo);
						String reqJsonCardInfo = AppJsonUtil.getCardInfoReqInfo(9, CardDataCommon.initDatades);
						httpHelperCardInfo.doRequest(reqJsonCardInfo);
				
					}
				}
			}else{// 服务器返回失败
				ShowLog("ERR:"+consumeKeyBusiRespInfo.getOperationDes());
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(consumeKeyBusiRespInfo.getOperationDes()));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = "查询过程中发生异常: "+ e.getMessage() + "("+e.toString()+")";
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
		}
	}

	/*
	 * Desfire充值处理
	 * */
	public void rechargeDesfire(String dataString) {
		// Handles the DESFire load reply. It authenticates, reads the balance, credits the card
		// with a 3DES MAC, sends a second value command, rewrites file 01 with the new load
		// fields, commits and reads the balance back. Each rejected step sends a reversal; a
		// changed balance sends a blend.
		try {
			Gson gGson = new Gson();
			Type type = new TypeToken<RespInfo<DesfireRechargeBusiRespInfo>>(){}.getType();
			RespInfo<DesfireRechargeBusiRespInfo> orderInfoRespInfo = gGson.fromJson(dataString, type);
			DesfireRechargeBusiRespInfo rechargeMinusBusiRespInfo = orderInfoRespInfo.getBusiness();
			if(rechargeMinusBusiRespInfo.getOperationResult() == null || (!rechargeMinusBusiRespInfo.getOperationResult().equalsIgnoreCase("10000"))){//服务器回复失败
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(rechargeMinusBusiRespInfo.getOperationDes()));
				return;
			}else{
				String sens = rechargeMinusBusiRespInfo.getSensitiveData();
				sens = DataChange.nanJingAesEnc(sens,rechargeMinusBusiRespInfo.getAliasCode(),rechargeMinusBusiRespInfo.getRandomCode());
				// The later substrings reach char 80, so a plain text between 31 and 79 chars
				// throws and goes through the catch to a reversal.
				if((sens == null) || (sens.length()<31)){
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				String key = sens.substring(0,32);
				// The credit key is the 16-byte key from chars 33 to 64 followed by its first 8
				// bytes, 48 hex chars in all.
				String tempKey = sens.substring(33,65)+sens.substring(33,49);
				
				
				// The 14-char authorization number at chars 66 to 79 is written into file 01 by
				// changeDataFile01_Value_Loading.
				CardDataCommon.rechargeNu = sens.substring(66,80);
				LogUtil.d("==========充值授权号："+CardDataCommon.rechargeNu);
				//Authenticate2
				String Authenticate2 = "90AF000010"+key+"00";
				String respAuthenticate2 = nfcOperator.sendApdu(Authenticate2);
				if(!isSWerror(respAuthenticate2)){
					errorMsg = "Authenticate2失败！";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				
				String respBalaceStr = nfcOperator.sendApdu("906C0000010000");
				if(!isSWerror(respBalaceStr) || respBalaceStr.length()<10){
					errorMsg = "读取余额01";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				// Config.TestCardFlushes 1 forces a reversal after the balance read, before any
				// credit.
				if(Config.TestCardFlushes == 1){
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				// The raw 8-char balance, lowest byte first, is kept for file 01's
				// balance-after-load field.
				CardDataDesfire.file00_CardBalance = respBalaceStr.substring(0,8);
				
				String  readReserve = "906C0000010300";
				String respReserve = nfcOperator.sendApdu(readReserve);
				// The sequence value is only status-checked here, not stored.
				if(!isSWerror(respReserve) || respReserve.length()<10){
					errorMsg = "读取余额02";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				
				//credit
				byte[] keyregister = DataChange.HexStringToByteArray(tempKey);
				String  temp = CardDataCommon.rechargeValue;	// 充值整型金额
				// The credit MAC is the first 8 hex chars of 3DES-CBC, zero IV, over the amount
				// padded with zeros to 8 bytes.
				String  credit = "900C00000900"+temp+ DataChange.bytesToHexString(DataChange.des3EncodeCBC(keyregister, IV_V,  DataChange.HexStringToByteArray(temp+"00000000"))).substring(0,8)+"00";
				String respCredit = nfcOperator.sendApdu(credit);

				if(!isSWerror(respCredit)){
					errorMsg = "圈存失败";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				//第二步
				String  temp2 = "0100000000000000";
				// The second value command's MAC is computed over the fixed block
				// "0100000000000000".
				String macrgis2 = DataChange.bytesToHexString(DataChange.des3EncodeCBC(keyregister, IV_V,  DataChange.HexStringToByteArray(temp2)));
				String  credit2 = "90DC0000090301000000"+ macrgis2.substring(0,8)+"00";
				String respCredit2 = nfcOperator.sendApdu(credit2);

				if(!isSWerror(respCredit2)){
					errorMsg = "圈存失败";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				
				// File 01 fields are updated and reassembled before the write, so
				// FILE01_VALUE_LOADING must hold this card's parsed image from
				// doReadCardDesfireRecharge.
				changeDataFile01_Value_Loading();
				CardDataDesfire.setFile01_Value_Loading();
				
				//进行写卡：写入到文件01
				String  desfireWriteCard = "903D00003101000000"+"2A0000"+CardDataDesfire.FILE01_VALUE_LOADING+"00";
				// Same 42-byte file 01 write as the repair path: 49 data bytes in the command, 84
				// hex chars of image.
				String respdesfireWriteCard = nfcOperator.sendApdu(desfireWriteCard);
				if(!isSWerror(respdesfireWriteCard)){
					errorMsg = "读取余额02";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				// Config.TestGrayTarns 1 sends a blend with FLAG_1 before the commit.
				if(Config.TestGrayTarns == 1){
					TAC = "";
					mac2 = "";
					CardDataCommon.initDatades = CardDataCommon.rechargeSeq+"|"+TAC+"|"+ mac2;//充值
					nanjingCardBlend(FLAG_1,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				//进行写卡：提交
				String  desfireCommitCard = "90C7000000";
				// The commit's reply is not examined; the balance read decides between blend and
				// reversal.
				nfcOperator.sendApdu(desfireCommitCard);


				String  desfireCommitCard2 = "906C0000010000";
				String respdesfireCommitCard = nfcOperator.sendApdu(desfireCommitCard2);
				// A rejected balance read ending in "ffff" still sends a blend, with FLAG_1; any
				// other failure reverses.
				if(!isSWerror(respdesfireCommitCard)){
					if(respdesfireCommitCard.endsWith("ffff")){
						TAC = "";
						mac2 = "";
						CardDataCommon.initDatades = CardDataCommon.rechargeSeq+"|"+TAC+"|"+ mac2;//充值
						nanjingCardBlend(FLAG_1,CARD_DESFIRE, OPT_RECHARGE);
					}else{
						nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					}
					
					return;
				}
				CardDataCommon.newBalance = Integer.parseInt(respdesfireCommitCard.substring(6, 8)+respdesfireCommitCard.substring(4, 6)+respdesfireCommitCard.substring(2, 4)+respdesfireCommitCard.substring(0, 2),16)+"";
				// oldBalance is not refreshed in this chain; it comes from the last balance read,
				// so an unchanged balance compared with that value triggers the reversal.
				if(CardDataCommon.newBalance.equalsIgnoreCase(CardDataCommon.oldBalance)){
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
				}else{
					TAC = "";
					mac2 = "";
					CardDataCommon.initDatades = CardDataCommon.rechargeSeq+"|"+TAC+"|"+ mac2;//充值
					nanjingCardBlend(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
				}
				
				successed = true;
			}
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: "+ e.getMessage() + "("+e.toString()+")";
			// An exception at any point, including in the file 01 update, ends in a reversal with
			// FLAG_0.
			nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
		}
	}
	//Desfire充值
	public void changeDataFile01_Value_Loading(){
		// Updates the parsed file 01 fields for one load: the cumulative amount, the authorization
		// number, the load counter plus one, the load time, the balance read before the credit,
		// the terminal code and the load amount. The field values are little-endian hex where
		// reversed below.
		String temp = CardDataDesfire.file01_AccumulativeLoadedValue;
		// The cumulative amount is reversed, added to the load amount and stored back. For
		// example, "10270000" (10000) plus "E8030000" (1000) gives 11000.
		long tempInt = Integer.parseInt(temp.substring(6, 8)+temp.substring(4, 6)+temp.substring(2, 4)+temp.substring(0, 2),16);
		temp = CardDataCommon.rechargeValue;
		tempInt += Integer.parseInt(temp.substring(6, 8)+temp.substring(4, 6)+temp.substring(2, 4)+temp.substring(0, 2),16);
		CardDataDesfire.file01_AccumulativeLoadedValue = DataChange.nanJingInt2String8LSB((int) tempInt);
		CardDataDesfire.file01_LatestLoadingAuthCode = CardDataCommon.rechargeNu;
		// The counter goes up by one in lowercase hex, padded to 4 chars; for example, "0009"
		// becomes "000a". At "ffff" the result has 5 chars, the padding substring throws, and the
		// caller's catch sends a reversal.
		temp = Integer.toHexString(Integer.parseInt(CardDataDesfire.file01_LoadingCounter,16)+1);
		CardDataDesfire.file01_LoadingCounter = ("0000".substring(0, 4-temp.length()))+(temp);
		temp = Long.toHexString(currentDateTimes);
		CardDataDesfire.file01_LatestLoadingDateTime = ("00000000".substring(0, 8-temp.length()))+(temp);
		// file00_CardBalance is the value rechargeDesfire read right after Authenticate2.
		CardDataDesfire.file01_BalanceAfterLatestLoading = CardDataDesfire.file00_CardBalance; 
		CardDataDesfire.file01_LatestLoadingTerminalCode = CardDataCommon.deviceUnicode.substring(4);
		CardDataDesfire.file01_LatestLoadingValue = CardDataCommon.rechargeValue;
	}

	//******************************CPU卡******************************
	//CPU卡消费
	public void cpuCheckMac1(String dataString){
		// Handles the CPU withdrawal reply. It writes the withdrawal record, sends the server's
		// MAC1 through nanJingAesEnc with the reply's alias and random codes, and keeps the card's
		// TAC and MAC2 for the blend. There is no try block, so a malformed reply or short
		// response throws out of the handler.
		Gson gGson = new Gson();
		Type type = new TypeToken<RespInfo<CashWithdrawCpuBusiRespInfo>>(){}.getType();
		RespInfo<CashWithdrawCpuBusiRespInfo> mac1RespInfo = gGson.fromJson(dataString, type);
		if(mac1RespInfo == null){
			operatorCallback.onFail(-2, new Exception("MAC1返回失败"));
			return;
		}
		CashWithdrawCpuBusiRespInfo cashWithdrawCpuBusiRespInfo = mac1RespInfo.getBusiness();
		mac1 = cashWithdrawCpuBusiRespInfo.getMac1();
		if(mac1 == null){
			operatorCallback.onFail(-2, new Exception("MAC1返回失败"));
			return;
		}
		// Config.TestCardFlushes 1 forces a reversal before the card is touched.
		if(Config.TestCardFlushes == 1){
			String temp = mCashWithDarwType+"|"+ mCashWithDarwNo;
			LogUtil.d("敏感数据："+temp);
			CardDataCommon.initDatades = temp;
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RRDEEM);
			return;
		}
		//cpu卡消费
		String consume = "80dc00f030061E00030B"+CardDataCommon.deviceUnicode.substring(4)+"fe00000000000000 "+CardDataCommon.rechargeValue+CardDataCommon.transAfterBalance+currentDateTime+"301010083010ffffffff000000000000";
		// The record carries deviceUnicode from char 4, the amount, the padded balance after the
		// transaction and currentDateTime. A rejected write is reversed with FLAG_0.
		String respconsume = nfcOperator.sendApdu(consume);
		if(!isSWerror(respconsume)){
			String temp = mCashWithDarwType+"|"+ mCashWithDarwNo;
			LogUtil.d("敏感数据："+temp);
			CardDataCommon.initDatades = temp;
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RRDEEM);
			return;
		}
		//发送mac1
		String movemac1 = "805401000f"+CardDataCommon.deviceUnicode.substring(4)+currentDateTime+DataChange.nanJingAesEnc(mac1,cashWithdrawCpuBusiRespInfo.getAliasCode(),cashWithdrawCpuBusiRespInfo.getRandomCode());
		// The length byte 0F is 15 bytes: 4 bytes of deviceUnicode from char 4, 7 bytes of
		// currentDateTime and the 4-byte MAC1.
		String respmovemac1 = nfcOperator.sendApdu(movemac1);
		if(!isSWerror(respmovemac1)){
			String temp = mCashWithDarwType+"|"+ mCashWithDarwNo;
			LogUtil.d("敏感数据："+temp);
			CardDataCommon.initDatades = temp;
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RRDEEM);
			return;
		}
		// The card returns TAC at chars 0 to 7 and MAC2 at chars 8 to 15; both go into the blend
		// data.
		TAC = respmovemac1.substring(0,8);
		mac2 = respmovemac1.substring(8,16);
		/**
		 * 准备冲正请求CPU卡提现冲正
		 * 后台流水号、tac、mac2、提现信息
		 */
		String temp = CardDataCommon.rechargeSeq+"|"+TAC+"|"+ mac2+"|"+mCashWithDarwType+"|"+ mCashWithDarwNo;
		CardDataCommon.initDatades = temp;
		nanjingCardBlend(FLAG_0,CARD_CPU, OPT_RRDEEM);
	}
	
	//CPU卡充值：用后台返回的mac2写卡
	public void cpuCheckMac2(String dataString){
		// Handles the CPU load reply. It sends MAC2, run through nanJingAesEnc, with
		// currentDateTime to the card, then sends a blend, or a reversal if the card rejects it.
		// There is no try block, so a malformed reply throws out of the handler.
		Gson gGson = new Gson();
		Type type = new TypeToken<RespInfo<CpuMac2BusiRespInfo>>(){}.getType();
		RespInfo<CpuMac2BusiRespInfo> mac1RespInfo = gGson.fromJson(dataString, type);
		if(mac1RespInfo == null){
			operatorCallback.onFail(-2, new Exception("MAC2返回失败"));
			return;
		}
		CpuMac2BusiRespInfo cpuMac2BusiRespInfo = mac1RespInfo.getBusiness();
		mac2 = cpuMac2BusiRespInfo.getMac2();
		if(mac2 == null){
			operatorCallback.onFail(-2, new Exception("MAC2返回失败"));
			return;
		}
		if(Config.TestCardFlushes == 1){
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RECHARGE);
			return;
		}
		//发送mac2
		String movemac1 = "805200000B"+currentDateTime+DataChange.nanJingAesEnc(mac2,cpuMac2BusiRespInfo.getAliasCode(),cpuMac2BusiRespInfo.getRandomCode())+"04";
		// The length byte 0B is 11 bytes: 7 bytes of currentDateTime and the 4-byte MAC2; "04"
		// follows as the expected response length.
		String respmovemac1 = nfcOperator.sendApdu(movemac1);
		if(!isSWerror(respmovemac1)){
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RECHARGE);
			return;
		}
		// TAC and MAC2 are blanked before the blend, so only rechargeSeq carries meaning in its
		// data.
		TAC = "";
		mac2 = "";
		/**
		 * 准备冲正请求
		 * 后台流水号、tac、mac2
		 */
		CardDataCommon.initDatades = CardDataCommon.rechargeSeq+"|"+TAC+"|"+ mac2;
		nanjingCardBlend(FLAG_0,CARD_CPU, OPT_RECHARGE);
	}
	
	/**
	 * 复旦请求流程结束，业务冲正准备
	 */
	public void nanjingCardFlushes(String isSuccess ,int isCard,int isType ){

		// Posts a reversal (code 4) using rechargeSeq twice, currentDateTime, the isSuccess flag,
		// the card type, the operation type, oldBalance and whatever initDatades the caller set
		// just before. The reply always reports onFail through handlerFlushes.
		HttpHelper httpHelperFlushes = new HttpHelper(handlerFlushes);
		String reqJsonFlushes = AppJsonUtil.getFlushesReqInfo(4,CardDataCommon.rechargeSeq,CardDataCommon.rechargeSeq, currentDateTime, isSuccess,isCard,isType,CardDataCommon.oldBalance,CardDataCommon.initDatades);
		httpHelperFlushes.doRequest(reqJsonFlushes);
		
	}

	/**
	 * 复旦key加密完成，请求业务冲
	 */
	public void nanjingCardBlend(String isSuccess,int isCard,int isType){
		// Posts a blend (code 3) with initDatades as the caller set it, plus the flag, card type
		// and operation type. handlerBlend reports onSuccess whatever the outcome.
		HttpHelper httpHelperCardInfo = new HttpHelper(handlerBlend);
		String reqJsonCardInfo = AppJsonUtil.getBlendReqInfo(3, CardDataCommon.initDatades,isSuccess,isCard,isType);
		httpHelperCardInfo.doRequest(reqJsonCardInfo);
	}


	/**
	 * Reads the DESFire files and records into CardDataDesfire, CardDataCommon and mRecordsInfo
	 * without a balance, key or network step. It reports only through successed and errorMsg, with
	 * no callback.
	 */
	public void doReadCardDesfire_NoBalance() {
		try {
			String oapdu = "";
			ShowLog("开始读取desfire卡片基本信息");
			// 选择应用
			oapdu = "905a00000301000000";
			oapdu = nfcOperator.sendApdu(oapdu);
			if (!isSWerror(oapdu)) {
				errorMsg = "选择应用失败";
				return;
			}
			// 01 充值文件
			oapdu = nfcOperator.sendApdu("90BD0000070100000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取充值文件失败";
				return;
			}

			// The length check only rules out a bare status word; substrings past the data length
			// still throw into the catch.
			if (oapdu.length() < 10) {
				errorMsg = "读取充值文件失败";
				return;
			}
			CardDataDesfire.FILE01_VALUE_LOADING = oapdu
					.substring(0, oapdu.length() - 4);

			// 05黑名单
			oapdu = nfcOperator.sendApdu("90BD0000070500000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取黑名单文件失败";
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取黑名单文件失败";
				return;
			}
			CardDataDesfire.FILE05_BLACKLIST = oapdu.substring(0,
					oapdu.length() - 4);
			// parseFile05_BlackList fills CardDataDesfire.file05_BlacklistFalg, which
			// getCardStatus tests for "04".
			CardDataDesfire.parseFile05_BlackList();
			// 13 持卡人信息
			oapdu = nfcOperator.sendApdu("90BD0000070d00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			CardDataDesfire.FILE13_HOLDER = oapdu.substring(0,
					oapdu.length() - 4);
			// 14售卡信息
			oapdu = nfcOperator.sendApdu("90BD0000070E00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				return;
			}
			CardDataDesfire.FILE14_SALE = oapdu.substring(0,
					oapdu.length() - 4);
			// 发卡方数据文件15
			oapdu = nfcOperator.sendApdu("90bd0000070f00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取卡号失败";
				return;
			}

			if (oapdu.length() < 10) {
				errorMsg = "读取卡号失败";
				return;
			}
			CardDataDesfire.FILE15_ISSUER = oapdu.substring(0,
					oapdu.length() - 4);

			cardNumber = oapdu.substring(50, 62);
			ShowLog("cardNumber" + cardNumber);
			// 04交易记录，以91AF结尾时继续读取后续数据
			oapdu = nfcOperator.sendApdu("90bb0000070400000000000000");
			StringBuilder sbData = new StringBuilder();
			boolean bOK = false;
			// Same framed read as getDesfireConsumeKey: a 91AF status fetches the next frame with
			// 90AF000000, and any other status ends the loop.
			while (true) {
				if (oapdu.endsWith("9000") || oapdu.endsWith("9100")
						|| oapdu.endsWith("91AF")) {
					sbData.append(oapdu.substring(0, oapdu.length() - 4));
				}
				if (oapdu.endsWith("91AF")) {
					oapdu = nfcOperator.sendApdu("90AF000000");
				} else {
					bOK = true;
				}
				if (bOK)
					break;
			}

			transactionsArrayList = new ArrayList<NJTransactionDetail>();
			// 取到数据
			String data2 = sbData.toString();
			CardDataDesfire.FILE04_RECORDS = data2;
			ShowLog("data2" + data2);
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐一添加交易记录到集合中
				transactionsArrayList.add(0, new NJTransactionDetail(data2
						.substring(index, index + 32)));
			}

			List<RecordInfo> recordInfos = new ArrayList<RecordInfo>(); // 消费记录对象
			recordInfos.removeAll(recordInfos);
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐条解析交易记录
				String data3 = data2.substring(index, index + 32);
				RecordInfo recordInfo = new RecordInfo();
				String moneyType = data3.substring(20, 22);
				recordInfo.setRecordsType(moneyType);// 交易类型
				// 交易时间
				String date = data3.substring(12, 20);
				Long time = (Long.valueOf(date, 16) - (moneyType.equals("0b")
						|| moneyType.equals("11") || moneyType.equals("00") ? 0
						: 28800)) * 1000;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(Long.parseLong(time + ""));
				recordInfo.setRecordsTime(dateString);
				// 交易金额
				int balance = Integer.parseInt(data3.substring(26, 28)
						+ data3.substring(24, 26) + data3.substring(22, 24), 16);
				// Amount bytes 22 to 27 are reversed and read as cents. For example, "640000"
				// gives 100, shown as "1.00".
				recordInfo.setRecordsValue(balance / 100 + "."
						+ (balance % 100 / 10) + (balance % 100 % 10) + "");
				recordInfos.add(recordInfo);
			}
			mRecordsInfo.setRecordsInfos(recordInfos);

			// 全局属性，充值用
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(
					46, 62);// 卡别名
			CardDataCommon.cardType = "4";// 卡种
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(
					4, 8);// 城市代码
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER
					.substring(9, 12);
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"
					+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(
							12, 20), 16);

			CardDataCommon.expirationDate = CardDataDesfire.FILE01_VALUE_LOADING
					.substring(0, 8);// 有效截至日期

			successed = true;

		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		}
	}

	/**
	 * Re-reads DESFire files and records before a load. It checks the check codes of files 01 and
	 * 15 and compares the card number with mCardNo, so a swapped or damaged card stops before any
	 * request. Then cardRecharge posts the load.
	 */
	public void doReadCardDesfireRecharge() {
		try {
			String oapdu = "";
			ShowLog("开始读取desfire卡片基本信息");
			// 选择应用
			oapdu = "905a00000301000000";
			oapdu = nfcOperator.sendApdu(oapdu);
			if (!isSWerror(oapdu)) {
				errorMsg = "选择应用失败";

				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			// 01 充值文件
			oapdu = nfcOperator.sendApdu("90BD0000070100000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取充值文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));

				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取充值文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE01_VALUE_LOADING = oapdu.substring(0,
					oapdu.length() - 4);

			// 校验充值文件
			boolean bFile012DXZJY = DataChange.nanJingFileCheckCode(CardDataDesfire.FILE01_VALUE_LOADING);
			if (!bFile012DXZJY) {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(
						"充值文件校验错误，无效卡"));
				return;
			}

			// 解析充值文件
			CardDataDesfire.parseFile01_Value_Loading();

			// 05黑名单
			oapdu = nfcOperator.sendApdu("90BD0000070500000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取黑名单文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取黑名单文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE05_BLACKLIST = oapdu.substring(0,
					oapdu.length() - 4);
			CardDataDesfire.parseFile05_BlackList();
			// 13 持卡人信息
			oapdu = nfcOperator.sendApdu("90BD0000070d00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE13_HOLDER = oapdu.substring(0,
					oapdu.length() - 4);
			// 14售卡信息
			oapdu = nfcOperator.sendApdu("90BD0000070E00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			if (oapdu.length() < 10) {
				errorMsg = "读取售卡信息文件失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE14_SALE = oapdu.substring(0,
					oapdu.length() - 4);
			// 发卡方数据文件15
			oapdu = nfcOperator.sendApdu("90bd0000070f00000000000000");
			if (!isSWerror(oapdu)) {
				errorMsg = "读取卡号失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}

			if (oapdu.length() < 10) {
				errorMsg = "读取卡号失败";
				operatorCallback.onFail(-2,
						new Exception("圈存失败"));
				return;
			}
			CardDataDesfire.FILE15_ISSUER = oapdu.substring(0,
					oapdu.length() - 4);
			// 校验发卡方数据文件
			if(!DataChange.nanJingFileCheckCode(CardDataDesfire.FILE15_ISSUER))
			{
				// The issuer file must also pass its check code before the card number is taken
				// from it.
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(
						"发卡方数据文件校验错误，无效卡"));
				return;
			}

			cardNumber = oapdu.substring(50, 62);
			//判断卡号是否一致，不一致取消圈存。
			if(!mCardNo.equalsIgnoreCase(cardNumber))
			{
				// mCardNo comes from recharge and is compared ignoring case; a mismatch ends the
				// load with code -2.
				operatorCallback.onFail(-2, new Exception(
						"圈存失败，传入卡号不一致！"));
				return;
			}
			ShowLog("cardNumber" + cardNumber);
			// 04交易记录，以91AF结尾时继续读取后续数据
			oapdu = nfcOperator.sendApdu("90bb0000070400000000000000");
			StringBuilder sbData = new StringBuilder();
			boolean bOK = false;
			while (true) {
				if (oapdu.endsWith("9000") || oapdu.endsWith("9100")
						|| oapdu.endsWith("91AF")) {
					sbData.append(oapdu.substring(0, oapdu.length() - 4));
				}
				if (oapdu.endsWith("91AF")) {
					oapdu = nfcOperator.sendApdu("90AF000000");
				} else {
					bOK = true;
				}
				if (bOK)
					break;
			}

			transactionsArrayList = new ArrayList<NJTransactionDetail>();
			// 取到数据
			String data2 = sbData.toString();
			ShowLog("data2" + data2);
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐一添加交易记录到集合中
				transactionsArrayList.add(0, new NJTransactionDetail(data2
						.substring(index, index + 32)));
			}

			List<RecordInfo> recordInfos = new ArrayList<RecordInfo>(); // 消费记录对象
			recordInfos.removeAll(recordInfos);
			for (int index = 0; index + 32 <= data2.length(); index += 32) {
				// 逐条解析交易记录
				String data3 = data2.substring(index, index + 32);
				RecordInfo recordInfo = new RecordInfo();
				String moneyType = data3.substring(20, 22);
				recordInfo.setRecordsType(moneyType);// 交易类型
				// 交易时间
				String date = data3.substring(12, 20);
				Long time = (Long.valueOf(date, 16) - (moneyType.equals("0b")
						|| moneyType.equals("11") || moneyType.equals("00") ? 0
						: 28800)) * 1000;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(Long.parseLong(time + ""));
				recordInfo.setRecordsTime(dateString);
				// 交易金额
				int balance = Integer.parseInt(data3.substring(26, 28)
						+ data3.substring(24, 26) + data3.substring(22, 24), 16);
				recordInfo.setRecordsValue(balance / 100 + "."
						+ (balance % 100 / 10) + (balance % 100 % 10) + "");
				recordInfos.add(recordInfo);
			}
			mRecordsInfo.setRecordsInfos(recordInfos);
			ShowLog("transactionsArrayList.toString():"
					+ transactionsArrayList.toString());
			// Unlike the other reads, FILE04_RECORDS becomes display text here: a label followed
			// by each record's toString on its own line.
			CardDataDesfire.FILE04_RECORDS = "交易记录：";
			for (int i = 0; i < transactionsArrayList.size(); i++) {
				CardDataDesfire.FILE04_RECORDS = CardDataDesfire.FILE04_RECORDS
						+ "\n" + transactionsArrayList.get(i);
			}
			// 全局属性，充值用
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(
					46, 62);// 卡别名
			CardDataCommon.cardType = "4";// 卡种
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(
					4, 8);// 城市代码
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER
					.substring(9, 12);
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"
					+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(
							12, 20), 16);

			// cardRecharge uses the files just read plus rechargeValue and currentDateTime set by
			// recharge.
			cardRecharge();

		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ArrayList<NJTransactionDetail> getTransactionsArrayList() {
		return transactionsArrayList;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardBalance() {
		return cardBalance;
	}

	public RecordsInfo getRecordsInfos() {
		return mRecordsInfo;
	}

	public String getCardOlnSeq() {
		return cardOlnSeq;
	}

	/**
	 * Returns the static value, so it reflects the last read or repair through any reader: CPU
	 * file 15 chars 48 to 55, DESFire file 01 chars 0 to 7, or a date a repair reply wrote.
	 */
	public String getCardValidDate() {
		return CardDataCommon.ValidDate;
	}

	public String getCityCode() {
		return CardDataCommon.cityCode;
	}

	/**
	 * Card update sets operType 1, which allows the class change and selects request code 14. The
	 * reply flows through cardUpdateCheck.
	 */
	public void cardUpdate(String classify,
			NanJingCardCallback operatorCallback) {
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		operType = 1;
		if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
			doOperateCardCup(classify);
		} else {
			doOperateCardDesfire(classify);
		}
	}

	/**
	 * 卡年检
	 *
	 * @param classify
	 */
	public void cardYearCheck(String classify,
			NanJingCardCallback operatorCallback) {
		// Year check sets operType 2: request code 17, and only the validity term can be changed.
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		operType = 2;
		if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
			doOperateCardCup(classify);
		} else {
			doOperateCardDesfire(classify);
		}

	}

	/**
	 * 获取m1卡读写key
	 */
	public void m1CardReadKey(NanJingCardCallback operatorCallback) {
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		getM1CardReadKey();
	}

	/**
	 * 申请地铁权益
	 */
	public void metroRightApply(NanJingCardCallback operatorCallback) {
		// Reads the new card and posts the rights request (code 21). That request sends the old*
		// codes set by metroRightApplyReadOldCard, so that must run first.
		this.operatorCallback = operatorCallback;
		setCurrentDateTime();
		if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
			// 银联卡
			doReadMetroRightsCardCup(1);
		} else {
			// desfire卡
			doReadMetroRightsCardDesfire(1);
		}
	}

	// Desfire卡：读取卡文件后发起卡更新或年检校验请求
	public void doOperateCardDesfire(String classify) {
		// Reads DESFire files 01, 05, 13, 14 and 15, derives the card fields and posts an update
		// (code 14) or year-check (code 17) request with the class, validity date and a
		// rechargeSeq of aliasCode plus currentDateTime.
		String oapdu;
		String holder;

		try {

			// 选择应用
			oapdu = "905a00000301000000";
			oapdu = nfcOperator.sendApdu(oapdu);
			if (!isSWerror(oapdu)) {

				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			// 01 充值文件
			oapdu = nfcOperator.sendApdu("90BD0000070100000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}

			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE01_VALUE_LOADING = oapdu.substring(0,
					oapdu.length() - 4);
			// 解析充值文件
			CardDataDesfire.parseFile01_Value_Loading();

			// 05黑名单
			oapdu = nfcOperator.sendApdu("90BD0000070500000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE05_BLACKLIST = oapdu.substring(0,
					oapdu.length() - 4);

			// 13 持卡人信息
			oapdu = nfcOperator.sendApdu("90BD0000070d00000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE13_HOLDER = oapdu.substring(0,
					oapdu.length() - 4);

			// 14售卡信息
			oapdu = nfcOperator.sendApdu("90BD0000070E00000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE14_SALE = oapdu.substring(0,
					oapdu.length() - 4);

			// 发卡方数据文件15
			oapdu = nfcOperator.sendApdu("90bd0000070f00000000000000");
			if (!isSWerror(oapdu)) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}

			if (oapdu.length() < 10) {
				operatorCallback.onFail(-2,
						new Exception("读卡失败"));
				return;
			}
			CardDataDesfire.FILE15_ISSUER = oapdu.substring(0,
					oapdu.length() - 4);
			// 卡号
			cardNumber = oapdu.substring(50, 62);
			CardDataCommon.CARD_cardNumber = cardNumber;
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(
					46, 62);// 卡别名
			CardDataCommon.cardType = "4";// 卡种
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(
					4, 8);// 城市代码
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER
					.substring(9, 12);
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"
					+ Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(
							12, 20), 16);

			// classify is kept statically, so the later confirm or cancel request sends the same
			// value.
			CardDataCommon.classify = classify;
			// 持卡人信息
			holder = CardDataDesfire.FILE13_HOLDER.substring(2, 22);

			// 获取有效日期
			CardDataCommon.ValidDate = CardDataDesfire.FILE01_VALUE_LOADING
					.substring(0, 8);
			// 卡类型，补零到三位
			int cardType = Integer.valueOf(
					CardDataDesfire.FILE14_SALE.substring(38, 40), 16)
					.intValue();
			if (cardType >= 100)
				CardDataCommon.cardClass = String.valueOf(cardType);
			else if (cardType >= 10)
				CardDataCommon.cardClass = "0" + String.valueOf(cardType);
			else
				CardDataCommon.cardClass = "00" + String.valueOf(cardType);
			// This rechargeSeq identifies the operation in the later confirm or cancel request.
			CardDataCommon.rechargeSeq = CardDataCommon.aliasCode
					+ currentDateTime;// 充值流水号
			String json;
			// Only the update request carries the 20-char holder data; the year check sends class,
			// date and sequence only.
			if (operType == 1) {
				json = AppJsonUtil.getCardUpdateCheckReqInfo(
						14, classify,
						CardDataCommon.cardClass, CardDataCommon.ValidDate,
						null, holder, CardDataCommon.rechargeSeq);
			} else {
				json = AppJsonUtil.getCardYearCheckReqInfo(
						17, classify,
						CardDataCommon.cardClass, CardDataCommon.ValidDate,
						CardDataCommon.rechargeSeq);
			}
			LogUtil.d("NanJingCardReader",
					"desfire,CardDataCommon.initDatades:"
							+ CardDataCommon.initDatades);
			HttpHelper httpHelper = new HttpHelper(handlerCardOperCheck);
			httpHelper.doRequest(json);
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
		}

	}




    /**
     * Reads CPU files 15, 16, 17 and 19 and posts an update (code 14) or year-check (code 17)
     * request. A failed step returns early, and the finally block then reports onFail(-1).
     */
    public void doOperateCardCup(String classifyCode) {
        successed = false;
        try {
            if (!isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))) {
                errorMsg = "00A4040008A00000063201010500" + "失败";
                return;
            }
            String strf15j2 = nfcOperator.sendApdu("00B095001E");
            if (!isSWerror(strf15j2) || strf15j2.length() < 10) {
                errorMsg = "00B095001E" + "失败";
                return;
            }
            CardDataCpu.FID15_COMMON = strf15j2.substring(0, strf15j2.length() - 4);
            cardNumber = strf15j2.substring(21, 40);
            String strf16j3 = nfcOperator.sendApdu("00B0960037");
            if (!isSWerror(strf16j3) || strf16j3.length() < 10) {
                errorMsg = "00B0960037" + "失败";
                return;
            }
            CardDataCpu.FID16_BASIC_INFO = strf16j3.substring(0, strf16j3.length() - 4);

            String strf17j10 = nfcOperator.sendApdu("00B097003C");
            if (!isSWerror(strf17j10)) {
                errorMsg = "00B097003C" + "失败";
                return;
            }
            CardDataCpu.FID17_MANAGE_INFO = strf17j10.substring(0, strf17j10.length() - 4);
            String strf19j6 = nfcOperator.sendApdu("00B0990040");
            if (!isSWerror(strf19j6)) {
                errorMsg = "00B0990040" + "失败";
                return;
            }
            CardDataCpu.FID19_MANAGE = strf19j6.substring(0, strf19j6.length() - 4);
            CardDataCommon.ValidDate = CardDataCpu.FID15_COMMON.substring(48, 56);
            LogUtil.d("CardDataCommon.ValidDate:" + CardDataCommon.ValidDate);
            CardDataCommon.cityCode = CardDataCpu.FID17_MANAGE_INFO.substring(12, 16);//地市
            CardDataCommon.aliasCode = CardDataCpu.FID15_COMMON.substring(21, 40);
            CardDataCommon.expirationDate = CardDataCpu.FID15_COMMON.substring(48, 56);//有效期
            // psgnCode uses the same padding as the other CPU reads: the decimal of file 19 chars
            // 8 to 15 padded to 8 digits and prefixed with chars 5 to 7 and "50000".
            CardDataCommon.psgnCode = Integer.parseInt(CardDataCpu.FID19_MANAGE.substring(8,16), 16)+"";
            // left-pad the decimal value to 8 digits
            int count=8-CardDataCommon.psgnCode.length();
            String psgnCodeStr="00000000";
            psgnCodeStr=psgnCodeStr.substring(0,count)+CardDataCommon.psgnCode;
            CardDataCommon.psgnCode=CardDataCpu.FID19_MANAGE.substring(5,8)+"50000"+psgnCodeStr;
            CardDataCommon.cardCheckCode = CardDataCpu.FID19_MANAGE.substring(16, 24);//检验码
            CardDataCommon.cardType = "5";
            // This file 17 value is replaced in the finally block by the three-digit decimal of
            // the file 19 byte.
            CardDataCommon.cardClass = CardDataCpu.FID17_MANAGE_INFO.substring(20, 22);
            CardDataCommon.enableDate = CardDataCpu.FID15_COMMON.substring(40, 48);
            CardDataCommon.attribution = CardDataCpu.FID17_MANAGE_INFO.substring(8, 12);
            CardDataCommon.ValidDate = CardDataCpu.FID15_COMMON.substring(48, 56);
            CardDataCommon.classify = classifyCode;
            successed = true;
        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
        } finally {
            // Only the two types set by cardUpdate and cardYearCheck post a request; any other
            // operType leaves the caller with no callback.
            if (successed) {
                String expiryDateHex = CardDataCpu.FID15_COMMON.substring(48, 56);
                String f10strinfo = CardDataCpu.FID16_BASIC_INFO.substring(4, 44);
                String f6strinfo = CardDataCpu.FID16_BASIC_INFO.substring(44, 108);
                // The file 19 byte at chars 78 and 79 is padded to three digits; for example, "05"
                // gives "005".
                int nCityCode = Integer.valueOf(CardDataCpu.FID19_MANAGE.substring(78, 80), 16);
                int cardClass = nCityCode;
                // zero-pad the card class to three digits
                if (cardClass >= 100) {
                    CardDataCommon.cardClass = String.valueOf(cardClass);
                } else if (cardClass >= 10) {
                    CardDataCommon.cardClass = "0" + String.valueOf(cardClass);
                } else {
                    CardDataCommon.cardClass = "00" + String.valueOf(cardClass);
                }

                String cardclassH = CardDataCommon.cardClass;
                // rechargeSeq is aliasCode plus currentDateTime and is reused by cardOptConfirm
                // and cardOptCancel.
                CardDataCommon.rechargeSeq = CardDataCommon.aliasCode + currentDateTime;

                // The update request sends file 16 chars 4 to 43 and 44 to 107; the year check
                // sends neither.
                switch (operType) {
                    case 1:
                        LogUtil.d("NanJingCardReader", "CardDataCommon.initDatades:" + CardDataCommon.initDatades);
                        new HttpHelper(handlerCardOperCheck).doRequest(AppJsonUtil.getCardUpdateCheckReqInfo(
                                14,
                                classifyCode,
                                cardclassH,
                                expiryDateHex,
                                f10strinfo,
                                f6strinfo,
                                CardDataCommon.rechargeSeq));
                        break;
                    case 2:
                        LogUtil.d("NanJingCardReader", "CardDataCommon.initDatades:" + CardDataCommon.initDatades);
                        new HttpHelper(handlerCardOperCheck).doRequest(AppJsonUtil.getCardYearCheckReqInfo(
                                17,
                                classifyCode,
                                cardclassH,
                                expiryDateHex,
                                CardDataCommon.rechargeSeq));
                        break;

                }


            } else {
                operatorCallback.onFail(-1, new Exception("读取卡片异常！"));
            }
        }
    }


    //恢复

    //DESFire卡恢复

    /**
     * 更新卡标识检查返回解析
     * @param result
     */
    @SuppressLint("NewApi")
    public void cardUpdateCheck(String result) {
        // Acts on the update or year-check reply. It patches the validity term, and for type 1
        // also the class, into the file images, then starts a CPU or DESFire write chain. A CPU
        // card with nothing to change reports onSuccess("0"); a DESFire card with nothing to
        // change reports onSuccess("1").
        FID15_COMMON_OLD = null;
        try {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<RespInfo<CardUpdateBusiRespInfo>>() {
            }.getType();
            RespInfo<CardUpdateBusiRespInfo> resp = gson.fromJson(result, type);

            CardUpdateBusiRespInfo cardUpdateBusiRespInfo = resp.getBusiness();
            if (cardUpdateBusiRespInfo.getOperationResult() == null || !cardUpdateBusiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                Exception ex = new Exception(cardUpdateBusiRespInfo.getOperationDes());
                operatorCallback.onFail(FailConstants.OTHER_ERROR, ex);
                return;
            }

            String cardClassNew = cardUpdateBusiRespInfo.getCardClass();
            String validTermNew = cardUpdateBusiRespInfo.getValidTerm();
            // The validity term is required for both types; the class is required only for type 1,
            // which is the only type that reads it.
            if (validTermNew == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(FailConstants.OTHER_ERROR, ex);
                return;
            }
            if (operType == 1 && cardClassNew == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(FailConstants.OTHER_ERROR, ex);
                return;
            }
            if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
                //CPU卡
                file19_ResumeFlag = false;
                file15_ResumeFlag = false;
                // An incoming 3-digit decimal class replaces file 19 chars 78 and 79 as one hex
                // byte.
                if (operType == 1) {
                    //圈存才允许修改卡类别
                    if (!cardClassNew.isEmpty() && !cardClassNew.equalsIgnoreCase("NULL") && (cardClassNew.length() == 3)) {
                        file19_ResumeFlag = true;
                        CardDataCpu.FID19_MANAGE = CardDataCpu.FID19_MANAGE.substring(0, 78) + intToHex(cardClassNew) + CardDataCpu.FID19_MANAGE.substring(80);
                    }
                }
                // Before the term is replaced, the image is saved in FID15_COMMON_OLD so that a
                // failed file 19 write can restore file 15.
                if (!validTermNew.isEmpty() && !validTermNew.equalsIgnoreCase("NULL") && (validTermNew.length() == 8)) {
                    file15_ResumeFlag = true;
                    FID15_COMMON_OLD = CardDataCpu.FID15_COMMON;
                    CardDataCpu.FID15_COMMON = CardDataCpu.FID15_COMMON.substring(0, 48) + validTermNew + CardDataCpu.FID15_COMMON.substring(56);
                }
                // File 15 is written first, then file 19; cpuUpdateCheck makes the second write
                // after the first reply.
                if (file15_ResumeFlag) {
                    file_Resume_Num = 15;
                    updateBinApdu = "04D6950020" + CardDataCpu.FID15_COMMON.substring(0, 56);
                    // The control value is the valid-term one, while the key code passed is the
                    // enable-date one, as the repair path also does.
                    cpu_oper_file_Resume(updateBinApdu, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
                } else if (file19_ResumeFlag) {
                    file_Resume_Num = 19;
                    updateBinApdu = "04D699002E" + CardDataCpu.FID19_MANAGE.substring(0, 84);
                    cpu_oper_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                } else {
                    file_Resume_Num = 0;
                    operatorCallback.onSuccess("0");
                }
            } else {
                //DESFire卡
                if (operType == 1) {
                    //圈存才允许修改卡类别
                    if (!cardClassNew.isEmpty() && !cardClassNew.equalsIgnoreCase("NULL") && (cardClassNew.length() == 3)) {
                        file14_ResumeFlag = true;
                        CardDataDesfire.FILE14_SALE = CardDataDesfire.FILE14_SALE.substring(0, 38) + intToHex(cardClassNew) + CardDataDesfire.FILE14_SALE.substring(40);
                    }
                }
                // For DESFire the term replaces the first 8 chars of file 01 and the class
                // replaces file 14 chars 38 and 39.
                if (!validTermNew.isEmpty() && !validTermNew.equalsIgnoreCase("NULL") && (validTermNew.length() == 8)) {
                    file01_ResumeFlag = true;
                    // The validity term, 8 characters, replaces the first 8 chars of the file 01 image.
                    CardDataDesfire.FILE01_VALUE_LOADING = validTermNew + CardDataDesfire.FILE01_VALUE_LOADING.substring(8);
                }
                // File 01 goes first, and desfireUpdateCheck moves on to 14 after it; file 14
                // alone starts with 14.
                if (file01_ResumeFlag || file14_ResumeFlag) {
                    if (file01_ResumeFlag) {
                        desfire_oper_file_Resume(1, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode());
                    } else if (file14_ResumeFlag) {
                        desfire_oper_file_Resume(14, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                    } else {
                        file_Resume_Num = 0;
                        operatorCallback.onSuccess("0");
                    }
                } else {
                    operatorCallback.onSuccess("1");
                }
            }
        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
        }
    }

    /**
     * DESFire卡操作恢复
     */
    private void desfire_oper_file_Resume(int fileNo, String file_name, String file_code) {
        // Always sends a fresh Authenticate1, unlike desfire_file_resume, so each file is written
        // in its own authenticated session. fileNo, which may be -1 for a cancel round, is stored
        // in file_Resume_Num for desfireUpdateCheck.
        resumeERndB = null;
        String authenticateApdu = "900A0000010200";
        String selectAppRsp = nfcOperator.sendApdu(authenticateApdu);
        if (!isSWerror(selectAppRsp)) {
            Exception ex = new Exception("Authenticate1失败！");
            operatorCallback.onFail(-2, ex);
            return;
        } else {
            resumeERndB = selectAppRsp.substring(0, 16);
            String file15_AreaCode = CardDataDesfire.FILE15_ISSUER.substring(22, 30);
            String file15_IssuerNo = String.valueOf(Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16));
            // The key request uses the same fields as the repair path: CARD_UID, file 15 chars 22
            // to 29 and the decimal of chars 12 to 19.
            file_Resume_Num = fileNo;
            @SuppressWarnings({"unchecked", "rawtypes"})
            HttpHelper httpHelper = new HttpHelper(handlerDesfireUpdateCheck);
            String postJson = AppJsonUtil.getKeyApplyReqInfo(10, CardDataCommon.CARD_UID, file15_AreaCode, resumeERndB, file15_IssuerNo, file_code, file_name);
            httpHelper.doRequest(postJson);
        }
    }

    /**
     * CPU卡操作恢复
     */
    private void cpu_oper_file_Resume(String apdu_bin, String file_name, String file_code) {
        // Always takes a fresh 4-byte challenge, then posts the same key code, control value and
        // command body as cpu_file_Resume; the reply goes to cpuUpdateCheck.
        resume_challenge = null;
        String rsp = nfcOperator.sendApdu("0084000004");
        if (!isSWerror(rsp)) {
            Exception ex = new Exception("get cheallenge 失败！" + rsp);
            operatorCallback.onFail(-2, ex);
            return;
        } else {
            resume_challenge = rsp.substring(0, 8);
            String challenge = resume_challenge;
            String dataBody = file_code + "|" + file_name + "|" + apdu_bin;

            Log.w("修复请求", dataBody);

            @SuppressWarnings({"unchecked", "rawtypes"})
            HttpHelper httpHelper = new HttpHelper(handlerCpuUpdateCheck);
            String postJson = AppJsonUtil.getWriteMacReqInfo(13, challenge, dataBody);
            httpHelper.doRequest(postJson);
        }
    }

    /**
     * 更新密钥申请返回解析
     * @param result
     */
    public void desfireUpdateCheck(String result) {
        // Handles each DESFire key reply in the update chain. file_Resume_Num 1 writes file 01, 14
        // writes file 14 for type 1, and -1 only authenticates and cancels. A failure either runs
        // a -1 round or cancels at once; after the commit the operation is confirmed.
        try {

            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
            }.getType();
            RespInfo<KeyApplyBusiRespInfo> resp = gson.fromJson(result, type);

            KeyApplyBusiRespInfo keyApplyBusiRespInfo = resp.getBusiness();

            if (keyApplyBusiRespInfo.getOperationResult() == null || !keyApplyBusiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                Exception ex = new Exception(keyApplyBusiRespInfo.getOperationDes());
                operatorCallback.onFail(FailConstants.OTHER_ERROR, ex);
                return;
            }
            String sensitiveData = keyApplyBusiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(FailConstants.OTHER_ERROR, ex);
                return;
            }
            //解包
            sensitiveData = DataChange.nanJingAesEnc(sensitiveData, keyApplyBusiRespInfo.getAliasCode(), keyApplyBusiRespInfo.getRandomCode());
            ShowLog("sensitiveData length:" + sensitiveData.length());
            // The first 32 chars authenticate; the 48-char key form built from chars 33 to 64 only
            // has its length logged.
            String desfireRechargeKey0 = sensitiveData.substring(0, 32);
            String desfireAccKey4 = sensitiveData.substring(33, 65) + sensitiveData.substring(33, 49);
            String auth2Code = "00";
            String APDU_AUTH2 = "90AF000010" + desfireRechargeKey0 + auth2Code;
            String TAC_AUTH2 = nfcOperator.sendApdu(APDU_AUTH2);
            // When Authenticate2 fails, files 01 and -1 cancel at once, while file 14 first runs a
            // -1 round.
            if (!isSWerror(TAC_AUTH2)) {
                errorMsg = "Authenticate2失败！";
                if(file_Resume_Num==1 || file_Resume_Num==-1) {
                    cardOptCancel(operType);
                }else {
                    desfire_oper_file_Resume(-1, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode());
                }
                return;
            } else {
                // A -1 round exists only to authenticate before cancelling, so nothing is written.
                if(file_Resume_Num == -1) {
                    cardOptCancel(operType);
                    return;
                }
                // File 01 gets its first 82 chars plus a fresh check code, the same 42-byte write
                // as the repair path.
                if (file_Resume_Num==1) {
                    String file01_Body = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 82);
                    file01_Body = file01_Body + DataChange.getCheckCode(file01_Body);
                    CardDataDesfire.FILE01_VALUE_LOADING = file01_Body;
                    String APDU_WRITE_DATA = "903D000031010000002A0000" + file01_Body + "00";
                    String CMD_WRITE_FILE_01 = nfcOperator.sendApdu(APDU_WRITE_DATA);
                    Log.w("修复字段","01:" +CMD_WRITE_FILE_01);
                    if (isSWerror(CMD_WRITE_FILE_01)) {
                        // With file 14 still pending, the next round starts here and returns
                        // before the commit; the new round begins with its own Authenticate1.
                        if(file14_ResumeFlag) {
                            desfire_oper_file_Resume(14, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                            return;
                        }
                    } else {
                        errorMsg = "修复file01写卡失败！";
                        cardOptCancel(operType);
                        return;
                    }
                }else if(operType == 1 && file_Resume_Num == 14) {
                    // File 14 gets its first 46 chars plus a check code. A rejected write starts a
                    // -1 round rather than an immediate cancel.
                    String file14_Body = CardDataDesfire.FILE14_SALE.substring(0, 46);
                    file14_Body = file14_Body + DataChange.getCheckCode(file14_Body);
                    CardDataDesfire.FILE14_SALE = file14_Body;
                    String APDU_WRITE_DATA = "903D00001F0E000000180000" + file14_Body + "00";
                    String CMD_WRITE_FILE_14 = nfcOperator.sendApdu(APDU_WRITE_DATA);
                    Log.w("修复字段","14:" +CMD_WRITE_FILE_14);
                    if (isSWerror(CMD_WRITE_FILE_14)) {
                    } else {
                        errorMsg = "修复file14写卡失败！";
                        desfire_oper_file_Resume(-1, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode());
                        return;
                    }
                }
                ShowLog("desfireRechargeKeytemp length:" + desfireAccKey4.length());
                String APDU_COMMIT = "90C7000000";
                // Nothing written in this session counts until this commit; a rejected commit
                // cancels through the same choice as a failed Authenticate2.
                String TAC_COMMIT = nfcOperator.sendApdu(APDU_COMMIT);

                if (isSWerror(TAC_COMMIT)) {

                } else {
                    errorMsg = "修复写卡提交失败！";
                    if(file_Resume_Num==1 || file_Resume_Num==-1) {
                        cardOptCancel(operType);
                    }else {
                        desfire_oper_file_Resume(-1, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode());
                    }
                    return;
                }
            }
            // Confirmation follows the last file written: file 01 for type 2, and for type 1 file
            // 14, or file 01 when no file 14 write is pending. Any other end reports success
            // without confirming.
            if((operType == 2 || operType == 1) && file_Resume_Num == 1) {
                cardOptConfirm(operType);
            }else if(operType == 1 && file_Resume_Num == 14) {
                cardOptConfirm(operType);
            }else {
                //修复后更新成功
                operatorCallback.onSuccess("1");
            }
        }catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            // Any exception, such as short plain text, cancels the operation with the current
            // operType.
            cardOptCancel(operType);
        }
    }

    /**
     * CPU储值申请凭证返回解析
     * @param result
     */
    public void cpuUpdateCheck(String result) {
        // Handles each CPU MAC reply in the update chain. It appends the first 8 plain-text chars
        // to updateBinApdu and writes the card. After file 15 with type 1 it writes file 19 if
        // pending, otherwise it confirms. A failure rolls file 15 back or cancels, as the comments
        // inside describe.
        try {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<RespInfo<GetWriteMacBusiRespInfo>>() {
            }.getType();
            RespInfo<GetWriteMacBusiRespInfo> resp = gson.fromJson(result, type);

            GetWriteMacBusiRespInfo getWriteMacBusiRespInfo = resp.getBusiness();

            if (getWriteMacBusiRespInfo.getOperationResult() == null || !getWriteMacBusiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                Exception ex = new Exception(getWriteMacBusiRespInfo.getOperationDes());
                operatorCallback.onFail(FailConstants.OTHER_ERROR, ex);
                return;
            }
            String sensitiveData = getWriteMacBusiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(FailConstants.OTHER_ERROR, ex);
                return;
            }
            sensitiveData =  DataChange.nanJingAesEnc(sensitiveData, getWriteMacBusiRespInfo.getAliasCode(), getWriteMacBusiRespInfo.getRandomCode());
            ShowLog("sensitiveData length:" + sensitiveData.length());
            // Only the first 8 chars, one 4-byte MAC, are used; a shorter plain text throws and
            // cancels.
            String MAC1Code = sensitiveData.substring(0, 8);

            String responseAPDU = nfcOperator.sendApdu(updateBinApdu + MAC1Code);
            if (!isSWerror(responseAPDU)) {
                Log.e("更新失败",responseAPDU);
                // If file 15 or the rollback itself fails, or file 19 fails with no file 15 change to
                // undo, the operation is cancelled; if file 19 fails after file 15 was written,
                // file 15 is first restored from FID15_COMMON_OLD.
                if(file_Resume_Num==15 || file_Resume_Num==-1 || FID15_COMMON_OLD == null) {
                    errorMsg = "Authenticate2失败！";
                    cardOptCancel(operType);
                    return;
                }
                //更新失败后需要将有效日期修改为历史值
                file_Resume_Num = -1;
                // The rollback rewrites the first 56 chars of the saved image; its reply comes
                // back with file_Resume_Num -1 and then cancels.
                updateBinApdu = "04D6950020" + FID15_COMMON_OLD.substring(0, 56);
                cpu_oper_file_Resume(updateBinApdu, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
                return;
            }

            // Reached when the rollback write has succeeded, so cancel is sent with a hardcoded
            // type 1 whatever operType was.
            if (file_Resume_Num==-1) {
                errorMsg = "Authenticate2失败！";
                cardOptCancel(1);
                return;
            }
            // After file 15 with operType 1, file 19 is written next if it is pending; if it is
            // not, the operation is confirmed.
            if(file_Resume_Num==15&&operType==1){
                if(file19_ResumeFlag){
                    file_Resume_Num = 19;
                    updateBinApdu = "04D699002E" + CardDataCpu.FID19_MANAGE.substring(0, 84);
                    cpu_oper_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                } else {
                    file_Resume_Num = 0;
                    cardOptConfirm(operType);
                }
            }else{
                file_Resume_Num = 0;
                cardOptConfirm(operType);
            }
            // successed is set after the confirm is posted; the caller learns the result from the
            // confirm reply through handlerBlend.
            successed = true;
        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            cardOptCancel(operType);
        }
    }

    /**
     * 卡操作取消
     */
    public void cardOptCancel(int operType) {
        // Posts a cancel with code 19 for a year check, otherwise 16, sending the stored classify,
        // rechargeSeq, class and validity date. The reply goes to handlerFlushes, so the caller
        // gets onFail even when the cancel succeeds.
        @SuppressWarnings("rawtypes")
        HttpHelper httpHelper = new HttpHelper(handlerFlushes);
        int operCode = (operType == 2) ? 19 : 16;
        String postJson = AppJsonUtil.getCardOperCancelReqInfo(operCode, CardDataCommon.classify, CardDataCommon.rechargeSeq,
                CardDataCommon.cardClass, CardDataCommon.ValidDate, CardDataCommon.rechargeSeq, currentDateTime);
        httpHelper.doRequest(postJson);
    }

    /**
     * 卡操作确认
     */
    public void cardOptConfirm(int operType) {
        // Posts a confirm with code 18 for a year check, otherwise 15; handlerBlend reports
        // onSuccess whatever the reply.
        @SuppressWarnings({"unchecked", "rawtypes"})
        HttpHelper httpHelper = new HttpHelper(handlerBlend);
        int operCode = (operType == 2) ? 18 : 15;
        String postJson = AppJsonUtil.getCardOperConfirmReqInfo(operCode, CardDataCommon.classify, CardDataCommon.rechargeSeq);
        httpHelper.doRequest(postJson);
    }

    /**读取市民卡*/
    public void metroRightApplyReadOldCard(NanJingCardCallback operatorCallback){
        // First half of the rights transfer: reads the old card's identity into the old* fields
        // and posts a card-info request, with consume_Key_Type reset to 0 so a DESFire consume-key
        // reply reads the balance.
        this.operatorCallback = operatorCallback;
        this.consume_Key_Type = 0;
        setCurrentDateTime();
        if(CardDataCommon.CARD_TYPE == CardDataCommon.CPU) {
            //CPU卡
            LogUtil.d("NanJingCardReader", "readCardInfo CPU begin!");
            doReadMetroRightsCardCup(2);
        }else {
            //DESFire卡
            doReadMetroRightsCardDesfire(2);
        }
    }


	//读取卡片信息，之后查询卡信息或申请地铁权益
	public void doReadMetroRightsCardCup(int i) {
		// Reads CPU files 15, 19 and 17. With i equal to 2 it keeps the identity in the old*
		// fields and posts a card-info request. Otherwise it also reads file 16 and rights record
		// 2 and posts the rights request (code 21) with the old card's codes. Early returns still
		// go through the finally block.
		successed = false;
		Config.startTime_Total = System.currentTimeMillis();
		String result;
		String return_getBal = null;
		String return_readCardId = null;
		try {
			ShowLog("开始读取CPU卡片基本信息");
			// 选择主目录
			result = nfcOperator
					.sendApdu("00A4040008A00000063201010500");
			if (isSWerror(result)) {
				// 读15文件
				result = nfcOperator
						.sendApdu("00B095001E");
				if (isSWerror(result) && result.length() >= 10) {
					CardDataCpu.FID15_COMMON = result.substring(0,
							result.length() - 4);
					cardNumber = result.substring(21, 40);

					// 读取交通联合管理文件 0019
					result = nfcOperator
							.sendApdu("00B0990040");
					if (isSWerror(result)) {
						CardDataCpu.FID19_MANAGE = result.substring(0,
								result.length() - 4);
						// 读取交通联合管理信息文件
						result = nfcOperator
								.sendApdu("00B097003C");
						if (isSWerror(result)) {
							CardDataCpu.FID17_MANAGE_INFO = result.substring(0,
									result.length() - 4);

							CardDataCommon.aliasCode = CardDataCpu.FID15_COMMON
									.substring(21, 40);
							CardDataCommon.cityCode = CardDataCpu.FID17_MANAGE_INFO
									.substring(12, 16);
							// The psgnCode build matches the other CPU reads: decimal serial
							// padded to 8 digits, prefixed with file 19 chars 5 to 7 and "50000".
							CardDataCommon.psgnCode = Integer.parseInt(
									CardDataCpu.FID19_MANAGE.substring(8, 16),
									16) + "";
							CardDataCommon.psgnCode = "00000000"
									.substring(
											0,
											8 - CardDataCommon.psgnCode.length())
									+ CardDataCommon.psgnCode;
							CardDataCommon.psgnCode = CardDataCpu.FID19_MANAGE
									.substring(5, 8) + "50000"
									+ CardDataCommon.psgnCode;
							CardDataCommon.cardType = "5";
							// The old card needs only its identity, so the read stops here with
							// successed true, and the finally block posts the card-info request.
							if(i ==2){
								// 只记下当前卡片信息，不再读基本信息和权益文件
								CardDataCommon.oldAliasCode = CardDataCommon.aliasCode;
								CardDataCommon.oldPsgnCode = CardDataCommon.psgnCode;
								CardDataCommon.oldCardType = "5";
								successed = true;
								return;
							}
							// 读基本信息
							result = nfcOperator
									.sendApdu("00B0960037");
							if (isSWerror(result)) {
								if (result.length() >= 10) {
									CardDataCpu.FID16_BASIC_INFO = result
											.substring(0, result.length() - 4);
									return_getBal = CardDataCpu.FID16_BASIC_INFO
											.substring(4, 44);

									return_readCardId = CardDataCpu.FID16_BASIC_INFO
											.substring(44, 108);
									// 读权益文件
									result = nfcOperator
											.sendApdu("00B20" + Integer.toHexString(2) + "3c40");
									// Record 2 is read with an expected length of 0x40 = 64 bytes,
									// 128 hex chars; metroRightApplyCheck later rewrites chars 74
									// to 85 of it.
									if (isSWerror(result)) {
										CardDataCpu.METRO_RIGHTS_INFO = result
												.substring(0,
														result.length() - 4);
										successed = true;
									}else{
										//读权益文件失败
										errorMsg = "读权益文件失败";
									}

								} else {
									//读基本信息失败
									errorMsg = "00B0960037失败";
								}

							}else{
								//读基本信息失败
								errorMsg = "00B0960037失败";
							}


						} else {
							// 卡片管理信息读取失败
							errorMsg = "00B097003C失败";
						}

					} else {
						// 卡片不可用,管理文件读取失败
						errorMsg = "00B0990040失败";
					}
				} else {
					// 卡片不可用，信息读取失败
					errorMsg = "00B095001E失败";
				}
			}else{
				//主目录选择失败
				errorMsg = "00A4040008A00000063201010500失败";
			}
		} catch (Exception e) {
			// 防止意外情况
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "("
					+ e.toString() + ")";
		} finally {
			Config.endTime_Total = System.currentTimeMillis();
			LogUtil.i("NanJingCardReader",
					"读卡全部运行时间："
							+ (Config.endTime_Total - Config.startTime_Total)
							+ "ms");
			// The timing log and the request both run from finally, so the early return for the
			// old card still posts its request.
			if (successed) {
				if(i ==2){
					// The old-card request sends empty first and third fields with "0000" in
					// between; the reply goes to cardInfoRequest.
					CardDataCommon.initDatades = "" + "|" + "0000" + "|"
							+ "";
					HttpHelper httpHelper = new HttpHelper(handlerCardInfo);
					httpHelper.doRequest(AppJsonUtil.getCardInfoReqInfo(
							9, CardDataCommon.initDatades));
				}else{
					// rechargeSeq for the rights purchase is the new card's aliasCode plus
					// currentDateTime, reused by the confirm and cancel requests.
					CardDataCommon.rechargeSeq = CardDataCommon.aliasCode
							+ currentDateTime;
					HttpHelper httpHelper = new HttpHelper(handlerMetroRightApplyCheck);
					httpHelper.doRequest(AppJsonUtil.getMetroRightApplyReqInfo(
							21, CardDataCommon.oldAliasCode,
							CardDataCommon.oldPsgnCode, CardDataCommon.oldCardType, return_getBal,
							return_readCardId, CardDataCommon.rechargeSeq));
				}
			} else {
				operatorCallback.onFail(-1, new Exception("读卡失败,请重新读卡"));
			}
		}
	}


	/** 记录交易成功与否 */
	/** 失败时记录错误信息 */
	
	//===================================================================
	
	/**
	 * 读取desfire卡片信息，cardtype为2时申请消费密钥，否则读取地铁权益并请求权益校验
	 */
	public void doReadMetroRightsCardDesfire(int cardtype){
		// Reads DESFire file 15 and derives the identity fields. With cardtype 2 it keeps them as
		// the old card, sends Authenticate1 and posts a consume-key request (code 6). Otherwise it
		// reads the holder file, selects a second application, reads the rights file and posts the
		// rights request (code 21).
		try {
			ShowLog("开始读取desfire卡片基本信息");
			String response;
			response = nfcOperator.sendApdu("905a00000301000000");
			if(!isSWerror(response)){
				errorMsg = "选择应用失败";
				operatorCallback.onFail(-2, new Exception("读卡失败"));
				return;
			}
			
			response = nfcOperator.sendApdu("90bd0000070f00000000000000");
			// The length check only guards against a bare status word; the substrings below reach
			// index 62 of the response, so a shorter response still throws and ends up in the
			// catch block, which reports the failure.
			if(!isSWerror(response) || response.length() < 10){
				errorMsg = "读取卡号失败";
				operatorCallback.onFail(-2, new Exception("读卡失败"));
				return;
			}
			cardNumber = response.substring(50,62);
			CardDataDesfire.FILE15_ISSUER = response.substring(0,response.length() - 4);
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(46, 62);
			CardDataCommon.cardType = "4";
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(4, 8);
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER.substring(9, 12);
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"+Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20),16);
			CardDataCommon.issueSeq = CardDataCommon.psgnCode.substring(8);
			String holder = null;
			// issueSeq, taken from psgnCode after char 8, is sent in the consume-key request
			// below.
			if(cardtype == 2){
				CardDataCommon.oldAliasCode = CardDataCommon.aliasCode;
				CardDataCommon.oldPsgnCode = CardDataCommon.psgnCode;
				CardDataCommon.oldCardType = "4";
			}else{
				response = nfcOperator.sendApdu("90BD0000070d00000000000000");
				if(!isSWerror(response) || response.length() < 10){
					operatorCallback.onFail(-2, new Exception("读卡失败"));
					return;
				}
				CardDataDesfire.FILE13_HOLDER = response.substring(0,response.length() - 4);
			   holder = CardDataDesfire.FILE13_HOLDER.substring(2, 22);
			}
			if(cardtype == 2){
				// The consume-key reply goes to desfireConsumeKey, which reads the balance because
				// metroRightApplyReadOldCard reset consume_Key_Type.
				response = nfcOperator.sendApdu("900A0000010100");
				if(!isSWerror(response)){
					errorMsg = "Authenticate1失败！";
					operatorCallback.onFail(-2, new Exception("Authenticate1失败！"));
					return;
				}
				
				String ERndB = response.substring(0, 16);
				String diversifyData = CardDataDesfire.FILE15_ISSUER.substring(22, 30);
				String card_id =  CardDataCommon.CARD_UID;

				new HttpHelper(handlerDesfireConsumeKey).doRequest(AppJsonUtil
						.getConsumeKeyReqInfo(6, card_id, diversifyData, ERndB, CardDataCommon.issueSeq));

			}else{
				// The rights file lives in another application, so this select comes after the
				// holder read in the first application.
				response = nfcOperator.sendApdu("905a00000302000000");
				if(!isSWerror(response)){
					errorMsg = "选择应用失败";
					operatorCallback.onFail(-2, new Exception("读卡失败"));
					return;
				}
				
				response = nfcOperator.sendApdu("90BD0000070000000000000000");
				// At least 64 chars are needed because metroRightApplyCheck keeps chars up to 52
				// and the file 01 write takes 82.
				if(!isSWerror(response) || response.length() < 64){
					operatorCallback.onFail(-2, new Exception("读地铁权益失败"));
					return;
				}
				CardDataDesfire.METRO_RIGHTS_INFO = response.substring(0,response.length() - 4);
				// The rights request sends the old card's codes with the new card's holder data
				// and rechargeSeq.
				CardDataCommon.rechargeSeq = CardDataCommon.aliasCode
						+currentDateTime;
				//请求判断是否可以购买
				new HttpHelper(handlerMetroRightApplyCheck).doRequest(AppJsonUtil.getMetroRightApplyReqInfo(21, CardDataCommon.oldAliasCode, CardDataCommon.oldPsgnCode, CardDataCommon.oldCardType, null,holder,CardDataCommon.rechargeSeq ));
			}
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(errorMsg));
		}
	}
	
	
	/**
	 *南京地铁申请权益重新开卡（地铁权益）
	 */
	public void metroRightApplyCheck(String response) {
		// Validates rightsTime and rightsAmt and patches the new time and amount into the rights
		// image. The CPU form goes out as an update-record command; the DESFire image goes to a
		// key request. There is no try block, so a non-numeric amount or a short time throws out
		// of the handler.
		Gson gson = new Gson();
		RespInfo<MetroRightApplyBusiRespInfo> reqInfo = gson.fromJson(response, new TypeToken<RespInfo<MetroRightApplyBusiRespInfo>>() {
		}.getType());
		MetroRightApplyBusiRespInfo busiRespInfo = reqInfo.getBusiness();
		if (busiRespInfo.getOperationResult() != null && busiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
			String leftDate = reqInfo.getBusiness().getRightsTime();
			String leftNum = reqInfo.getBusiness().getRightsAmt();
			
			if (leftDate == null || leftNum == null) {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
				return;
			}
			// When rightsTime is not 14 chars, the amount times 100 must fit in 4 hex chars, at
			// most 65535. A 14-char time skips this check.
			if(leftDate.length()!=14){
				if(new BigDecimal(leftNum).multiply(new BigDecimal("100")).intValue()>65535){
					operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回值有误！"));
					return;
				}
			}
			// The amount becomes cents in hex; for example, "12.5" gives 1250, which is "4e2", and
			// addZeroForNum is asked for width 4.
			String Hexnum = Integer.toHexString(new BigDecimal(leftNum).multiply(new BigDecimal("100")).intValue());
			if (CardDataCommon.CARD_TYPE == CardDataCommon.CPU){
				Log.d("NanJingCardReader", "metroRightApplyCheck-oldRights: "+CardDataCpu.METRO_RIGHTS_INFO);
				// Chars 74 to 85 of the 128-char record are replaced by the first 8 chars of
				// rightsTime and the 4-char amount. The length byte 44 is 68 bytes: 64 bytes of
				// record plus the 4-byte MAC appended later.
				updateBinApdu = "04DC023C44"+CardDataCpu.METRO_RIGHTS_INFO.substring(0, 74)+leftDate.substring(0, 8)+StringUtil.addZeroForNum(Hexnum, 4)+CardDataCpu.METRO_RIGHTS_INFO.substring(86);
				Log.d("NanJingCardReader", "metroRightApplyCheck-newRights: "+CardDataCpu.METRO_RIGHTS_INFO);
				cpu_metro_right_file_Resume(updateBinApdu,EnumResumeFile.VALID_TERM_FLAG.getValue(),EnumResumeFile.METRO_RIGHT.getCode());
			}else{
				Log.d("NanJingCardReader", "metroRightApplyCheck-oldRights: "+CardDataDesfire.METRO_RIGHTS_INFO);
				// The DESFire image keeps chars 44 to 47; the time goes into 36 to 43 and the
				// amount into 48 to 51.
				CardDataDesfire.METRO_RIGHTS_INFO = CardDataDesfire.METRO_RIGHTS_INFO.substring(0, 36)+leftDate.substring(0,8)+CardDataDesfire.METRO_RIGHTS_INFO.substring(44,48)+StringUtil.addZeroForNum(Hexnum, 4)+CardDataDesfire.METRO_RIGHTS_INFO.substring(52);
				Log.d("NanJingCardReader", "metroRightApplyCheck-newRights: "+CardDataDesfire.METRO_RIGHTS_INFO);
				desfire_metro_right_file_Resume(1,EnumResumeFile.VALID_TERM_FLAG.getValue(),EnumResumeFile.METRO_RIGHT.getCode());
			}
		   
		} else {
			operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(busiRespInfo.getOperationDes()));
			return;
		}
	}

	//修复地铁权益辅助操作（修复权益区域内子域）
	private void desfire_metro_right_file_Resume(int fileNumber,String value, String TagName) {
		// Sends Authenticate1 and posts a key request (code 10) with the rights control value and
		// key code. The reply goes to desfireUpdateMetroRights, which writes the patched image.
		resumeERndB = null;
		String response = nfcOperator.sendApdu("900A0000010200");
		if (!isSWerror(response)) {
			operatorCallback.onFail(-2, new Exception("Authenticate1失败！"));
			return;
		}
		resumeERndB = response.substring(0, 16);
		String card_id = CardDataCommon.CARD_UID;
		String issuer = CardDataDesfire.FILE15_ISSUER;
		String divdata = issuer.substring(22, 30);
		/** 卡序列号 */
		String card_seq = Integer.parseInt(issuer.substring(12, 20), 16) + "";
		// The card sequence is the decimal of file 15 chars 12 to 19, the same value the repair
		// key requests send.
		new HttpHelper(handlerMetroRightsWriteDesfire)
				.doRequest(AppJsonUtil.getKeyApplyReqInfo(10, card_id,
						divdata, resumeERndB, card_seq, TagName, value));
	}
	
	/**
	 * Same challenge-and-MAC request as cpu_file_Resume: key code, position value and full command
	 * joined by "|", code 13. The reply goes to cpuUpdateMetroRights.
	 */
	private void cpu_metro_right_file_Resume(String value,String posin,String TagName){
		resume_challenge = null;
		String response =  nfcOperator.sendApdu("0084000004");
		if (!isSWerror(response)){
			operatorCallback.onFail(-2, new Exception("get cheallenge 失败！"+response));
			return;
		}
		resume_challenge = response.substring(0, 8);
		HttpHelper httpHelper = new HttpHelper(handlerMetroRightsWriteCpu);
		StringBuilder buidler = new StringBuilder(TagName).append("|").append(posin).append("|").append(value);
		Log.w("修复请求",buidler.toString());
		httpHelper.doRequest(AppJsonUtil.getWriteMacReqInfo(13, resume_challenge, buidler.toString()));
	}
	/**
	 * 更新地铁权益二级子域
	 */
	public void desfireUpdateMetroRights(String response) {
		// Handles the DESFire rights key reply. It authenticates with the first 32 plain-text
		// chars, writes the first 82 chars of the patched rights image plus a check code as file
		// 01, commits, and confirms. Every card failure and any exception cancels the purchase
		// instead.
		try {
			Gson gson = new Gson();
			RespInfo<KeyApplyBusiRespInfo> reqInfo = gson.fromJson(response, new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
			}.getType());
			if (reqInfo.getBusiness().getOperationResult() != null && reqInfo.getBusiness().getOperationResult().equalsIgnoreCase("10000")) {
				String response_sensitive_data = reqInfo.getBusiness().getSensitiveData();
				String alias_code = reqInfo.getBusiness().getAliasCode();
				String random_code = reqInfo.getBusiness().getRandomCode();
				if (response_sensitive_data == null) {
					operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
					return;
				}
				response_sensitive_data = DataChange.nanJingAesEnc(response_sensitive_data,alias_code,random_code);
				ShowLog("sensitiveData received");
				
				String newKey = response_sensitive_data.substring(0, 32);
				String TSMEncRndA = response_sensitive_data.substring(33, 65) + response_sensitive_data.substring(33, 49);
				
				
				response = nfcOperator.sendApdu("90AF000010" + newKey + "00");
				if (!isSWerror(response)) {
					errorMsg = "Authenticate2失败！";
					/** 执行权益取消操作 */
					metroRightsCancel();
					return;
				}
				
				//文件01设置校验码
				CardDataDesfire.FILE01_VALUE_LOADING = CardDataDesfire.METRO_RIGHTS_INFO.substring(0, 82) + DataChange.getCheckCode(CardDataDesfire.METRO_RIGHTS_INFO.substring(0, 82));
				response = nfcOperator.sendApdu("903D000031010000002A0000" + CardDataDesfire.FILE01_VALUE_LOADING + "00");
				Log.w("修复字段", "01:" + response);
				if(!isSWerror(response)){
					errorMsg = "修复file01写卡失败！";
					/** 执行权益取消操作 */
					metroRightsCancel();
					return;
				}
				
				response = nfcOperator.sendApdu("90C7000000");
				if (!isSWerror(response)) {
					errorMsg = "修复写卡提交失败！";
					/** 执行权益取消操作 */
					metroRightsCancel();
					return;
				}
				/**
				 * 提交地铁权益购买记录，确认交易
				 */
				metroRightsConfirm();
				// onSuccess("1") is reported right after the confirm is posted, before its reply;
				// handlerBlend then reports again when the reply arrives.
				operatorCallback.onSuccess("1");
			} else {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(reqInfo.getBusiness().getOperationDes()));
				return;
			}
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			metroRightsCancel();
		}
	}
	
	/**
	 * 写卡出现异常时取消地铁权益交易
	 */
	private void metroRightsCancel() {
		// Cancel (code 23) sends the old card's codes with rechargeSeq as both order and sequence.
		// Its reply goes to handlerFlushes, which always reports onFail.
		new HttpHelper(handlerFlushes).doRequest(
				AppJsonUtil.getMetroRightCancelReqInfo(23, CardDataCommon.oldAliasCode,
						CardDataCommon.oldPsgnCode,
						CardDataCommon.oldCardType,
						CardDataCommon.rechargeSeq,
						currentDateTime,
						CardDataCommon.rechargeSeq));
	}
	
	/**
	 * 提交地铁权益购买记录，确认交易
	 */
	private void metroRightsConfirm() {
		// Confirm (code 22) sends the old card's codes and rechargeSeq; handlerBlend reports
		// onSuccess whatever the reply.
		new HttpHelper(handlerBlend).doRequest(
				AppJsonUtil.getMetroRightApplyConfirmReqInfo(22, CardDataCommon.oldAliasCode,
						CardDataCommon.oldPsgnCode,
						CardDataCommon.oldCardType,
						CardDataCommon.rechargeSeq));
	}
	
	/**
	 * 更新地铁权益二级子域
	 */
	public void cpuUpdateMetroRights(String response) {
		// Handles the CPU rights MAC reply. It appends the first 8 plain-text chars to
		// updateBinApdu from metroRightApplyCheck, writes the record and confirms. The caller
		// hears back only through the confirm reply, or through the cancel after a failed write or
		// an exception.
		try {
			Gson gson = new Gson();
			RespInfo<GetWriteMacBusiRespInfo> reqInfo = gson.fromJson(response, new TypeToken<RespInfo<GetWriteMacBusiRespInfo>>() {
			}.getType());
			if (reqInfo.getBusiness().getOperationResult() != null && reqInfo.getBusiness().getOperationResult().equalsIgnoreCase("10000")) {
				String response_sensitive_data = reqInfo.getBusiness().getSensitiveData();
				String alias_code = reqInfo.getBusiness().getAliasCode();
				String random_code = reqInfo.getBusiness().getRandomCode();
				if (response_sensitive_data == null) {
					operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回错误！"));
					return;
				}
				response_sensitive_data = DataChange.nanJingAesEnc(response_sensitive_data,alias_code,random_code);
				ShowLog("sensitiveData received");
				
				String macReply = response_sensitive_data.substring(0, 8);
				//更新权益APDU
				response = nfcOperator.sendApdu(updateBinApdu+macReply);
				if (!isSWerror(response)) {
					Log.e("更新失败", response);
					errorMsg = "Authenticate2失败！";
					/** 执行权益取消操作 */
					metroRightsCancel();
					return;
				}
				/**
				 * 提交地铁权益购买记录，确认交易
				 */
				metroRightsConfirm();
				successed = true;
			} else {
				operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception(reqInfo.getBusiness().getOperationDes()));
				return;
			}
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
			metroRightsCancel();
		}
	}


	private void getM1CardReadKey(){
		ShowLog("开始读取M1卡片基本信息");
		String response = nfcOperator.sendApdu("905a00000301000000");
		if(!isSWerror(response)){
			errorMsg = "选择应用失败";
			operatorCallback.onFail(-2, new Exception("读卡失败"));
			return;
		}
	}
}
