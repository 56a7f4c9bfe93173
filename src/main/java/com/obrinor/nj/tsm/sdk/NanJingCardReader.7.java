package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataDesfire;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.NJTransactionDetail;
import com.obrinor.nj.tsm.sdk.pojo.RecordInfo;
import com.obrinor.nj.tsm.sdk.pojo.RecordsInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CardStatusBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.KeyApplyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 南京一卡通操作类
 *
 */
@SuppressLint("NewApi")
public class NanJingCardReader {

    private String cardNumber;
    private String errorMsg;
    CardOperator nfcOperator;
    String currentDateTime;
    String currentDate;
    String currentDateAddOneYear;
    long currentDateTimes;
    private ArrayList<NJTransactionDetail> transactionsArrayList;
    RecordsInfo mRecordsInfo = new RecordsInfo();


    public void desfireInfoCheckConsumeKey(String strResponse) {
        try {

            RespInfo<KeyApplyBusiRespInfo> resp = null;
            Gson gson = new Gson();
            resp = gson.fromJson(strResponse,
                    new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
                    }.getType());

            KeyApplyBusiRespInfo busiresp = resp.getBusiness();
            // Any operation result other than "10000", including null, is reported as a -3 failure
            // with the server's description.
            if (busiresp.getOperationResult() != null
                    && busiresp.getOperationResult().equalsIgnoreCase("10000")) {
                String sensitiveData = busiresp.getSensitiveData();

                if (sensitiveData == null) {
                    operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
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
                // The blacklist file is rebuilt from its first 42 hex characters plus a freshly
                // computed check code, so any tail past index 42 read from the card is dropped
                // before writing back.
                CardDataDesfire.FILE05_BLACKLIST = CardDataDesfire.FILE05_BLACKLIST.substring(0, 42) + check;
                command = "903D00001D05000000160000" + CardDataDesfire.FILE05_BLACKLIST + "00";
                cardRespone = nfcOperator.sendApdu(command);
                if (!isSWerror(cardRespone)) {
                    operatorCallback.onFail(-2, new Exception("黑名单修复写卡失败！"));
                    return;
                }
                // The write above is not applied until this commit command succeeds; a failure
                // here leaves the blacklist file as it was.
                command = "90C7000000";
                cardRespone = nfcOperator.sendApdu(command);
                if (!isSWerror(cardRespone)) {
                    operatorCallback.onFail(-2, new Exception("黑名单修复写卡提交失败！"));
                    return;
                }
                //利用消费认证获取充值认证
                desfireCardResume_RechargeKey();

            } else {
                operatorCallback.onFail(-3, new Exception(busiresp.getOperationDes()));
                return;
            }
        } catch (Exception e) {
            // An exception here only records errorMsg; operatorCallback is never called, so the
            // caller gets no success or failure callback.
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
        }
    }

    //读取desfire卡片基本信息并申请密钥，geFlag为1时申请提现
    public void getDesfireConsumeKey(final int geFlag) {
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
            // shorter than 62 characters throws and ends the read without a callback.
            cardNumber = cardRespone.substring(50, 62);

            CardDataCommon.CARD_cardNumber = cardNumber;// 卡号
            ShowLog("cardNumber" + cardNumber);


            //取交易记录

            command = "90bb0000070400000000000000";
            cardRespone = nfcOperator.sendApdu(command);
            boolean flag = true;
            StringBuilder theRecordsBuilders = new StringBuilder();

            // The card answers 91AF while more record data remains; each chunk's payload, minus
            // its 4-character status word, is appended and 90AF is sent for the next chunk until
            // another status ends the loop.
            do {
                // A chunk ending in any other status word is not appended, but it still ends the
                // loop, so the records collected so far are kept.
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
            // Each record is 32 hex characters (16 bytes); a trailing part shorter than that is
            // ignored. Inserting at index 0 puts the records in reverse of their card order.
            while ((begin + 32) <= theRecords.length()) {
                transactionsArrayList.add(0, new NJTransactionDetail(theRecords.substring(
                        begin, begin + 32)));
                begin += 32;
            }

            //南京十六进制交易记录
            int beginnew = 0;
            List<RecordInfo> records = new ArrayList<RecordInfo>();
            records.removeAll(records);
            while ((beginnew + 32) <= theRecords.length()) {
                String strFile04 = theRecords.substring(beginnew, beginnew + 32);
                RecordInfo info = new RecordInfo();
                String type = strFile04.substring(20, 22);
                info.setRecordsType(type);
                String timestr = strFile04.substring(12, 20);
                // Record times are seconds since the epoch; for most types 28800 seconds (8 hours)
                // is subtracted before formatting, while types 0b, 11 and 00 are used as stored.
                Long t1 = 28800L;
                if (type.equals("0b") || type.equals("11") || type.equals("00")) {
                    t1 = 0L;
                }
                Long lTime = (Long.valueOf(timestr, 16) - t1) * 1000;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                info.setRecordsTime(sdf.format(Long.parseLong(lTime + "")));

                //每条记录的交易的金额
                String stringValueOfRecords = strFile04.substring(24, 26) + strFile04.substring(22, 24);
                long valueOfRecords = Integer.parseInt(strFile04.substring(26, 28) + stringValueOfRecords, 16);
                // Cents are written as two separate digits so that values such as 5 become "0.05".
                info.setRecordsValue((valueOfRecords / 100) + "." + ((valueOfRecords % 100) / 10) + (valueOfRecords % 100) % 10);
                records.add(info);
                beginnew += 32;
            }
            mRecordsInfo.setRecordsInfos(records);

            CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(46, 62);
            CardDataCommon.cardType = "4";
            CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(4, 8);
            CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER.substring(9, 12);
            // The middle of psgnCode is the issuer file bytes at offsets 12..19 parsed as a hex
            // int in decimal. A value above 0x7FFFFFFF makes parseInt throw.
            CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000" + Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16);
            // Uses currentDateTime, so setCurrentDateTime must have run first, as every public
            // entry point does.
            CardDataCommon.rechargeSeq = CardDataCommon.psgnCode + currentDateTime;
            CardDataCommon.cardClass = CardDataDesfire.FILE14_SALE.substring(38, 40);
            CardDataCommon.enableDate = CardDataDesfire.FILE14_SALE.substring(0, 8);
            CardDataCommon.creditCount = CardDataDesfire.FILE01_VALUE_LOADING.substring(30, 34);
            // issueSeq is everything after the 8th character of psgnCode, that is, after the
            // 3-character issuer code and "40000".
            CardDataCommon.issueSeq = CardDataCommon.psgnCode.substring(8);

            //卡有效期字段
            CardDataCommon.expirationDate = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 8);

            //卡类型转为十进制并补足3位
            int iCardClass = Integer.valueOf(CardDataDesfire.FILE14_SALE.substring(38, 40), 16);
            if (iCardClass >= 100)
                CardDataCommon.cardClass = String.valueOf(iCardClass);
            else if (iCardClass >= 10) {
                CardDataCommon.cardClass = "0" + String.valueOf(iCardClass);
            } else {
                CardDataCommon.cardClass = "00" + String.valueOf(iCardClass);
            }

            //Authenticate1，取卡片随机数
            command = "900A0000010100";
            cardRespone = nfcOperator.sendApdu(command);
            if (!isSWerror(cardRespone)) {
                errorMsg = "Authenticate1失败！";
                operatorCallback.onFail(-2, new Exception("Authenticate1失败！"));
                return;
            }
            // The first 16 hex characters (8 bytes) of the Authenticate1 response are the card
            // random sent to the server.
            String cardRandom = cardRespone.substring(0, 16);
            String issuerData = CardDataDesfire.FILE15_ISSUER.substring(22, 30);

            // With geFlag 1 the cash withdrawal request is sent and the method returns; otherwise
            // the consume key request is sent.
            if (geFlag == 1) {
                //充值金额字节序反转
                String rechargeValue = CardDataCommon.rechargeValue.substring(6, 8)
                        + CardDataCommon.rechargeValue.substring(4, 6)
                        + CardDataCommon.rechargeValue.substring(2, 4)
                        + CardDataCommon.rechargeValue.substring(0, 2);
                // The fields are joined with "|" in a fixed order, so any change to this order
                // changes the string sent as initData.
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
            HttpHelper httpHelper = new HttpHelper(handlerDesfireConsumeKey);
            httpHelper.doRequest(AppJsonUtil.getConsumeKeyReqInfo(6, CardDataCommon.CARD_UID, issuerData, cardRandom,
                    CardDataCommon.issueSeq));

        } catch (Exception e) {
            // As in desfireInfoCheckConsumeKey, an exception is recorded in errorMsg only and no
            // callback fires.
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            return;
        }
    }

    private String mOrderNo = "";
    private String mInAccCode = "";
    private String mInAccType = "";
    private String mCashWithDarwNo = "";
    private String mCashWithDarwType = "0001";

    private NanJingCardCallback operatorCallback;

    /**
     * This is 0 for balance and read, and 1 for the status check.
     */
    private int consume_Key_Type = 0;

    /**
     * 获取余额
     */
    public void getBalance(NanJingCardCallback operatorCallback) {
        this.operatorCallback = operatorCallback;
        consume_Key_Type = 0;

        setCurrentDateTime();

        // CARD_TYPE 2 means a CPU card, handled by the Cup paths; any other value takes the
        // Desfire path.
        if (CardDataCommon.CARD_TYPE == 2) {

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
        this.operatorCallback = operatorCallback;
        consume_Key_Type = 0;
        setCurrentDateTime();

        if (CardDataCommon.CARD_TYPE == 2) {

            LogUtil.d("NanJingCardReader", "readCardInfo CPU begin!");
            doReadCardCup();
            return;
        } else {
            getDesfireConsumeKey(0);
            return;
        }
    }

    String mCheckFlag = "";

    /**
     * 獲取卡信息
     */
    public void checkCardInfo(String flag, NanJingCardCallback operatorCallback) {
        this.operatorCallback = operatorCallback;
        mCheckFlag = flag;
        setCurrentDateTime();

        if (CardDataCommon.CARD_TYPE == 2) {
            doCheckCardCup();
        } else {
            doCheckCardDesfire();
        }
    }

    public void setCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String dateTime = sdf.format(date);
        currentDateTime = dateTime;
        currentDate = dateTime.substring(0, 8);//yyyyMMdd
        Calendar ca = Calendar.getInstance();
        int yearWillAdd = 1;
        // Only the year is raised by one. A run on Feb 29 relies on Calendar's lenient handling of
        // the resulting date.
        ca.set(Calendar.YEAR, ca.get(Calendar.YEAR) + yearWillAdd);
        currentDateAddOneYear = sdf.format(ca.getTime()).substring(0, 8);

        // This is the time in whole seconds since the epoch.
        currentDateTimes = date.getTime() / 1000;
    }

    /**
     * 卡状态查询 可充值查询判断
     */
    public void getCardStatus(NanJingCardCallback operatorCallback) {
        this.operatorCallback = operatorCallback;
        consume_Key_Type = 1;
        setCurrentDateTime();
        // ValidDate must already have been read from the card (yyyyMMdd), or this compare fails; a
        // date after it is reported as out of validity with code 8.
        if (currentDate.compareTo(CardDataCommon.ValidDate) > 0) {
            this.operatorCallback.onFail(8, new Exception("卡不在有效期"));
            return;
        }

        if (CardDataCommon.CARD_TYPE == 2) {

            HttpHelper httpHelper = new HttpHelper(handlerCardStatus);
            httpHelper.doRequest(AppJsonUtil.getCardStatusReqInfo(5));
            return;
        } else {
            // For Desfire cards, a local blacklist flag of "04" fails with code 7 without
            // contacting the server.
            if (CardDataDesfire.file05_BlacklistFalg.equalsIgnoreCase("04")) {
                this.operatorCallback.onFail(7, new Exception("黑名单卡"));
            } else {
                HttpHelper httpHelper = new HttpHelper(handlerCardStatus);
                httpHelper.doRequest(AppJsonUtil.getCardStatusReqInfo(5));
                return;
            }
        }
    }


    @SuppressLint("SimpleDateFormat")
    public void cardStatus(String strResponse) {

        RespInfo<CardStatusBusiRespInfo> resp;
        Gson gson = new Gson();
        resp = gson.fromJson(strResponse,
                new TypeToken<RespInfo<CardStatusBusiRespInfo>>() {
                }.getType());

        // resp and its business part are assumed non-null; only the two status fields are checked
        // for null.
        if (resp.getBusiness().getCardStatus() == null || resp.getBusiness()
                .getLossStatus() == null) {
            operatorCallback.onFail(-2, new Exception("卡状态为空！"));
            return;
        }
        CardDataCommon.cardStatus = resp.getBusiness().getCardStatus();
        CardDataCommon.lossStatus = resp.getBusiness().getLossStatus();

        // lossStatus "1" is caught here with code 0, so the code-1 branch below is never reached.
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

}
