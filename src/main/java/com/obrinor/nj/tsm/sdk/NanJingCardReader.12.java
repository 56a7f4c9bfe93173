package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataCpu;
import com.obrinor.nj.tsm.sdk.data.CardDataDesfire;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.EnumResumeFile;
import com.obrinor.nj.tsm.sdk.pojo.response.CardUpdateBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.GetWriteMacBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.KeyApplyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

/**
 * 南京市民卡读卡类
 */
@SuppressLint("NewApi")
public class NanJingCardReader {
    private NanJingCardCallback operatorCallback;
    int operType;

    private String errorMsg;

    String currentDateTime;
    private int consume_Key_Type = 0;

    //恢复
    boolean file19_ResumeFlag = false;
    boolean file15_ResumeFlag = false;
    String updateBinApdu = "";
    private int file_Resume_Num = 0;
    String FID15_COMMON_OLD;
    private String resume_challenge = null;

    CardOperator nfcOperator;

    private boolean successed = false;

    //DESFire卡恢复
    boolean file01_ResumeFlag = false;
    boolean file14_ResumeFlag = false;
    private String resumeERndB = null;

    /**
     * 更新卡标识检查返回解析
     * @param result
     */
    @SuppressLint("NewApi")
    public void cardUpdateCheck(String result) {
        FID15_COMMON_OLD = null;
        try {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<RespInfo<CardUpdateBusiRespInfo>>() {
            }.getType();
            RespInfo<CardUpdateBusiRespInfo> resp = gson.fromJson(result, type);

            CardUpdateBusiRespInfo cardUpdateBusiRespInfo = resp.getBusiness();
            if (cardUpdateBusiRespInfo.getOperationResult() == null || !cardUpdateBusiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                Exception ex = new Exception(cardUpdateBusiRespInfo.getOperationDes());
                operatorCallback.onFail(-3, ex);
                return;
            }

            String cardClassNew = cardUpdateBusiRespInfo.getCardClass();
            String validTermNew = cardUpdateBusiRespInfo.getValidTerm();
            if (validTermNew == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(-3, ex);
                return;
            }
            if (operType == 1 && cardClassNew == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(-3, ex);
                return;
            }
            if (CardDataCommon.CARD_TYPE == 2) {
                //CPU卡
                file19_ResumeFlag = false;
                file15_ResumeFlag = false;
                if (operType == 1) {
                    //圈存才允许修改卡类别
                    if (!cardClassNew.isEmpty() && !cardClassNew.equalsIgnoreCase("NULL") && (cardClassNew.length() == 3)) {
                        file19_ResumeFlag = true;
                        // The card class sits at hex chars 78-79 of FID19_MANAGE; the 3-character
                        // value is converted by intToHex and spliced in, the rest of the record
                        // kept as is.
                        CardDataCpu.FID19_MANAGE = CardDataCpu.FID19_MANAGE.substring(0, 78) + intToHex(cardClassNew) + CardDataCpu.FID19_MANAGE.substring(80);
                    }
                }
                if (!validTermNew.isEmpty() && !validTermNew.equalsIgnoreCase("NULL") && (validTermNew.length() == 8)) {
                    file15_ResumeFlag = true;
                    // The old FID15 image is kept so a failed update can write the previous
                    // validity date back; cpuUpdateCheck reads it when rolling back.
                    FID15_COMMON_OLD = CardDataCpu.FID15_COMMON;
                    // The validity term, 8 characters, replaces hex chars 48-55 of FID15_COMMON.
                    CardDataCpu.FID15_COMMON = CardDataCpu.FID15_COMMON.substring(0, 48) + validTermNew + CardDataCpu.FID15_COMMON.substring(56);
                }
                // File 15 is written before file 19; cpuUpdateCheck starts the file 19 write only
                // after file 15 succeeds and only when operType is 1.
                if (file15_ResumeFlag) {
                    file_Resume_Num = 15;
                    // The UPDATE BINARY header plus 56 hex chars (28 bytes) of FID15; the MAC
                    // returned by the server is appended before sending.
                    updateBinApdu = "04D6950020" + CardDataCpu.FID15_COMMON.substring(0, 56);
                    cpu_oper_file_Resume(updateBinApdu, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
                } else if (file19_ResumeFlag) {
                    file_Resume_Num = 19;
                    // Same scheme for file 19: the header plus 84 hex chars (42 bytes) of
                    // FID19_MANAGE.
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
                        // The card class goes into hex chars 38-39 of FILE14_SALE.
                        CardDataDesfire.FILE14_SALE = CardDataDesfire.FILE14_SALE.substring(0, 38) + intToHex(cardClassNew) + CardDataDesfire.FILE14_SALE.substring(40);
                    }
                }
                if (!validTermNew.isEmpty() && !validTermNew.equalsIgnoreCase("NULL") && (validTermNew.length() == 8)) {
                    file01_ResumeFlag = true;
                    // The first 8 chars are replaced with CardDataCommon.ValidDate, not with
                    // validTermNew; validTermNew only decides whether the write happens.
                    CardDataDesfire.FILE01_VALUE_LOADING = CardDataCommon.ValidDate + CardDataDesfire.FILE01_VALUE_LOADING.substring(8);
                }
                // File 01 is repaired first; desfireUpdateCheck chains to file 14 after a
                // successful file 01 write.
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
            // Exceptions are only recorded in errorMsg; no callback is fired, so the caller gets
            // neither success nor failure.
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
        }
    }

    /**
     * DESFire卡操作恢复
     */
    private void desfire_oper_file_Resume(int fileNo, String file_name, String file_code) {
        resumeERndB = null;
        String authenticateApdu = "900A0000010200";
        String selectAppRsp = nfcOperator.sendApdu(authenticateApdu);
        if (!isSWerror(selectAppRsp)) {
            Exception ex = new Exception("Authenticate1失败！");
            operatorCallback.onFail(-2, ex);
            return;
        } else {
            // The first 8 bytes (16 hex chars) of the Authenticate response are sent to the server
            // as the encrypted card challenge.
            resumeERndB = selectAppRsp.substring(0, 16);
            String file15_AreaCode = CardDataDesfire.FILE15_ISSUER.substring(22, 30);
            // The issuer number is parsed from 8 hex chars to decimal; for example "0000001A" is
            // sent as "26".
            String file15_IssuerNo = String.valueOf(Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16));
            // file_Resume_Num records which file this key request is for; desfireUpdateCheck
            // branches on it, and -1 means a rollback that ends in cancel.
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
        resume_challenge = null;
        String rsp = nfcOperator.sendApdu("0084000004");
        if (!isSWerror(rsp)) {
            Exception ex = new Exception("get cheallenge 失败！" + rsp);
            operatorCallback.onFail(-2, ex);
            return;
        } else {
            // The first 4 bytes (8 hex chars) of GET CHALLENGE feed the server's MAC computation
            // for this single write.
            resume_challenge = rsp.substring(0, 8);
            String challenge = resume_challenge;
            // The request body is the code, name and APDU joined by "|", so the server computes
            // the MAC over the exact APDU that will be sent.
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
        try {

            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
            }.getType();
            RespInfo<KeyApplyBusiRespInfo> resp = gson.fromJson(result, type);

            KeyApplyBusiRespInfo keyApplyBusiRespInfo = resp.getBusiness();

            if (keyApplyBusiRespInfo.getOperationResult() == null || !keyApplyBusiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                Exception ex = new Exception(keyApplyBusiRespInfo.getOperationDes());
                operatorCallback.onFail(-3, ex);
                return;
            }
            String sensitiveData = keyApplyBusiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(-3, ex);
                return;
            }
            //解包
            sensitiveData = DataChange.nanJingAesEnc(sensitiveData, keyApplyBusiRespInfo.getAliasCode(), keyApplyBusiRespInfo.getRandomCode());
            ShowLog("sensitiveData length:" + sensitiveData.length());
            // The key takes the first 32 hex chars; index 32 is skipped, and the second field
            // starts at 33.
            String desfireRechargeKey0 = sensitiveData.substring(0, 32);
            // Builds 48 hex chars: the 32 chars at 33-64 followed again by their first 16 chars.
            // It is only logged below.
            String desfireAccKey4 = sensitiveData.substring(33, 65) + sensitiveData.substring(33, 49);
            String auth2Code = "00";
            String APDU_AUTH2 = "90AF000010" + desfireRechargeKey0 + auth2Code;
            String TAC_AUTH2 = nfcOperator.sendApdu(APDU_AUTH2);
            if (!isSWerror(TAC_AUTH2)) {
                errorMsg = "Authenticate2失败！";
                // When the file 01 repair, or a rollback, fails, the operation is cancelled; a
                // file 14 failure instead triggers a rollback request first.
                if(file_Resume_Num==1 || file_Resume_Num==-1) {
                    cardOptCancel(operType);
                }else {
                    desfire_oper_file_Resume(-1, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode());
                }
                return;
            } else {
                // A rollback pass authenticates only and then cancels; no file is written back.
                if(file_Resume_Num == -1) {
                    cardOptCancel(operType);
                    return;
                }
                if (file_Resume_Num==1) {
                    // Keeps 82 hex chars (41 bytes) and appends a check code, giving the 0x2A-byte
                    // record written at offset 0.
                    String file01_Body = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 82);
                    file01_Body = file01_Body + DataChange.getCheckCode(file01_Body);
                    CardDataDesfire.FILE01_VALUE_LOADING = file01_Body;
                    String APDU_WRITE_DATA = "903D000031010000002A0000" + file01_Body + "00";
                    String CMD_WRITE_FILE_01 = nfcOperator.sendApdu(APDU_WRITE_DATA);
                    Log.w("修复字段","01:" +CMD_WRITE_FILE_01);
                    if (isSWerror(CMD_WRITE_FILE_01)) {
                        // After file 01 succeeds, file 14 is repaired in a new key round; the
                        // commit below waits for that last pass.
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
                    // Keeps 46 hex chars (23 bytes) plus a check code, giving the 0x18-byte record
                    // of file 14.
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
                // The writes only take effect on the card after this commit; if the commit fails,
                // the same cancel-or-rollback rule applies.
                String APDU_COMMIT = "90C7000000";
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
            // Confirmation depends on operType: for type 2 it follows file 01, for type 1 it
            // follows file 14. Any other end reports success without confirming.
            if(operType == 2 && file_Resume_Num == 1) {
                cardOptConfirm(operType);
            }else if(operType == 1 && file_Resume_Num == 14) {
                cardOptConfirm(operType);
            }else {
                //修复后更新成功
                operatorCallback.onSuccess("1");
            }
        }catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
        }
    }

    /**
     * CPU储值申请凭证返回解析
     * @param result
     */
    public void cpuUpdateCheck(String result) {
        try {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<RespInfo<GetWriteMacBusiRespInfo>>() {
            }.getType();
            RespInfo<GetWriteMacBusiRespInfo> resp = gson.fromJson(result, type);

            GetWriteMacBusiRespInfo getWriteMacBusiRespInfo = resp.getBusiness();

            if (getWriteMacBusiRespInfo.getOperationResult() == null || !getWriteMacBusiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                Exception ex = new Exception(getWriteMacBusiRespInfo.getOperationDes());
                operatorCallback.onFail(-3, ex);
                return;
            }
            String sensitiveData = getWriteMacBusiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                Exception ex = new Exception("服务器返回错误！");
                operatorCallback.onFail(-3, ex);
                return;
            }
            sensitiveData =  DataChange.nanJingAesEnc(sensitiveData, getWriteMacBusiRespInfo.getAliasCode(), getWriteMacBusiRespInfo.getRandomCode());
            ShowLog("sensitiveData length:" + sensitiveData.length());
            // The first 4 bytes are the MAC appended to the pending updateBinApdu.
            String MAC1Code = sensitiveData.substring(0, 8);

            String responseAPDU = nfcOperator.sendApdu(updateBinApdu + MAC1Code);
            if (!isSWerror(responseAPDU)) {
                Log.e("更新失败",responseAPDU);
                // If file 15 or the rollback itself fails, the operation is cancelled; if file 19
                // fails, file 15 is first restored from FID15_COMMON_OLD.
                if(file_Resume_Num==15 || file_Resume_Num==-1) {
                    errorMsg = "Authenticate2失败！";
                    cardOptCancel(operType);
                    return;
                }
                //更新失败后需要将有效日期修改为历史值
                file_Resume_Num = -1;
                updateBinApdu = "04D6950020" + FID15_COMMON_OLD.substring(0, 56);
                cpu_oper_file_Resume(updateBinApdu, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
            }

            // Also reached after a rollback write has just been started above, so cancel is sent
            // with a hardcoded type 1 whatever operType was.
            if (file_Resume_Num==-1) {
                errorMsg = "Authenticate2失败！";
                cardOptCancel(1);
                return;
            }
            // After file 15 with operType 1, file 19 is written next if it is pending; if it is
            // not, the method ends with no confirm sent.
            if(file_Resume_Num==15&&operType==1){
                if(file19_ResumeFlag){
                    file_Resume_Num = 19;
                    updateBinApdu = "04D699002E" + CardDataCpu.FID19_MANAGE.substring(0, 84);
                    cpu_oper_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
                }
            }else{
                file_Resume_Num = 0;
                cardOptConfirm(operType);
            }
            // Set even on the cancel path only if no return happened; a cancel returns early, so
            // successed stays false.
            successed = true;
        } catch (Exception e) {
            errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
        }
    }

    /**
     * 卡操作取消
     */
    public void cardOptCancel(int operType) {
        @SuppressWarnings("rawtypes")
        HttpHelper httpHelper = new HttpHelper(handlerFlushes);
        // Cancel codes are 19 for operType 2 and 16 for the rest; confirm uses 18 and 15.
        int operCode = (operType == 2) ? 19 : 16;
        // rechargeSeq is passed twice, in two separate argument positions.
        String postJson = AppJsonUtil.getCardOperCancelReqInfo(operCode, CardDataCommon.classify, CardDataCommon.rechargeSeq,
                CardDataCommon.cardClass, CardDataCommon.ValidDate, CardDataCommon.rechargeSeq, currentDateTime);
        httpHelper.doRequest(postJson);
    }

    /**
     * 卡操作确认
     */
    public void cardOptConfirm(int operType) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        HttpHelper httpHelper = new HttpHelper(handlerBlend);
        int operCode = (operType == 2) ? 18 : 15;
        String postJson = AppJsonUtil.getCardOperConfirmReqInfo(operCode, CardDataCommon.classify, CardDataCommon.rechargeSeq);
        httpHelper.doRequest(postJson);
    }

    /**读取市民卡*/
    public void metroRightApplyReadOldCard(NanJingCardCallback operatorCallback){
        this.operatorCallback = operatorCallback;
        // Resets the key type and timestamps the operation; currentDateTime is later sent with any
        // cancel request.
        this.consume_Key_Type = 0;
        setCurrentDateTime();
        if(CardDataCommon.CARD_TYPE == 2) {
            //CPU卡
            LogUtil.d("NanJingCardReader", "readCardInfo CPU begin!");
            doReadMetroRightsCardCup(2);
        }else {
            //DESFire卡
            doReadMetroRightsCardDesfire(2);
        }
    }
}
