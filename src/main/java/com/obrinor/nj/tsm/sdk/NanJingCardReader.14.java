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
import com.obrinor.nj.tsm.sdk.pojo.response.MetroRightApplyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.StringUtil;

import java.math.BigDecimal;

/**
 * 南京城市一码通NFC操作类
 */
@SuppressLint("NewApi")
public class NanJingCardReader {

	/** 记录交易成功与否 */
	private boolean successed = false;
	/** 失败时记录错误信息 */
	private String errorMsg;

	private String cardNumber;
	
	String currentDateTime;
	
	CardOperator nfcOperator;
	
	private NanJingCardCallback operatorCallback;
	
	//===================================================================
	
	/**
	 * 读取desfire卡片信息，cardtype为2时申请消费密钥，否则读取地铁权益并请求权益校验
	 */
	public void doReadMetroRightsCardDesfire(int cardtype){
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
			// catch block without a callback.
			if(!isSWerror(response) || response.length() < 10){
				errorMsg = "读取卡号失败";
				operatorCallback.onFail(-2, new Exception("读卡失败"));
				return;
			}
			// Responses carry a 4-character status word at the end, which is why the file content
			// is taken as everything except the last 4 characters.
			cardNumber = response.substring(50,62);
			CardDataDesfire.FILE15_ISSUER = response.substring(0,response.length() - 4);
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(46, 62);
			CardDataCommon.cardType = "4";
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(4, 8);
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER.substring(9, 12);
			// The 8 hex digits at 12..20 become a decimal number appended after the issuer code
			// and "40000", so issueSeq (from index 8 on) is "0" followed by that decimal value,
			// e.g. hex "0000000A" gives a psgnCode ending in "400000" + "10".
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode + "40000"+Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20),16);
			CardDataCommon.issueSeq = CardDataCommon.psgnCode.substring(8);
			String holder = null;
			if(cardtype == 2){
				// The old* values are set only for cardtype 2; the rights check and the confirm
				// and cancel requests read them, so for other card types they hold whatever an
				// earlier call left there.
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
				response = nfcOperator.sendApdu("905a00000302000000");
				if(!isSWerror(response)){
					errorMsg = "选择应用失败";
					operatorCallback.onFail(-2, new Exception("读卡失败"));
					return;
				}
				
				response = nfcOperator.sendApdu("90BD0000070000000000000000");
				if(!isSWerror(response) || response.length() < 64){
					operatorCallback.onFail(-2, new Exception("读地铁权益失败"));
					return;
				}
				CardDataDesfire.METRO_RIGHTS_INFO = response.substring(0,response.length() - 4);
				// rechargeSeq is the alias code plus currentDateTime; the apply check, the confirm
				// and the cancel request all reuse it to identify the same transaction.
				CardDataCommon.rechargeSeq = CardDataCommon.aliasCode
						+currentDateTime;
				//请求判断是否可以购买
				new HttpHelper(handlerMetroRightApplyCheck).doRequest(AppJsonUtil.getMetroRightApplyReqInfo(21, CardDataCommon.oldAliasCode, CardDataCommon.oldPsgnCode, CardDataCommon.oldCardType, null,holder,CardDataCommon.rechargeSeq ));
			}
		} catch (Exception e) {
			// Exceptions only set errorMsg; no failure callback is made on this path.
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		}
	}
	
	
	/**
	 *南京地铁申请权益重新开卡（地铁权益）
	 */
	public void metroRightApplyCheck(String response) {
		Gson gson = new Gson();
		RespInfo reqInfo = gson.fromJson(response, new TypeToken<RespInfo<MetroRightApplyBusiRespInfo>>() {
		}.getType());
		MetroRightApplyBusiRespInfo busiRespInfo = (MetroRightApplyBusiRespInfo) reqInfo.getBusiness();
		// "10000" is the only result code treated as success; any other code is passed to the
		// caller with the server's description.
		if (busiRespInfo.getOperationResult() != null && busiRespInfo.getOperationResult().equalsIgnoreCase("10000")) {
			String leftDate = ((MetroRightApplyBusiRespInfo)reqInfo.getBusiness()).getRightsTime();
			String leftNum = ((MetroRightApplyBusiRespInfo)reqInfo.getBusiness()).getRightsAmt();
			
			if (leftDate == null || leftNum == null) {
				operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
				return;
			}
			// The 65535 limit (four hex digits) is checked only when the returned date is not 14
			// characters long. The amount is scaled by 100, e.g. "12.34" becomes 1234, which is
			// 0x4d2 and is padded to "04d2".
			if(leftDate.length()!=14){
				if(new BigDecimal(leftNum).multiply(new BigDecimal("100")).intValue()>65535){
					operatorCallback.onFail(-3, new Exception("服务器返回值有误！"));
					return;
				}
			}
			String Hexnum = Integer.toHexString(new BigDecimal(leftNum).multiply(new BigDecimal("100")).intValue());
			if (CardDataCommon.CARD_TYPE == 2){
				Log.d("NanJingCardReader", "metroRightApplyCheck-oldRights: "+CardDataCpu.METRO_RIGHTS_INFO);
				// The new rights record keeps the old bytes around the patched region: the first
				// 74 characters, then the 8-character date, then the 4-digit hex amount, then
				// everything from index 86 on. The resulting command is kept in updateBinApdu and
				// cpuUpdateMetroRights appends the MAC to it.
				updateBinApdu = "04DC023C44"+CardDataCpu.METRO_RIGHTS_INFO.substring(0, 74)+leftDate.substring(0, 8)+StringUtil.addZeroForNum(Hexnum, 4)+CardDataCpu.METRO_RIGHTS_INFO.substring(86);
				Log.d("NanJingCardReader", "metroRightApplyCheck-newRights: "+CardDataCpu.METRO_RIGHTS_INFO);
				cpu_metro_right_file_Resume(updateBinApdu,EnumResumeFile.VALID_TERM_FLAG.getValue(),EnumResumeFile.METRO_RIGHT.getCode());
			}else{
				Log.d("NanJingCardReader", "metroRightApplyCheck-oldRights: "+CardDataDesfire.METRO_RIGHTS_INFO);
				// For desfire cards the record itself is rewritten: the date goes at 36..44,
				// characters 44..48 are kept, the amount goes at 48..52, and the rest follows from
				// 52 on.
				CardDataDesfire.METRO_RIGHTS_INFO = CardDataDesfire.METRO_RIGHTS_INFO.substring(0, 36)+leftDate.substring(0,8)+CardDataDesfire.METRO_RIGHTS_INFO.substring(44,48)+StringUtil.addZeroForNum(Hexnum, 4)+CardDataDesfire.METRO_RIGHTS_INFO.substring(52);
				Log.d("NanJingCardReader", "metroRightApplyCheck-newRights: "+CardDataDesfire.METRO_RIGHTS_INFO);
				desfire_metro_right_file_Resume(1,EnumResumeFile.VALID_TERM_FLAG.getValue(),EnumResumeFile.METRO_RIGHT.getCode());
			}
		   
		} else {
			operatorCallback.onFail(-3, new Exception(busiRespInfo.getOperationDes()));
			return;
		}
	}

	//修复地铁权益辅助操作（修复权益区域内子域）
	private void desfire_metro_right_file_Resume(int fileNumber,String value, String TagName) {
		resumeERndB = null;
		// The first part of the authentication reply supplies the 16-character challenge sent to
		// the server; desfireUpdateMetroRights then completes the authentication with the server's
		// answer.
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
		new HttpHelper(handlerMetroRightsWriteDesfire)
				.doRequest(AppJsonUtil.getKeyApplyReqInfo(10, card_id,
						divdata, resumeERndB, card_seq, TagName, value));
	}
	
	private void cpu_metro_right_file_Resume(String value,String posin,String TagName){
		resume_challenge = null;
		String response =  nfcOperator.sendApdu("0084000004");
		if (!isSWerror(response)){
			operatorCallback.onFail(-2, new Exception("get cheallenge 失败！"+response));
			return;
		}
		// The first 8 hex characters of the challenge reply are sent to the server, which returns
		// a MAC for updateBinApdu.
		resume_challenge = response.substring(0, 8);
		HttpHelper httpHelper = new HttpHelper(handlerMetroRightsWriteCpu);
		// Request payload format: tag|position|value.
		StringBuilder buidler = new StringBuilder(TagName).append("|").append(posin).append("|").append(value);
		Log.w("修复请求",buidler.toString());
		httpHelper.doRequest(AppJsonUtil.getWriteMacReqInfo(13, resume_challenge, buidler.toString()));
	}

	String updateBinApdu = "";

	private String resume_challenge = null;

	private String resumeERndB = null;
	/**
	 * 更新地铁权益二级子域
	 */
	public void desfireUpdateMetroRights(String response) {
		try {
			Gson gson = new Gson();
			RespInfo reqInfo = gson.fromJson(response, new TypeToken<RespInfo<KeyApplyBusiRespInfo>>() {
			}.getType());
			if (((KeyApplyBusiRespInfo) reqInfo.getBusiness()).getOperationResult() != null && ((KeyApplyBusiRespInfo) reqInfo.getBusiness()).getOperationResult().equalsIgnoreCase("10000")) {
				String response_sensitive_data = ((KeyApplyBusiRespInfo) reqInfo.getBusiness()).getSensitiveData();
				String alias_code = ((KeyApplyBusiRespInfo)reqInfo.getBusiness()).getAliasCode();
				String random_code = ((KeyApplyBusiRespInfo)reqInfo.getBusiness()).getRandomCode();
				if (response_sensitive_data == null) {
					operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
					return;
				}
				response_sensitive_data = DataChange.nanJingAesEnc(response_sensitive_data,alias_code,random_code);
				ShowLog("sensitiveData received");
				
				String newKey = response_sensitive_data.substring(0, 32);
				// This value is built but not used in the command below.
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
				
				// The commit command makes the preceding write take effect; skipping it would
				// leave the file unchanged.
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
				operatorCallback.onSuccess("1");
			} else {
				operatorCallback.onFail(-3, new Exception(((KeyApplyBusiRespInfo)reqInfo.getBusiness()).getOperationDes()));
				return;
			}
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		}
	}
	
	/**
	 * 写卡出现异常时取消地铁权益交易
	 */
	private void metroRightsCancel() {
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
		try {
			Gson gson = new Gson();
			RespInfo reqInfo = gson.fromJson(response, new TypeToken<RespInfo<GetWriteMacBusiRespInfo>>() {
			}.getType());
			if (((GetWriteMacBusiRespInfo) reqInfo.getBusiness()).getOperationResult() != null && ((GetWriteMacBusiRespInfo) reqInfo.getBusiness()).getOperationResult().equalsIgnoreCase("10000")) {
				String response_sensitive_data = ((GetWriteMacBusiRespInfo) reqInfo.getBusiness()).getSensitiveData();
				String alias_code = ((GetWriteMacBusiRespInfo)reqInfo.getBusiness()).getAliasCode();
				String random_code = ((GetWriteMacBusiRespInfo)reqInfo.getBusiness()).getRandomCode();
				if (response_sensitive_data == null) {
					operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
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
				operatorCallback.onFail(-3, new Exception(((GetWriteMacBusiRespInfo)reqInfo.getBusiness()).getOperationDes()));
				return;
			}
		} catch (Exception e) {
			errorMsg = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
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


	/**
	 * Throws any Throwable unchecked: the generic cast lets checked exceptions pass without being
	 * declared.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
