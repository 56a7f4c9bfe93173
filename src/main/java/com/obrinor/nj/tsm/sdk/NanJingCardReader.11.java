package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataCpu;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

@SuppressLint("NewApi")
public class NanJingCardReader {
    private boolean successed = false;
    private String errorMsg;
    int operType;
    private NanJingCardCallback operatorCallback;
    private String cardNumber;
    String currentDateTime;
    CardOperator nfcOperator;



    public void doOperateCardCup(String classifyCode) {
        // Reset first so a result from an earlier call cannot count as success.
        successed = false;
        try {
            if (!isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))) {
                errorMsg = "00A4040008A00000063201010500" + "失败";
                return;
            }
            String strf15j2 = nfcOperator.sendApdu("00B095001E");
            // The length check comes before substring, because a response without data would
            // otherwise leave only the status word and an empty record.
            if (!isSWerror(strf15j2) || strf15j2.length() < 10) {
                errorMsg = "00B095001E" + "失败";
                return;
            }
            CardDataCpu.FID15_COMMON = strf15j2.substring(0, strf15j2.length() - 4);
            // Characters 21-39 of the FID15 response form the card number; a response shorter than
            // 40 characters throws and is reported through the catch.
            cardNumber = strf15j2.substring(21, 40);
            String strf16j3 = nfcOperator.sendApdu("00B0960037");
            if (!isSWerror(strf16j3) || strf16j3.length() < 10) {
                errorMsg = "00B0960037" + "失败";
                return;
            }
            CardDataCpu.FID16_BASIC_INFO = strf16j3.substring(0, strf16j3.length() - 4);

            String strf17j10 = nfcOperator.sendApdu("00B097003C");
            // These two reads have no length check, so a status-only reply stores an empty record
            // and the substrings below throw.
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
            // Bytes 5-8 of FID19 are read as hex and rewritten in decimal. For "0000012C" this
            // gives "300", which is padded to "00000300" and prefixed with three hex digits and
            // "50000". Eight hex digits above 7FFFFFFF make parseInt throw, and the catch reports
            // that as a failure.
            CardDataCommon.psgnCode = Integer.parseInt(CardDataCpu.FID19_MANAGE.substring(8,16), 16)+"";
            // left-pad the decimal value to 8 digits
            int count=8-CardDataCommon.psgnCode.length();
            String psgnCodeStr="00000000";
            psgnCodeStr=psgnCodeStr.substring(0,count)+CardDataCommon.psgnCode;
            CardDataCommon.psgnCode=CardDataCpu.FID19_MANAGE.substring(5,8)+"50000"+psgnCodeStr;
            CardDataCommon.cardCheckCode = CardDataCpu.FID19_MANAGE.substring(16, 24);//检验码
            CardDataCommon.cardType = "5";
            CardDataCommon.cardClass = CardDataCpu.FID17_MANAGE_INFO.substring(20, 22);
            CardDataCommon.enableDate = CardDataCpu.FID15_COMMON.substring(40, 48);
            CardDataCommon.attribution = CardDataCpu.FID17_MANAGE_INFO.substring(8, 12);
            CardDataCommon.ValidDate = CardDataCpu.FID15_COMMON.substring(48, 56);
            CardDataCommon.classify = classifyCode;
            successed = true;
        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
        } finally {
            // The server request runs only when every read and parse above succeeded. An early
            // return leaves successed false, so the caller receives onFail.
            if (successed) {
                String expiryDateHex = CardDataCpu.FID15_COMMON.substring(48, 56);
                String f10strinfo = CardDataCpu.FID16_BASIC_INFO.substring(4, 44);
                String f6strinfo = CardDataCpu.FID16_BASIC_INFO.substring(44, 108);
                // Bytes 39-40 of the FID19 record are parsed as hex, so the value lies in 0-255
                // and the padding below always yields exactly three digits, overwriting the
                // two-character class taken from FID17.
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
                // The recharge sequence is the card alias followed by currentDateTime, which must
                // be set before this call.
                CardDataCommon.rechargeSeq = CardDataCommon.aliasCode + currentDateTime;

                // Only operType 1 and 2 send a request; any other value completes without calling
                // the callback.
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


}
