/*
 * Builds JSON request strings for the Nanjing app forwarding side. Most public methods follow one
 * path: create a ReqInfo, fill its common fields from the statics on CardDataCommon through
 * fillBaseData, attach an operation-specific business object, and serialize the result with Gson.
 * fillBaseData has to run before the business object is built, because many builders read the
 * alias code, random code, card type, psgn code, city code or device identifier back from the
 * ReqInfo, and several pass one argument through DataChange.nanJingAesDec keyed by the alias code
 * and the fresh random code. Every such call also writes a new six-character random code into the
 * shared CardDataCommon.randomCode, so that static always holds the code of the most recently
 * built request. The YuLin methods skip fillBaseData and serialize a standalone request object
 * built only from their arguments, leaving CardDataCommon untouched.
 */
package com.obrinor.nj.tsm.sdk.util;

import com.google.gson.Gson;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.pojo.request.BlendBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardCheckBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardInfoBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardOperCancelBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardOperConfirmBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardReadKeyForM1BusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardStatusBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardUpdateBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CardYearCheckBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CashWithdrawCpuBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CashWithdrawDesfireBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.ConsumeKeyBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.CpuMac2BusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.DesfireRechargeBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.FlushesBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.GetWriteMacBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.KeyApplyBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.MetroRightApplyBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.MetroRightApplyCancelBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.MetroRightApplyConfirmBusiReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.ReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.YuLinCpuMac2ReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.YuLinPayOrderReqInfo;
import com.obrinor.nj.tsm.sdk.pojo.request.YuLinRechargeNotifyReqInfo;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;

/**
 * 南京APP转发端的json构建器
 */
public class AppJsonUtil {
    //产生的随机码随机码字典
    private static String charCode="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    /**
     * Copies the session-wide values held as statics on CardDataCommon into the request envelope,
     * so every builder that calls it sends whatever version, business number, check code, system
     * number, psgn code, alias code, city code, device identifier and card type CardDataCommon
     * holds at that moment. The only value produced here rather than copied is the random code.
     */
    private static void fillBaseData(ReqInfo reqInfo) {

        //设置版本号
        reqInfo.setVersion(CardDataCommon.version);
        //设置业务流水号
        reqInfo.setBusiNum(CardDataCommon.busiNum);
        //设置组织号
        reqInfo.setCheckCode(CardDataCommon.checkCode);
        //设置系统码
        reqInfo.setSystemNum(CardDataCommon.systemNum);
        //设置子应用
        reqInfo.setPsgnCode(CardDataCommon.psgnCode);
        //设置aes秘钥
        reqInfo.setAliasCode(CardDataCommon.aliasCode);
        //设置城市编码
        reqInfo.setCityCode(CardDataCommon.cityCode);
        //设置设备唯一标识
        reqInfo.setDeviceUnicode(CardDataCommon.deviceUnicode);

        new SimpleDateFormat("yyyyMMddHHmmss");
        //设置随机码
        CardDataCommon.randomCode = getRandomCode(6);
        // The code is stored in CardDataCommon.randomCode first and then copied here, so the
        // static and this request carry the same value until the next builder call overwrites the
        // static with a new code.
        reqInfo.setRandomCode(CardDataCommon.randomCode);
        //设置卡类型
        reqInfo.setCardType(CardDataCommon.cardType);
    }
    /**
     * 卡密钥下发
     */
    public static String getDesfireRechargeKeyReqInfo(int step,
                                                      String busiCardType,
                                                      String appId,
                                                      String cityCode,
                                                      String versionId,
                                                      String aesReserve1,
                                                      String aesReserve2
    ) {
        // Only aesReserve2 goes through nanJingAesDec in this builder; aesReserve1 and the other
        // strings are placed in the business object exactly as passed.
        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);
        // This step must follow fillBaseData, because reqInfo.getAliasCode() and
        // reqInfo.getRandomCode() have to return the values just set for this request; called
        // earlier, they would read whatever a freshly constructed ReqInfo holds.
        reqInfo.setBusiness(
                new DesfireRechargeBusiReqInfo(
                        step,
                        busiCardType,
                        appId,
                        cityCode,
                        versionId,
                        aesReserve1,
                        DataChange.nanJingAesDec(aesReserve2,reqInfo.getAliasCode(),reqInfo.getRandomCode())
                )
        );
        // Gson's default configuration omits fields whose value is null, so any envelope or
        // business field left unset is absent from the JSON rather than sent as null.
        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    /**
     * Same shape as the recharge key builder but with a single reserve field, and that field
     * (aesReserve1) is the one passed through nanJingAesDec with this request's alias code and
     * random code.
     */
    public static String getCpuMac2ReqInfo(int step,
                                           String busiCardType,
                                           String appId,
                                           String cityCode,
                                           String versionId,
                                           String aesReserve1
    ) {
        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);
        reqInfo.setBusiness(
                new CpuMac2BusiReqInfo(
                        step,
                        busiCardType,
                        appId,
                        cityCode,
                        versionId,
                        DataChange.nanJingAesDec(aesReserve1,reqInfo.getAliasCode(),reqInfo.getRandomCode())
                )
        );
        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }
    /**
     * Unlike the envelope builders, this takes every value from its arguments and never calls
     * fillBaseData, so it neither reads CardDataCommon nor replaces the shared random code; the
     * eleven arguments go to the YuLinCpuMac2ReqInfo constructor in the same order they arrive.
     */
    public static String getYuLinCpuMac2ReqInfo(String mac1 ,
                                                String cardNo,
                                                String cardTradeIndex,
                                                String randomData,
                                                String tac,
                                                String tradeTime,
                                                String balance,
                                                String rechargeAmount,
                                                String v,
                                                String orderNo,
                                                String cardType
    ) {

        YuLinCpuMac2ReqInfo ylReqInfo = new YuLinCpuMac2ReqInfo(
                mac1, cardNo, cardTradeIndex, randomData, tac, tradeTime, balance, rechargeAmount, v, orderNo,cardType);
        Gson gson = new Gson();
        return gson.toJson(ylReqInfo);
    }
    public static String getYuLinQueryRechargOrderReqInfo(String orderNo,
                                                  int curPageNo,int pageSize
    ) {

        // Reuses YuLinCpuMac2ReqInfo through its overload taking one String and two ints. Any
        // fields that overload leaves null are dropped from the JSON by Gson's default settings.
        YuLinCpuMac2ReqInfo ylReqInfo = new YuLinCpuMac2ReqInfo(orderNo,curPageNo,pageSize) ;

        Gson gson = new Gson();
        return gson.toJson(ylReqInfo);
    }
    public static String getYuLinRechargeNotifyReqInfo(String orderNo,String plainText
    ) {

        // The notify request carries plainText exactly as given; no nanJingAesDec call and no
        // common fields are involved.
        YuLinRechargeNotifyReqInfo ylReqInfo = new YuLinRechargeNotifyReqInfo(orderNo,plainText) ;

        Gson gson = new Gson();
        return gson.toJson(ylReqInfo);
    }
    public static String getYuLinPayrderReqInfo(
                                                String cardNo,
                                                String cardTradeIndex,
                                                String randomData,
                                                String tac,
                                                String tradeTime,
                                                String cardBalance,
                                                String orderNo,
                                                String orderAmount,
                                                String cardType
    ) {

        // The nine arguments are passed to YuLinPayOrderReqInfo in the order received, with no
        // envelope and no shared state.
        YuLinPayOrderReqInfo ylReqInfo = new YuLinPayOrderReqInfo(
                cardNo, cardTradeIndex, randomData, tac, tradeTime, cardBalance, orderNo, orderAmount,cardType) ;

        Gson gson = new Gson();
        return gson.toJson(ylReqInfo);
    }
    public static String getYuLinPayAmtReqInfo(String cardNo,
                                               String cardType,
                                               String orderNo
    ) {

        // The two int literals make Java pick the overload taking three Strings and two ints,
        // distinct from the one-String, two-int overload used for order queries. Card number, card
        // type and order number fill the String slots, and both int slots get 0.
        YuLinCpuMac2ReqInfo ylReqInfo = new YuLinCpuMac2ReqInfo(cardNo,cardType,orderNo,0,0) ;

            Gson gson = new Gson();
            return gson.toJson(ylReqInfo);
        }
    public static String getBlendReqInfo(int step,
                                         String busiCardType,
                                         String appId,
                                         int deposit,
                                         int balance
    ) {
        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);
        // Here busiCardType is the argument decoded through nanJingAesDec; appId, deposit and
        // balance are passed unchanged.
        reqInfo.setBusiness(
                new BlendBusiReqInfo(
                        step,
                        DataChange.nanJingAesDec(busiCardType,reqInfo.getAliasCode(),reqInfo.getRandomCode()),
                        appId,
                        deposit,
                        balance
                )
        );
        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getFlushesReqInfo(int step,
                                           String appId,
                                           String cityCode,
                                           String versionId,
                                           String aesReserve1,
                                           int deposit,
                                           int balance,
                                           String isRefund,
                                           String aesReserve2
    ) {
        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // In this builder appId is the decoded value, while aesReserve1 and isRefund go in as
        // given.
        FlushesBusiReqInfo flushesBusiReqInfo = new FlushesBusiReqInfo(
                step,
                DataChange.nanJingAesDec(appId,reqInfo.getAliasCode(),reqInfo.getRandomCode()),
                cityCode,
                versionId,
                aesReserve1, deposit,
                balance,
                isRefund
        );

        // The sensitive data is set only for a non-null, non-empty aesReserve2. For null or "",
        // nanJingAesDec is never called and the setter is skipped, so the field keeps whatever the
        // constructor gave it, and Gson leaves it out if that is null.
        if(aesReserve2 != null && !aesReserve2.isEmpty()) {
            flushesBusiReqInfo.setSensitiveData(DataChange.nanJingAesDec(aesReserve2,reqInfo.getAliasCode(),reqInfo.getRandomCode()));
        }

        reqInfo.setBusiness(flushesBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    /**
     * The smallest builder: the business object carries only the step, and every other value in
     * the JSON comes from fillBaseData.
     */
    public static String getCardStatusReqInfo(int step) {

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);
        reqInfo.setBusiness(new CardStatusBusiReqInfo(step));
        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getConsumeKeyReqInfo(int step,
                                              String cardType,
                                              String cardNo,
                                              String cardVerNo,
                                              String tradeAmount){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // No argument is decoded here. The cardType argument is the caller's value and is separate
        // from the card type that fillBaseData copies into the envelope, so the JSON can hold two
        // different card types.
        ConsumeKeyBusiReqInfo consumeKeyBusiReqInfo = new ConsumeKeyBusiReqInfo(
                step,
                cardType,
                cardNo,
                cardVerNo,
                tradeAmount
        );

        reqInfo.setBusiness(consumeKeyBusiReqInfo);
        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }


    public static String getCashWithdrawCpuReqInfo(int step,
                                                   String cardType,
                                                   String cityCode,
                                                   String appId,
                                                   String keyVersionNo,
                                                   String aesReserve){
        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Only keyVersionNo is passed through nanJingAesDec, using this request's alias code and
        // random code; aesReserve is passed as given.
        CashWithdrawCpuBusiReqInfo cashWithdrawCpuBusiReqInfo = new CashWithdrawCpuBusiReqInfo(
                step,
                cardType,
                cityCode,
                appId,
                DataChange.nanJingAesDec(keyVersionNo,reqInfo.getAliasCode(),reqInfo.getRandomCode()),
                aesReserve
        );

        reqInfo.setBusiness(cashWithdrawCpuBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getCashWithdrawDesfireReqInfo(int step,
                                                       String cardType,
                                                       String cityCode,
                                                       String appCode,
                                                       String appVersionNo,
                                                       String tradeFeeMode,
                                                       String tradeFee,
                                                       String keyVersionNo,
                                                       String aesReserve){
        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Follows the CPU withdrawal pattern with three extra fee and version fields; as there,
        // only keyVersionNo is decoded and aesReserve stays as passed.
        CashWithdrawDesfireBusiReqInfo cashWithdrawCpuBusiReqInfo = new CashWithdrawDesfireBusiReqInfo(
                step,
                cardType,
                cityCode,
                appCode,
                appVersionNo,
                tradeFeeMode,
                tradeFee,
                DataChange.nanJingAesDec(keyVersionNo,reqInfo.getAliasCode(),reqInfo.getRandomCode()),
                aesReserve
        );

        reqInfo.setBusiness(cashWithdrawCpuBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getCardInfoReqInfo(int step,
                                            String cardType){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // cardType is decoded before use, so callers supply it in the form nanJingAesDec accepts
        // rather than as a plain card type.
        CardInfoBusiReqInfo cardInfoBusiReqInfo = new CardInfoBusiReqInfo(
                step,
                DataChange.nanJingAesDec(cardType,reqInfo.getAliasCode(),reqInfo.getRandomCode())
        );
        reqInfo.setBusiness(cardInfoBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getCardInfoCheckReqInfo(int step,
                                                 String cardType){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Identical to getCardInfoReqInfo except for the business class; cardType is decoded the
        // same way with the same alias code and random code.
        CardCheckBusiReqInfo cardCheckBusiReqInfo = new CardCheckBusiReqInfo(
                step,
                DataChange.nanJingAesDec(cardType,reqInfo.getAliasCode(),reqInfo.getRandomCode())
        );
        reqInfo.setBusiness(cardCheckBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getKeyApplyReqInfo(int step,
                                            String cardType,
                                            String aidflvl,
                                            String cardVerNo,
                                            String tradeAmount,
                                            String tradeFeeType,
                                            String aesReserve2){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Nothing is decoded here; aesReserve2 is passed as given, unlike the same-named argument
        // in getDesfireRechargeKeyReqInfo and getFlushesReqInfo.
        KeyApplyBusiReqInfo keyApplyBusiReqInfo = new KeyApplyBusiReqInfo(
                step,
                cardType,
                aidflvl,
                cardVerNo,
                tradeAmount,
                tradeFeeType,
                aesReserve2
        );
        reqInfo.setBusiness(keyApplyBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getWriteMacReqInfo(int step,
                                            String cityCode,
                                            String downloadMac2){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // downloadMac2 is the decoded argument; cityCode is the caller's value, not the one
        // fillBaseData placed in the envelope.
        GetWriteMacBusiReqInfo getWriteMacBusiReqInfo = new GetWriteMacBusiReqInfo(
                step,
                cityCode,
                DataChange.nanJingAesDec(downloadMac2,reqInfo.getAliasCode(),reqInfo.getRandomCode())
        );
        reqInfo.setBusiness(getWriteMacBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }


    /**
     * Draws each character independently from charCode. nextInt(62) yields 0 to 61, matching the
     * 62 characters in charCode (26 lower case, 26 upper case, 10 digits), so every index is
     * valid; the bound is a literal and must change if charCode changes length. For the length of
     * 6 used in fillBaseData there are 62^6 = 56,800,235,584 possible codes, and a length of 0 or
     * less returns an empty string because the loop body never runs.
     */
    private static String getRandomCode(int length) {
        StringBuffer buffer=new StringBuffer();
        SecureRandom random=new SecureRandom();
        for (int i=0;i<length;i++)
        {
            buffer.append(charCode.charAt(random.nextInt(62)));
        }
        return buffer.toString();
    }

    public static String getCardUpdateCheckReqInfo(int step,
                                                   String cardNo,
                                                   String askUpdate,
                                                   String askBalance,
                                                   String askCardMsg,
                                                   String checkFailed,
                                                   String aesReserve){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Card type, alias code, psgn code, city code and device identifier are read back from the
        // envelope, so they are the CardDataCommon values and appear at both levels of the JSON.
        // The positions must match the constructor's parameter order, because all twelve arguments
        // are untyped ints and Strings.
        CardUpdateBusiReqInfo cardUpdateBusiReqInfo = new CardUpdateBusiReqInfo(
                step,
                cardNo,
                reqInfo.getCardType(),
                reqInfo.getAliasCode(),
                reqInfo.getPsgnCode(),
                reqInfo.getCityCode(),
                askUpdate,
                askBalance,
                askCardMsg,
                checkFailed,
                reqInfo.getDeviceUnicode(),
                aesReserve
        );
        reqInfo.setBusiness(cardUpdateBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getCardYearCheckReqInfo(int step,
                                                 String cardNo,
                                                 String cityCode,
                                                 String versionNum,
                                                 String aesReserve){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Two city codes reach the constructor: reqInfo.getCityCode() from CardDataCommon in sixth
        // place and the cityCode argument in seventh, so swapping them would still compile.
        CardYearCheckBusiReqInfo cardYearCheckBusiReqInfo = new CardYearCheckBusiReqInfo(
                step,
                cardNo,
                reqInfo.getCardType(),
                reqInfo.getAliasCode(),
                reqInfo.getPsgnCode(),
                reqInfo.getCityCode(),
                cityCode,
                versionNum,
                reqInfo.getDeviceUnicode(),
                aesReserve
        );
        reqInfo.setBusiness(cardYearCheckBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getCardOperConfirmReqInfo(int step,
                                                   String cardNo,
                                                   String reconfirmFlag
                                                   ){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Same copy-back pattern with no decoding; reconfirmFlag comes last, after the device
        // identifier.
        CardOperConfirmBusiReqInfo cardOperConfirmBusiReqInfo = new CardOperConfirmBusiReqInfo(
                step,
                cardNo,
                reqInfo.getCardType(),
                reqInfo.getAliasCode(),
                reqInfo.getPsgnCode(),
                reqInfo.getDeviceUnicode(),
                reconfirmFlag
        );
        reqInfo.setBusiness(cardOperConfirmBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }


    public static String getCardOperCancelReqInfo(int step,
                                                   String cardNo,
                                                   String operationId,
                                                   String yearCheckResult,
                                                   String oldCardNo,
                                                   String cancelReason,
                                                   String aesReserve2){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // The argument order differs from the parameter order: operationId is the method's second
        // parameter but the constructor's ninth argument, after yearCheckResult, oldCardNo and the
        // device identifier. Any reordering must follow the constructor, because the compiler
        // cannot catch swapped Strings.
        CardOperCancelBusiReqInfo cardOperCancelBusiReqInfo = new CardOperCancelBusiReqInfo(
                step,
                cardNo,
                reqInfo.getCardType(),
                reqInfo.getAliasCode(),
                reqInfo.getPsgnCode(),
                yearCheckResult,
                oldCardNo,
                reqInfo.getDeviceUnicode(),
                operationId,
                cancelReason,
                aesReserve2
        );
        reqInfo.setBusiness(cardOperCancelBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getCardReadKeyForM1ReqInfo(int step,
                                                    String cardNumber,
                                                    String cardVerNo,
                                                    String cardAppId,
                                                    String aesKeyVer,
                                                    String leftAesKey,
                                                    String rightAesKey){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // No envelope value is copied into the business object and nothing is decoded; leftAesKey
        // and rightAesKey are passed through as given.
        CardReadKeyForM1BusiReqInfo cardReadKeyForM1BusiReqInfo = new CardReadKeyForM1BusiReqInfo(
                step,
                cardNumber,
                cardVerNo,
                cardAppId,
                aesKeyVer,
                leftAesKey,
                rightAesKey
        );
        reqInfo.setBusiness(cardReadKeyForM1BusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getMetroRightApplyReqInfo(int step,
                                                    String cardType,
                                                    String cardNo,
                                                    String cityCode,
                                                    String customerId,
                                                    String levelAgreementVerNo,
                                                    String cardOfKeyReserve){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Two card types are passed: the cardType argument second and reqInfo.getCardType() from
        // CardDataCommon seventh, around the alias and psgn codes read back from the envelope.
        MetroRightApplyBusiReqInfo metroRightApplyBusiReqInfo = new MetroRightApplyBusiReqInfo(
                step,
                cardType,
                cardNo,
                cityCode,
                reqInfo.getAliasCode(),
                reqInfo.getPsgnCode(),
                reqInfo.getCardType(),
                customerId,
                levelAgreementVerNo,
                reqInfo.getDeviceUnicode(),
                cardOfKeyReserve
        );
        reqInfo.setBusiness(metroRightApplyBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getMetroRightApplyConfirmReqInfo(int step,
                                                   String  cardNo,
                                                   String  cityCode,
                                                   String  customerId,
                                                   String  trueFalseFlag){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // The caller's cityCode and customerId come before the envelope values, and trueFalseFlag
        // comes last after the device identifier; nothing is decoded.
        MetroRightApplyConfirmBusiReqInfo metroRightApplyConfirmBusiReqInfo = new MetroRightApplyConfirmBusiReqInfo(
                step,
                cardNo,
                cityCode,
                customerId,
                reqInfo.getAliasCode(),
                reqInfo.getPsgnCode(),
                reqInfo.getCardType(),
                reqInfo.getDeviceUnicode(),
                trueFalseFlag
        );
        reqInfo.setBusiness(metroRightApplyConfirmBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }

    public static String getMetroRightCancelReqInfo(int step,
                                                    String cardType,
                                                    String cardNo,
                                                    String cityCode,
                                                    String customerId,
                                                    String processVersionNo,
                                                    String cardTradeStatus){

        ReqInfo reqInfo = new ReqInfo();
        //补充通用字段
        fillBaseData(reqInfo);

        // Follows the rights-apply layout: the caller's cardType second and the envelope card type
        // seventh, with processVersionNo and cardTradeStatus passed unchanged around the device
        // identifier.
        MetroRightApplyCancelBusiReqInfo metroRightApplyCancelBusiReqInfo = new MetroRightApplyCancelBusiReqInfo(
                step,
                cardType,
                cardNo,
                cityCode,
                reqInfo.getAliasCode(),
                reqInfo.getPsgnCode(),
                reqInfo.getCardType(),
                customerId,
                processVersionNo,
                reqInfo.getDeviceUnicode(),
                cardTradeStatus

        );
        reqInfo.setBusiness(metroRightApplyCancelBusiReqInfo);

        Gson gson = new Gson();
        return gson.toJson(reqInfo);
    }
}
