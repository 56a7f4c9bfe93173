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
    /*** 卡相关操作的结果 */
    private boolean successed = false;
    /*** 错误信息 */
    private String errorMsg;
    /*** 回调函数 */
    private NanJingCardCallback operatorCallback;

    CardOperator nfcOperator;

    private String cardNumber;

    String mCheckFlag = "";

    /**
     * 检测卡信息
     */
    public void doCheckCardCup() {
        // Reset first, because the finally block decides between sending the check request and
        // calling onFail from this flag alone.
        successed = false;
        try {
            // Every step below runs only when isSWerror returns true for the previous response;
            // each failing step records its own APDU in errorMsg.
            String DDF1_RESP = nfcOperator.sendApdu("00A4040008A00000063201010500"); // 应用选择
            if (isSWerror(DDF1_RESP)) {

                String FID_15_RESP = nfcOperator.sendApdu("00B095001E");
                if (isSWerror(FID_15_RESP) && FID_15_RESP.length() >= 10) {
                    // The last four hex characters are the status word and are cut off; the same
                    // applies to the other files.
                    CardDataCpu.FID15_COMMON = FID_15_RESP.substring(0, (FID_15_RESP.length() - 4));
                    // This needs at least 40 characters even though only 10 are checked. A shorter
                    // response throws here, is caught, and ends in onFail.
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

                                // The 8 hex characters are read as a decimal count, e.g.
                                // "000003E8" gives "1000". Values above 7FFFFFFF throw and end in
                                // onFail.
                                CardDataCommon.psgnCode = "" + Integer.parseInt(CardDataCpu.FID19_MANAGE.substring(8, 16), 16);
                                // Left-pads the decimal to 8 digits, e.g. "1000" becomes
                                // "00001000". A result longer than 8 digits makes the substring
                                // throw.
                                String psgnCodeSendStr = "00000000".substring(0, 8 - CardDataCommon.psgnCode.length())
                                        + CardDataCommon.psgnCode;
                                // The final code is three characters of FID19, then "50000", then
                                // the padded count.
                                CardDataCommon.psgnCode = CardDataCpu.FID19_MANAGE.substring(5, 8) + "50000" + psgnCodeSendStr;

                                CardDataCommon.cardCheckCode = CardDataCpu.FID19_MANAGE.substring(16, 24);
                                CardDataCommon.cardType = "5";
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
            // Returning here still runs the finally block. successed is still false there, so the
            // failure reaches the callback.
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
            return;
        } finally {
            if (successed) {
                String enableDate = CardDataCpu.FID15_COMMON.substring(40, 48);
                String validDate = CardDataCpu.FID15_COMMON.substring(48, 56);
                String birthday = CardDataCpu.FID16_BASIC_INFO.substring(44, 108);
                String sex = CardDataCpu.FID16_BASIC_INFO.substring(108, 110);
                String attribution = CardDataCpu.FID17_MANAGE_INFO.substring(8, 12);
                // This byte replaces the cardClass taken from FID17 above.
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
                // With this flag only the valid date is sent and the other fields are "NULL".
                // Otherwise all six fields are joined with "|".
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

                // The result arrives through handlerInfoCheck, not through operatorCallback on
                // this path.
                HttpHelper httpHelper = new HttpHelper(handlerInfoCheck);
                String mReqInfo = AppJsonUtil.getCardInfoCheckReqInfo(12, CardDataCommon.initDatades);
                httpHelper.doRequest(mReqInfo);
            } else {
                operatorCallback.onFail(-1, new Exception("诊断异常！"));
            }
        }

    }

}
