package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.NJTransactionDetail;
import com.obrinor.nj.tsm.sdk.pojo.RecordsInfo;
import java.util.ArrayList;

/*
 * The handlers below route server replies to the card operation steps.
 * Message codes: 100 = NET_OK, 101 = NET_ERROR, 102 = OTHER_ERROR.
 */
@SuppressLint("NewApi")
public class NanJingCardReader {

    protected static final String TAG = "NanJingCardReader";

    /**
     * AID selected for DESFire cards, given as a hex string.
     */
    public static final String DesFireAID = "D2760000850100";                               //南京的AID

    private String cardNumber;			                //卡号
    private String cardBalance;                         //卡余额
    private String errorMsg;			                //错误信息
    private boolean successed = false;
    private String cardOlnSeq = "";
    private String mPayOrderId = "";
    private String mCardNo = "";
    private String mTransType = "";
    private String mOrderNo = "";
    /**
     * Starts at "0001" instead of an empty string, so this default is used until an operation sets
     * the order type.
     */
    private String mOrderType = "0001";
    private String mOutAccCode = "";
    private String mInAccCode = "";
    private String mInAccType = "";
    private String mCashWithDarwNo = "";
    /**
     * Also defaults to "0001", the same as mOrderType.
     */
    private String mCashWithDarwType = "0001";
    private int consume_Key_Type = 0;
    /**
     * Card kinds: 0 for DESFire and 1 for CPU; these are instance fields, not constants.
     */
    private int CARD_DESFIRE = 0;
    private int CARD_CPU = 1;

    /**
     * Handlers are bound to the main looper, so every reply step and every operatorCallback call
     * below runs on the UI thread, whichever thread posted the message.
     */
    private Handler handlerCardInfo = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String before the switch, so a non-String obj throws here even
            // for the error codes that never read it.
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("card info NetConstants.NET_OK：" + xmlResult);
                    cardInfoRequest(xmlResult);
                    break;

                case 101:

                    ShowLog("card info NetConstants.NET_ERROR");
                    // operatorCallback is read when a message arrives, so it must be set before
                    // any request that posts to this handler; if it is still null, this throws on
                    // the main thread.
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;

                case 102:

                    ShowLog("card info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
                    break;

                // Unknown message codes are dropped without any callback, so a caller waiting on
                // this step gets no reply; the other step handlers below, except blend and
                // reversal, share this behaviour.
                default:
                    break;
            }
        }
    };

    private Handler handlerInfoCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("check info NetConstants.NET_OK：" + xmlResult);
                    cardInfoCheck(xmlResult);
                    break;

                case 101:

                    ShowLog("check info NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;

                case 102:

                    ShowLog("check info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
                    break;

                default:
                    break;

            }
        }
    };

    private Handler handlerCpuCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("cpu check NetConstants.NET_OK：" + xmlResult);
                    cpuInfoCheck(xmlResult);
                    break;

                case 101:

                    ShowLog("cpu check NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;

                case 102:

                    ShowLog("cpu check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    private Handler handlerDesfireInfoCheckRechargeKey = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("desfire recharge check NetConstants.NET_OK：" + xmlResult);
                    desfireInfoCheckRechargeKey(xmlResult);
                    break;

                case 101:

                    ShowLog("desfire recharge check NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;

                case 102:

                    ShowLog("desfire recharge check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    private Handler handlerDesfireInfoCheckConsumeKey = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("desfire info check NetConstants.NET_OK：" + xmlResult);
                    desfireInfoCheckConsumeKey(xmlResult);
                    break;

                case 101:

                    ShowLog("desfire info check NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;

                case 102:

                    ShowLog("desfire info check NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shared by all operations on this reader; values left over from an earlier operation stay
     * until overwritten.
     */
    String mCheckFlag = "";

    /**
     * Cpu Cash reqeuest
     */
    private Handler handlerCashWithdrawCpu = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("cpu cash NetConstants.NET_OK：" + xmlResult);
                    // A successful withdraw request moves on to the MAC1 check, not straight to a
                    // callback.
                    cpuCheckMac1(xmlResult);
                    break;

                case 101:

                    ShowLog("cpu cash NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败，赎回申请写卡失败！"));
                    break;

                case 102:

                    ShowLog("cpu cash NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败，赎回申请写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };


    private Handler handlerRecharge = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("recharge NetConstants.NET_OK：" + xmlResult);
                    // A successful recharge request moves on to the MAC2 check before anything is
                    // reported.
                    cpuCheckMac2(xmlResult);
                    break;

                case 101:

                    ShowLog("recharge NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败，充值申请写卡失败！"));
                    break;

                case 102:

                    ShowLog("recharge NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败，充值申请写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Every outcome of the blend step goes to onSuccess, failures included; callers can only tell
     * them apart by the message text, "操作成功！" versus the failure text.
     */
    private Handler handlerBlend = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("blend NetConstants.NET_OK：" + xmlResult);
                    operatorCallback.onSuccess("操作成功！");
                    break;

                case 101:

                    ShowLog("blend NetConstants.NET_ERROR");
                    operatorCallback.onSuccess("充值或取现操作失败, 勾兑失败！");
                    break;

                case 102:

                    ShowLog("blend NetConstants.OTHER_ERROR");
                    operatorCallback.onSuccess("充值或取现操作失败, 勾兑失败！");
                    break;

                default:
                    // Unlike the other handlers, an unknown message code here still reports to the
                    // caller, so the operation never ends silently at this step.
                    operatorCallback.onSuccess("充值或取现操作失败, 勾兑失败！");
                    break;
            }
        }
    };

    private Handler handlerDesfireRecharge = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("desfire recharge NetConstants.NET_OK：" + xmlResult);
                    // Success hands the reply to ceshiTest_rechargeDesfire, so the DESFire
                    // recharge outcome depends on that method.
                    ceshiTest_rechargeDesfire(xmlResult);
                    break;

                case 101:

                    ShowLog("desfire recharge NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败，充值申请写卡失败！"));
                    break;

                case 102:

                    ShowLog("desfire recharge NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败，充值申请写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };


    private Handler handlerCardStatus = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case 100:

                    ShowLog("status NetConstants.NET_OK：" + xmlResult);
                    cardStatus(xmlResult);
                    break;

                case 101:

                    ShowLog("status NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败，获取卡状态失败！"));
                    break;

                case 102:

                    ShowLog("status NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败，获取卡状态失败！"));
                    break;

                default:
                    break;
            }
        }
    };

    private Handler handlerCardStatusRecharge = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case 100:

                    ShowLog("card recharge NetConstants.NET_OK：" + xmlResult);
                    cardStatusRecharge(xmlResult);
                    break;

                case 101:

                    ShowLog("card recharge NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;

                case 102:

                    ShowLog("card recharge NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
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
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case 100:

                    ShowLog("handlerDesfireCashWithdraw NetConstants.NET_OK：" + xmlResult);
                    desfireCashWithdraw(xmlResult);
                    break;

                case 101:

                    ShowLog("handlerDesfireCashWithdraw NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败，申请赎回写卡失败！"));
                    break;

                case 102:

                    ShowLog("handlerDesfireCashWithdraw NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败，申请赎回写卡失败！"));
                    break;

                default:
                    break;
            }
        }
    };

    private Handler handlerDesfireConsumeKey = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;

            switch (msg.what) {
                case 100:

                    ShowLog("handlerDesfireConsumeKey NetConstants.NET_OK：" + xmlResult);
                    desfireConsumeKey(xmlResult);
                    break;

                case 101:

                    ShowLog("handlerDesfireConsumeKey NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;

                case 102:

                    ShowLog("handlerDesfireConsumeKey NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The reversal step reports through onFail even when the server accepts it: code 10 means the
     * operation failed but the reversal succeeded, while -1 and -3 mean the reversal itself
     * failed.
     */
    private Handler handlerFlushes = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:

                    ShowLog("handlerFlushes NetConstants.NET_OK：" + xmlResult);
                    operatorCallback.onFail(10, new Exception("操作失败，冲正成功！"));
                    break;

                case 101:

                    ShowLog("handlerFlushes NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败, 冲正失败！"));
                    break;

                case 102:

                    ShowLog("handlerFlushes NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败, 冲正失败！"));
                    break;

                default:
                    // Unknown codes are reported as a failed reversal with -3, so the caller
                    // always gets exactly one callback from this step.
                    operatorCallback.onFail(-3, new Exception("返回失败, 冲正失败！"));
                    break;
            }
        }
    };

    /**
     * Values of operType: 1 for withdrawal and 0 for recharge, as the comment on operType also
     * states.
     */
    static private int OPT_RRDEEM = 1; //取现
    static private int OPT_RECHARGE = 0;//充值
    /**
     * String flags "1" and "0", kept apart from the int operation codes above.
     */
    private static String FLAG_1 = "1";
    private static String FLAG_0 = "0";

    private Handler handlerCardOperCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String xmlResult = (String) msg.obj;
            switch (msg.what) {
                case 100:
                    ShowLog("check info NetConstants.NET_OK：" + xmlResult);
                    // Shares its log text with handlerInfoCheck, so logs alone can't tell these
                    // two steps apart; the work goes to cardUpdateCheck here, not cardInfoCheck.
                    cardUpdateCheck(xmlResult);
                    break;
                case 101:
                    ShowLog("check info NetConstants.NET_ERROR");
                    operatorCallback.onFail(-1, new Exception("网络连接失败"));
                    break;
                case 102:
                    ShowLog("check info NetConstants.OTHER_ERROR");
                    operatorCallback.onFail(-3, new Exception("服务器返回失败"));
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
    String rndNumber;
    String currentDate;
    String currentDateTime;
    String currentDateAddOneYear;
    String Amount;
    String FID15_COMMON_OLD;
    String mac1;
    String mac2;
    String keyVer;
    String algorithmFalg;
    String TAC = "";
    long currentDateTimes;
    private ArrayList<NJTransactionDetail> transactionsArrayList;
    RecordsInfo mRecordsInfo = new RecordsInfo();
    /**
     * Tag link for the current card, replaced for each card that is read.
     */
    IsoDep card;
    /**
     * 1 for withdrawal and 0 for recharge, matching OPT_RRDEEM and OPT_RECHARGE.
     */
    int operType; //1 取现，0 充值

    CardOperator nfcOperator;
    /**
     * Eight zero bytes, one 8-byte block.
     */
    byte[] IV_V = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private NanJingCardCallback operatorCallback;





    /**
     * Per-file resume flags mark which card files still need rewriting when a CPU or DESFire write
     * is resumed; they keep their values between operations until cleared.
     */
    boolean file19_ResumeFlag = false;

    boolean file15_ResumeFlag = false;
    boolean file16_ResumeFlag = false;
    boolean file17_ResumeFlag = false;
    boolean file15_resumeFlag_enableDate = false;
    boolean file15_resumeFlag_validTerm = false;
    String updateBinApdu = "";
    boolean cpu_resume_write = false;
    private int file_Resume_Num = 0;
    /**
     * Stays null until a resume supplies a challenge, so code using it must handle null.
     */
    private String resume_challenge = null;

    boolean file01_ResumeFlag = false;

    boolean file05_ResumeFlag = false;
    boolean file13_ResumeFlag = false;
    boolean file14_ResumeFlag = false;
    boolean file02_App3_ResumeFlag = false;
    boolean file14_ResumeFlag_enableDate = false;
    boolean file14_ResumeFlag_cardClass = false;
    boolean desfire_resume_write = false;
    /**
     * Null until a DESFire resume sets it, the same rule as resume_challenge.
     */
    private String resumeERndB = null;





}
