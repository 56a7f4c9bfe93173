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
import com.obrinor.nj.tsm.sdk.pojo.response.GetWriteMacBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.KeyApplyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

/**
 * One reader drives a chain of asynchronous card-repair steps. The flags and file_Resume_Num below
 * carry state from one HTTP round trip to the next, so only one repair chain may run on an
 * instance at a time.
 */
@SuppressLint("NewApi")
public class NanJingCardReader {
    //资源挂起标志
    boolean file19_ResumeFlag = false;
    /**
     * Flags 16, 17 and 19 are only read here, never set or cleared. They must be set before the
     * first cpuInfoCheck round, and the chain runs 15 → 16 → 17 → 19 in that order, skipping any
     * flag that is false.
     */
    boolean file16_ResumeFlag = false;
    boolean file17_ResumeFlag = false;

    //CPU卡居民有效期修复标志
    boolean file15_resumeFlag_validTerm = false;
    //CPU卡信息修复update binary指令
    String updateBinApdu = "";
    /**
     * This is a copy of the last cpu_file_Resume argument. cpuInfoCheck reads it to decide whether
     * the MAC that comes back should be appended to updateBinApdu and sent to the card.
     */
    boolean cpu_resume_write = false;

    //多文件挂起时，用于标记当前挂起的是哪个文件
    //15:业务信息；16:基本信息；17:管理信息（属地）；19:管理信息（卡类别）
    private int file_Resume_Num = 0;
    //CPU卡文件修复挑战随机数
    private String resume_challenge = null;


    //文件01是否需要修复
    boolean file01_ResumeFlag = false;
    //文件05是否需要修复
    boolean file05_ResumeFlag = false;
    //Desfire普通钱包文件13
    boolean file13_ResumeFlag = false;
    //Desfire普通钱包文件14
    boolean file14_ResumeFlag = false;
    //Desfire普通钱包文件app3
    boolean file02_App3_ResumeFlag = false;

    boolean file14_ResumeFlag_enableDate = false;
    boolean file14_ResumeFlag_cardClass = false;
    //Desfire卡恢复 desfire_file_resume方法标志
    boolean desfire_resume_write = false;

    private NanJingCardCallback operatorCallback;
    private String errorMsg;

    CardOperator nfcOperator;

    //CPU普通钱包挂失资源挂起时的文件分地区、有效期
    private void cpu_file_Resume(String updateBinApdu1, String fileCtrlValue, String fileKey, boolean cpu_resume_write) {
        // The field is stored before the request goes out, because the reply handler reads it to
        // tell a write round from a request-only round.
        this.cpu_resume_write = cpu_resume_write;
        if (cpu_resume_write) {
            // The challenge is cleared first, so a round without a card write sends a null
            // challenge instead of one left over from an earlier step.
            resume_challenge = null;
            // This is an ISO 7816 GET CHALLENGE for 4 bytes. The first 8 hex characters of the
            // response are the card random that the server uses to compute the write MAC.
            String str_remote_challenge = nfcOperator.sendApdu("0084000004");
            if (!isSWerror(str_remote_challenge)) {
                operatorCallback.onFail(-2, new Exception("get cheallenge 失败！" + str_remote_challenge));
                return;
            }
            // The answer is 4 random bytes followed by the status word, which is why only the
            // first 8 hex characters are kept.
            resume_challenge = str_remote_challenge.substring(0, 8);
        }

        HttpHelper httpRequest = new HttpHelper(handlerCpuCheck);
        String sensitive1 = fileKey + "|" + fileCtrlValue + "|" + updateBinApdu1;
        Log.w("修复请求", sensitive1);
        // The sensitive field is "key|control value|APDU". The server computes a MAC over this
        // APDU and returns it in sensitiveData.
        String request = AppJsonUtil.getWriteMacReqInfo(13, resume_challenge, sensitive1);
        httpRequest.doRequest(request);
    }

    @SuppressWarnings("unchecked")
    public void cpuInfoCheck(String sresponse) {
        try {
            Gson gson = new Gson();
            RespInfo<GetWriteMacBusiRespInfo> home = gson.fromJson(sresponse, new TypeToken<RespInfo<GetWriteMacBusiRespInfo>>() {
            }.getType());
            GetWriteMacBusiRespInfo busiRespInfo = home.getBusiness();
            if (busiRespInfo.getOperationResult() == null || !busiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                operatorCallback.onFail(-3, new Exception(busiRespInfo.getOperationDes()));
                return;
            }

            //结果解析
            String sensitiveData = busiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
                return;
            }
            String plainData = DataChange.nanJingAesEnc(sensitiveData, busiRespInfo.getAliasCode(), busiRespInfo.getRandomCode());
            ShowLog("sensitiveData:" + plainData);
            // Only the first 8 hex characters, a 4-byte MAC, are used. They complete the APDU
            // whose Lc counted them.
            plainData = plainData.substring(0, 8);
            if (cpu_resume_write) {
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
                    // The flag is cleared before the request is sent, so the next reply at step 15
                    // moves on to file 16 instead of repeating this one.
                    file15_resumeFlag_validTerm = false;
                    // Lc 0x20 = 32 bytes: 56 hex characters give 28 data bytes, plus a 4-byte MAC.
                    // This round is sent without a challenge (false), so it does not write to the
                    // card when its reply comes back.
                    updateBinApdu = "04D6950020" + CardDataCpu.FID15_COMMON.substring(0, 56);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.VALID_TERM_FLAG.getValue(), EnumResumeFile.VALID_TERM_FLAG.getCode(), false);
                } else if (file16_ResumeFlag) {
                    //存在16字段
                    file_Resume_Num = 16;
                    // Lc 0x3B = 59: 110 hex characters = 55 data bytes, plus the 4-byte MAC.
                    updateBinApdu = "04D696003B" + CardDataCpu.FID16_BASIC_INFO.substring(0, 110);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.SOCIAL_FLAG.getValue(), EnumResumeFile.SOCIAL_FLAG.getCode(), true);
                } else if (file17_ResumeFlag) {
                    //存在17字段
                    file_Resume_Num = 17;
                    // Lc 0x0E = 14: 20 hex characters = 10 data bytes, plus the 4-byte MAC.
                    updateBinApdu = "04D697000E" + CardDataCpu.FID17_MANAGE_INFO.substring(0, 20);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.ATTRIBUTION_FLAG.getValue(), EnumResumeFile.ATTRIBUTION_FLAG.getCode(), true);
                } else if (file19_ResumeFlag) {
                    //存在19字段
                    file_Resume_Num = 19;
                    // Lc 0x2E = 46: 84 hex characters = 42 data bytes, plus the 4-byte MAC.
                    updateBinApdu = "04D699002E" + CardDataCpu.FID19_MANAGE.substring(0, 84);
                    cpu_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode(), true);
                }
            } else if (file_Resume_Num == 16) {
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


            // onSuccess("1") fires after every reply, including ones that just started another
            // request. The caller may therefore get several success calls in one chain.
            operatorCallback.onSuccess("1");
        } catch (Exception ex) {
            // Exceptions are only recorded in errorMsg. No callback fires in this case.
            errorMsg = "查询过程中发生异常: " + ex.getMessage() + "(" + ex.toString() + ")";
        }
    }

    /********************** Desfire普通钱包修复流程  Start  *********************************/
    /* 目前主要修复1、13、14文件的挂起信息*/
    private void desfireCardResume(final String sensitiveData, String aliasCode, String randomCode) {

        //文件标志
        file01_ResumeFlag = false;
        file05_ResumeFlag = false;
        file13_ResumeFlag = false;
        file14_ResumeFlag = false;
        file02_App3_ResumeFlag = false;

        file14_ResumeFlag_enableDate = false;
        file14_ResumeFlag_cardClass = false;
        // This is reset so that the first desfire_file_resume authenticates and writes all pending
        // files at once. Later rounds only pass through the server.
        desfire_resume_write = false;

        try {
            //业务信息结果解析
            String busiInfo_plainData = DataChange.nanJingAesEnc(sensitiveData, aliasCode, randomCode);
            ShowLog("sensitiveData:" + busiInfo_plainData);

            String[] busiInfo_plainData_split = busiInfo_plainData.split("\\|");
            LogUtil.d("NanJingCardReader", "长度：" + busiInfo_plainData_split.length);

            String card_Class = "";
            String card_enableDate = "";
            String card_holderinfo = "";
            String card_validDate = "";

            if (busiInfo_plainData_split.length != 5) {
                LogUtil.d("NanJingCardReader", "Desfire卡修复，SensitiveData返回不足7个字符，服务器返回有误!：长度：" + busiInfo_plainData_split.length);
                operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
                return;
            } else {
                card_Class = busiInfo_plainData_split[0];
                card_enableDate = busiInfo_plainData_split[1];
                card_holderinfo = busiInfo_plainData_split[2];
                CardDataCommon.ValidDate = busiInfo_plainData_split[3];
            }

            //资源挂起及修复
            if (card_enableDate.isEmpty() || card_enableDate.equalsIgnoreCase("NULL") || (card_enableDate.length() != 8)) {
                //不存在启用日期
            } else {
                file14_ResumeFlag = true;
                file14_ResumeFlag_enableDate = true;
                // The enable date is 8 characters and replaces the first 8 of FILE14_SALE.
                CardDataDesfire.FILE14_SALE = card_enableDate + CardDataDesfire.FILE14_SALE.substring(8);
            }

            if (card_Class.isEmpty() || card_Class.equalsIgnoreCase("NULL") || (card_Class.length() != 3)) {
                //不存在发卡类别
            } else {
                file14_ResumeFlag = true;
                file14_ResumeFlag_cardClass = true;

                // A 3-digit decimal class is turned to hex and written at characters 38–40 of
                // FILE14_SALE. For example, "123" gives "7B".
                String hexClass = intToHex(card_Class);
                CardDataDesfire.FILE14_SALE = CardDataDesfire.FILE14_SALE.substring(0, 38) + hexClass + CardDataDesfire.FILE14_SALE.substring(40);
            }

            if (card_holderinfo.isEmpty() || card_holderinfo.equalsIgnoreCase("NULL") || (card_holderinfo.length() != 20)) {
                //不存在持卡人身份证号
            } else {
                file13_ResumeFlag = true;
                // The 20-character holder field replaces characters 2–22 of FILE13_HOLDER. The
                // first byte is kept.
                CardDataDesfire.FILE13_HOLDER = CardDataDesfire.FILE13_HOLDER.substring(0, 2) + card_holderinfo + CardDataDesfire.FILE13_HOLDER.substring(22);
            }

            if (CardDataCommon.ValidDate.isEmpty() || CardDataCommon.ValidDate.equalsIgnoreCase("NULL") || (CardDataCommon.ValidDate.length() != 8)) {
                //不存在居民有效期
            } else {
                file01_ResumeFlag = true;
                // The 8-character valid date replaces the first 8 characters of
                // FILE01_VALUE_LOADING.
                CardDataDesfire.FILE01_VALUE_LOADING = CardDataCommon.ValidDate + CardDataDesfire.FILE01_VALUE_LOADING.substring(8);
            }

            desfireCardResume_RechargeKey();
            return;

        } catch (Exception e) {
        }
    }

    /**
     * Converts a decimal string to uppercase hex, left-padded to 2 characters only when a single
     * digit results. For example, 5 gives "05" and 300 gives "12C". An input of 0 gives "".
     */
    private static String intToHex(String intStr) {
        int iNum = Integer.valueOf(intStr);
        StringBuffer s = new StringBuffer();
        char[] ch = new char[]{'0', '1', '2', '3',
                '4', '5', '6', '7',
                '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        while (iNum != 0) {
            s = s.append(ch[iNum % 16]);
            iNum = iNum / 16;
        }
        String hexStr = s.reverse().toString();
        if (hexStr.length() == 1) {
            hexStr = "0" + hexStr;
        }
        return hexStr;
    }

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
            // When both file 14 flags are set, two requests start here back to back. Each one
            // clears its own flag inside desfire_file_resume.
            if (file14_ResumeFlag_cardClass) {
                desfire_file_resume(14, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode());
            }
            if (file14_ResumeFlag_enableDate) {
                desfire_file_resume(14, EnumResumeFile.ENABLE_DATE_FLAG.getValue(), EnumResumeFile.ENABLE_DATE_FLAG.getCode());
            }
        } else {
            file_Resume_Num = 0;
            operatorCallback.onSuccess("0");//如果都没挂起，直接退出
            return;
        }

    }

    private String resumeERndB = null;

    /**
     * The first call (desfire_resume_write false) opens DESFire authentication with key 02. The
     * card returns an 8-byte encrypted RndB, read from the first 16 hex characters, which the
     * server turns into the second authentication step.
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
            resumeERndB = str_remote_challenge.substring(0, 16);
        }

        // The key-derivation inputs come from FILE15_ISSUER. Characters 22–30 are passed as-is.
        // Characters 12–20 are parsed as hex and sent in decimal.
        String key_segi = CardDataDesfire.FILE15_ISSUER.substring(22, 30);
        String issueDomain_int = String.valueOf(Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20), 16));

        file_Resume_Num = file_Resume_Num1;

        HttpHelper httpRequest = new HttpHelper(handlerDesfireInfoCheckRechargeKey);
        String request = AppJsonUtil.getKeyApplyReqInfo(10, CardDataCommon.CARD_UID, key_segi, resumeERndB,
                issueDomain_int, fileKey, fileCtrlValue);
        // The file 14 sub-flag is cleared before the request, so that the reply handler picks the
        // remaining sub-field next.
        if (file_Resume_Num1 == 14) {
            if ("cardClass".equals(fileCtrlValue))
                file14_ResumeFlag_cardClass = false;
            else
                file14_ResumeFlag_enableDate = false;
        }
        httpRequest.doRequest(request);
    }


    @SuppressWarnings("unchecked")
    public void desfireInfoCheckRechargeKey(String sresponse) {
        try {
            Gson gson = new Gson();
            RespInfo<KeyApplyBusiRespInfo> home = gson.fromJson(sresponse, new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
            }.getType());
            KeyApplyBusiRespInfo busiRespInfo = home.getBusiness();
            if (busiRespInfo.getOperationResult() == null || !busiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
                operatorCallback.onFail(-3, new Exception(busiRespInfo.getOperationDes()));
                return;
            }

            //结果解析
            String sensitiveData = busiRespInfo.getSensitiveData();
            if (sensitiveData == null) {
                operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
                return;
            }

            String plainData = DataChange.nanJingAesEnc(sensitiveData, busiRespInfo.getAliasCode(), busiRespInfo.getRandomCode());
            ShowLog("sensitiveData length:" + plainData.length());

            String authenticate2 = plainData.substring(0, 32);
            // The plaintext must be at least 65 characters long. Characters 0–32 are the 16-byte
            // authentication answer. desfireRechargeKeytemp is 32 + 16 = 48 characters and is only
            // logged here.
            String desfireRechargeKeytemp = plainData.substring(33, 65) + plainData.substring(33, 49);

            if (!desfire_resume_write) {
                // This is set before the card exchange, so a failure after this point still makes
                // later rounds skip authentication.
                desfire_resume_write = true;
                //完成鉴权
                String str_remote_challenge = nfcOperator.sendApdu("90AF000010" + authenticate2 + "00");
                if (!isSWerror(str_remote_challenge)) {
                    operatorCallback.onFail(-2, new Exception("Authenticate2失败！"));
                    return;
                }

                /********************** 修复字段 Start *********************************/
                if (file01_ResumeFlag) {
                    // 82 hex characters = 41 bytes, plus a 1-byte check code = 42 bytes. This
                    // matches the length 00002A in the command.
                    CardDataDesfire.FILE01_VALUE_LOADING = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 82) + DataChange.getCheckCode(CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 82));
                    // WriteData to file 01, offset 0, 42 bytes. The command length 0x31 = 49 = 7
                    // header bytes + 42.
                    str_remote_challenge = nfcOperator.sendApdu("903D000031010000002A0000" + CardDataDesfire.FILE01_VALUE_LOADING + "00");
                    Log.w("修复字段", "01:" + str_remote_challenge);
                    if (!isSWerror(str_remote_challenge)) {
                        operatorCallback.onFail(-2, new Exception("修复file01写卡失败！"));
                        return;
                    }
                }

                if (file13_ResumeFlag) {
                    // The command length 0x17 = 23 = 7 header bytes + 16 data bytes, which are the
                    // first 32 hex characters of FILE13_HOLDER.
                    str_remote_challenge = nfcOperator.sendApdu("903D0000170D000000100000" + CardDataDesfire.FILE13_HOLDER.substring(0, 32) + "00");
                    Log.w("修复字段", "13:" + str_remote_challenge);
                    if (!isSWerror(str_remote_challenge)) {
                        operatorCallback.onFail(-2, new Exception("修复file13写卡失败！"));
                        return;
                    }
                }

                if (file14_ResumeFlag) {
                    // 46 hex characters = 23 bytes, plus a 1-byte check code = 24 bytes, which is
                    // 0x18 in the command. The command length 0x1F = 31 = 7 + 24.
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

            // As in cpuInfoCheck, success is reported after every reply, including ones that
            // started the next step.
            operatorCallback.onSuccess("1");

        } catch (Exception ex) {
            errorMsg = "查询过程中发生异常: " + ex.getMessage() + "(" + ex.toString() + ")";
        }

    }

    /********************** Desfire普通钱包修复流程  End  *********************************/


}
