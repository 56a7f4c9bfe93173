package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataCpu;
import com.obrinor.nj.tsm.sdk.data.CardDataDesfire;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.EnumResumeFile;
import com.obrinor.nj.tsm.sdk.pojo.response.CardInfoCheckBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CardStatusBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import java.text.DecimalFormat;

/**
 * The class keeps one operation's state (callback, order fields, APDU results) in instance fields,
 * and card data in static fields of CardDataCommon, CardDataCpu and CardDataDesfire. So only one
 * card operation should run at a time on an instance.
 */
@SuppressLint("NewApi")
public class NanJingCardReader {
	CardOperator nfcOperator;
	private String mPayOrderId = "";
	private String mCardNo = "";
	private String mTransType = "";
	private String mOutAccCode = "";
	private String mInAccCode = "";
	private String mInAccType = "";
	private String mCashWithDarwNo = "";
	private String mCashWithDarwType = "0001";

	String currentDateTime;
	String onlineTransNu;
	String rndNumber;
	private String errorMsg;
	private String cardNumber;

	private NanJingCardCallback operatorCallback;
	

	/**
	 * 解析返回信息得具体意思
	 * 
	 * @param rspData
	 */
	public void cardInfoRequest(String rspData) {
		// Parses the status-query reply. The business part must carry both a card status and a
		// loss status, or the callback gets -2.
		RespInfo<CardStatusBusiRespInfo> respInfo = new Gson().fromJson(rspData, 
				new TypeToken<RespInfo<CardStatusBusiRespInfo>>(){}.getType());
		if(respInfo.getBusiness().getCardStatus()==null||respInfo.getBusiness().getLossStatus()==null){
			operatorCallback.onFail(-2, new Exception("卡状态为空！"));
			return;
		}
		CardDataCommon.cardStatus=respInfo.getBusiness().getCardStatus();
		CardDataCommon.lossStatus=respInfo.getBusiness().getLossStatus(); 
		// Only a loss status of "0" reports success. Every other value reaches onFail with a code
		// taken from the branch that matches, and unknown values get 6.
		if(CardDataCommon.lossStatus.equalsIgnoreCase("0")){	
			operatorCallback.onSuccess("获取余额成功！");
		}else if(CardDataCommon.lossStatus.equalsIgnoreCase("1")){
			if(CardDataCommon.CARD_TYPE==2)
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
	 * Each call overwrites the callback and order fields, so a later call replaces the state of an
	 * earlier one still in progress.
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
		// The amount is parsed as a decimal integer. A value that is not numeric throws
		// NumberFormatException before any card command is sent.
		CardDataCommon.rechargeValue = DataChange.nanJingInt2String8LSB(Integer.parseInt(mAmount));
		// CARD_TYPE 1 takes the Desfire path. Any other value takes the CPU path.
		if(CardDataCommon.CARD_TYPE==1)
			doReadCardDesfireRecharge();
		else
			cardRecharge();		
	}

	private String mOrderNo = "";
	
	private String mOrderType = "0001";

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
		this.operatorCallback = operatorCallback;
		this.mInAccCode = mInAccCode;
		this.mInAccType = mInAccType;
		this.mCashWithDarwNo = bindCard;
		this.mOrderNo = mOrderNo;
		// A null or empty withdraw type keeps the previous value, which starts as "0001".
		if(mCashWithDarwType != null && !mCashWithDarwType.isEmpty()) {
			this.mCashWithDarwType = mCashWithDarwType;
		}
		inputDataChange(mTransType);
		setCurrentDateTime();
		CardDataCommon.rechargeValue = DataChange.nanJingInt2String8LSB(Integer.parseInt(mAmount));
		// For CARD_TYPE 1 the Desfire key step takes over. The rest of this method applies to CPU
		// cards only.
		if(CardDataCommon.CARD_TYPE==1){
			getDesfireConsumeKey(1);
		} else{
			
			//转账：充值金额作为扣款金额
			String str_cashAmount_CPU = CardDataCommon.rechargeValue.substring(6, 8) +CardDataCommon.rechargeValue.substring(4, 6)+
					CardDataCommon.rechargeValue.substring(2, 4)+ CardDataCommon.rechargeValue.substring(0, 2);
			DecimalFormat df = new DecimalFormat("0.00");
			// The amount is in cents. 0x3E8 = 1000 gives 10.00 through the "0.00" format.
			float f_eAmount = (float)Integer.parseInt(str_cashAmount_CPU, 16)/100;
			String str_eAmount = df.format(f_eAmount);
			
			//选应用		
			String tmpResult="";
		    ShowLog("开始选择CPU卡片");
			String cmd = "00A4040008A00000063201010500";
			// Each APDU reply is checked with isSWerror, and a false result ends the flow through
			// onFail(-2).
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))) {
				errorMsg = "00A4040008A00000063201010500失败";
				operatorCallback.onFail(-2, 
						new Exception("转账户选择卡片失败"));
				return;			
			}
			//取现初始化
			cmd="805003020B01"+str_cashAmount_CPU+CardDataCommon.deviceUnicode+"0f";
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
			CardDataCommon.oldBalance = (Integer.parseInt(CardDataCommon.oldBalance,16))+"";
			//交易后余额
			CardDataCommon.transAfterBalance = (Integer.parseInt(CardDataCommon.oldBalance,10)-Integer.parseInt(str_cashAmount_CPU,16))+"";
			// Left-pads to 8 characters, so "500" becomes "00000500". A result longer than 8
			// characters makes substring throw.
			CardDataCommon.transAfterBalance = ("00000000".substring(CardDataCommon.transAfterBalance.length())+CardDataCommon.transAfterBalance);
			//联机交易序号
			onlineTransNu=tmpResult.substring(8, 12) ;
			//伪随机数 
			rndNumber =  tmpResult.substring(22, 30);
    		// These fields are joined by "|" in a fixed order, and the request built below sends
    		// them in that order. Reordering them changes the message.
    		String mSensitiveData = CardDataCommon.oldBalance +"|"+ onlineTransNu  +"|"+ rndNumber +"|"+ str_eAmount +"|"+ CardDataCommon.deviceUnicode.substring(8) +"|"+
    				CardDataCommon.deviceUnicode +"|"+CardDataCommon.attribution +"|"+ CardDataCommon.cardClass +"|"+ CardDataCommon.expirationDate +"|"+ CardDataCommon.enableDate +"|"+ this.mCashWithDarwNo + "|" + this.mCashWithDarwType;

			ShowLog("敏感数据："+mSensitiveData);
			CardDataCommon.initDatades= mSensitiveData;
			CardDataCommon.rechargeSeq = this.mOrderNo;	
			
			// 获取CPU取现请求报文
			String cpuCashWithdrawApdu = AppJsonUtil.getCashWithdrawCpuReqInfo(7, CardDataCommon.rechargeSeq, currentDateTime,
					this.mInAccCode, CardDataCommon.initDatades,this.mInAccType);
			// The reply is handled asynchronously by handlerCashWithdrawCpu.
			new HttpHelper(handlerCashWithdrawCpu).doRequest(cpuCashWithdrawApdu);
		}
	}
	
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
			// A reply shorter than 10 characters counts as a failure. This also makes sure the
			// substring below, which drops the last 4 characters (the status word), has data left.
			if (!isSWerror(tmpResult=nfcOperator.sendApdu(cmd))||tmpResult.length()<10) {
				operatorCallback.onFail(-2, 
						new Exception("读卡失败"));
				return ;
			}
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
		 	// The card number is taken from characters 50–62 of the file 0F reply.
		 	cardNumber = tmpResult.substring(50, 62);
			CardDataCommon.CARD_cardNumber = cardNumber;
			
			CardDataCommon.aliasCode = CardDataDesfire.FILE15_ISSUER.substring(46, 62);
			CardDataCommon.cardType = "4";
			CardDataCommon.cityCode = CardDataDesfire.FILE15_ISSUER.substring(4, 8);
			CardDataCommon.cardIssuerCode = CardDataDesfire.FILE15_ISSUER.substring(9, 12);
			// The passenger code is the issuer code, then "40000", then the decimal value of
			// characters 12–20 of the issuer file.
			CardDataCommon.psgnCode = CardDataCommon.cardIssuerCode+"40000"+Integer.parseInt(CardDataDesfire.FILE15_ISSUER.substring(12, 20),16);
			
			String saleAttribution = CardDataDesfire.FILE14_SALE.substring(0, 8);
			CardDataDesfire.FILE14_SALE.substring(38, 40);
			String tmpIdentityType = CardDataDesfire.FILE13_HOLDER.substring(0, 2);
			String tmpIdentityContent = CardDataDesfire.FILE13_HOLDER.substring(2, 22);
			CardDataCommon.ValidDate = CardDataDesfire.FILE01_VALUE_LOADING.substring(0, 8);
			CardDataDesfire.FILE05_BLACKLIST.substring(0, 2);
			// mCheckFlag "00000001" sends NULL placeholders for the sale, class and identity
			// fields. Only the valid date is real data in that case.
			if (mCheckFlag.equalsIgnoreCase("00000001")) {	
				//黑名单
				CardDataCommon.initDatades="NULL|NULL|NULL|NULL|"+CardDataCommon.ValidDate+"|0000";
			}else{
				// The card class is zero-padded to three digits, so 7 becomes "007" and 42 becomes
				// "042".
				int tmpData = Integer.valueOf(CardDataDesfire.FILE14_SALE.substring(38, 40), 16);
				if (tmpData >= 100) {
					CardDataCommon.cardClass = String.valueOf(tmpData);
				} else if (tmpData >= 10) {
					CardDataCommon.cardClass = "0" + String.valueOf(tmpData);
				} else {
					CardDataCommon.cardClass = "00" + String.valueOf(tmpData);
				}
				// Field order: sale attribution | card class | identity type | identity content |
				// valid date | "0000".
				CardDataCommon.initDatades=saleAttribution+"|"+CardDataCommon.cardClass+"|"+tmpIdentityType+"|"+tmpIdentityContent+"|"+CardDataCommon.ValidDate+"|0000";
			}
			LogUtil.d("NanJingCardReader", "desfire,CardDataCommon.initDatades:"+CardDataCommon.initDatades);
			HttpHelper requestHelper = new HttpHelper(handlerInfoCheck);
			requestHelper.doRequest(AppJsonUtil.getCardInfoCheckReqInfo(11, CardDataCommon.initDatades));
		}catch(Exception e){
			errorMsg = "查询过程中发生异常: "+e.getMessage()+"("+e.toString()+")";
		}
	}
	
	/**
	 * Handles the card-info check reply. Any operation result other than "10000" fails with the
	 * server's description.
	 */
	public void cardInfoCheck(String rspData) {
		try{
			RespInfo<CardInfoCheckBusiRespInfo> respInfo = new Gson().fromJson(rspData, 
					new TypeToken<RespInfo<CardInfoCheckBusiRespInfo>>(){}.getType());
			CardInfoCheckBusiRespInfo business = respInfo.getBusiness();
			if(null == business.getOperationResult() || !business.getOperationResult().equalsIgnoreCase("10000")) {
				operatorCallback.onFail(-3, new Exception(business.getOperationDes()));
				return;
			}
			String cardStatus = business.getResumeType();
			if(cardStatus == null) {
				operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
				return;
			}
			// Resume type "2" reports "0" and "0" reports "1" to the callback. Only "1" starts a
			// repair.
			if(cardStatus.equalsIgnoreCase("2")) {//无需修复
				operatorCallback.onSuccess("0");
				return;
			}
			if(cardStatus.equalsIgnoreCase("1")){//需要修复
				String sensitiveData = business.getSensitiveData();
				if(sensitiveData == null) {
					operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
					return;
				}

				// CARD_TYPE 2 repairs a CPU card. Any other type goes to the Desfire repair.
				if(CardDataCommon.CARD_TYPE==2)
					cpuCardResume(sensitiveData, business.getAliasCode(), business.getRandomCode());
				else
					desfireCardResume(sensitiveData, business.getAliasCode(), business.getRandomCode());
			} else if(cardStatus.equalsIgnoreCase("0")){
				operatorCallback.onSuccess("1");
				return;
			} else {
				operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
			}
		}catch(Exception e){
			errorMsg = "查询过程中发生异常: "+e.getMessage()+"("+e.toString()+")";
		}
	}
	
	/**
	 * These flags record which CPU files the current sensitive data asks to repair. cpuCardResume
	 * resets them on every call.
	 */
	boolean file19_ResumeFlag=false;
	boolean file15_ResumeFlag = false;
	boolean file16_ResumeFlag = false;
	boolean file17_ResumeFlag = false;
	
	boolean file15_resumeFlag_enableDate=false;
	boolean file15_resumeFlag_validTerm=false;
	

	String updateBinApdu = "";
	private int file_Resume_Num = 0;
	String mCheckFlag = "";
	
	/**
	 * The server data is passed through nanJingAesEnc with the alias code and random code. The
	 * result must split into exactly five "|" fields: file19, file15 enable date, file15 valid
	 * term, file16, file17.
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
			String[] strArrays = strSensitiveDataNew.split("\\|");
			if(strArrays.length != 5) {
				LogUtil.d("NanJingCardReader", "CPU卡修复，SensitiveData返回不是5个字符串，服务器返回有误");
				operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
				return;
			}
			String sensitiveFile19 = strArrays[0];
			String sensitiveFile151 = strArrays[1];
			String sensitiveFile152 = strArrays[2];
			String sensitiveFile16 = strArrays[3];
			String sensitiveFile17 = strArrays[4];
			// A field is applied only when it is non-empty, not "NULL" and exactly the expected
			// length (3, 8, 8, 64, 4). Any other value leaves that file unchanged.
			if(!sensitiveFile19.isEmpty() && !sensitiveFile19.equalsIgnoreCase("NULL") &&
					sensitiveFile19.length() == 3){//修复 19
				file19_ResumeFlag = true;
				// The 3-character value is converted by intToHex and replaces characters 78–80 of
				// the file 19 image.
				CardDataCpu.FID19_MANAGE = CardDataCpu.FID19_MANAGE.substring(0, 78) + intToHex(sensitiveFile19) + CardDataCpu.FID19_MANAGE.substring(80);
			}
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
			if(!sensitiveFile16.isEmpty() && !sensitiveFile16.equalsIgnoreCase("NULL") && sensitiveFile16.length() == 64){//修复16文件
				file16_ResumeFlag = true;
				//拼接
				CardDataCpu.FID16_BASIC_INFO = CardDataCpu.FID16_BASIC_INFO.substring(0, 44) + sensitiveFile16 + CardDataCpu.FID16_BASIC_INFO.substring(108);
			}
			if(!sensitiveFile17.isEmpty() && !sensitiveFile17.equalsIgnoreCase("NULL") && sensitiveFile17.length() == 4){//修复17文件
				file17_ResumeFlag = true;
				CardDataCpu.FID17_MANAGE_INFO = CardDataCpu.FID17_MANAGE_INFO.substring(0, 8) + sensitiveFile17 + CardDataCpu.FID17_MANAGE_INFO.substring(12);
			}			
			
			// Only one file is written per call, chosen in the order 15, 16, 17, 19.
			// file_Resume_Num records which one was chosen.
			if(file15_ResumeFlag) {
				file_Resume_Num = 15;
				updateBinApdu = "04D6950020" + CardDataCpu.FID15_COMMON.substring(0, 56);
				String cmdData=EnumResumeFile.ENABLE_DATE_FLAG.getValue();
				// When both file 15 fields changed, the enable-date flag is cleared and its value
				// is used. The valid-term flag stays set.
				if(file15_resumeFlag_enableDate){
					file15_resumeFlag_enableDate=false;
				}else if(file15_resumeFlag_validTerm){
					file15_resumeFlag_validTerm=false;
					cmdData=EnumResumeFile.VALID_TERM_FLAG.getValue();
				}
				cpu_file_Resume(updateBinApdu, cmdData, EnumResumeFile.ENABLE_DATE_FLAG.getCode(), true);
			} else if(file16_ResumeFlag) {
				file_Resume_Num = 16;
				updateBinApdu = "04D696003B" + CardDataCpu.FID16_BASIC_INFO.substring(0, 110);
				
				cpu_file_Resume(updateBinApdu, EnumResumeFile.SOCIAL_FLAG.getValue(), EnumResumeFile.SOCIAL_FLAG.getCode(), true);
			} else if(file17_ResumeFlag) {
				file_Resume_Num = 17;
				updateBinApdu = "04D697000E" + CardDataCpu.FID17_MANAGE_INFO.substring(0, 20);
				cpu_file_Resume(updateBinApdu, EnumResumeFile.ATTRIBUTION_FLAG.getValue(), EnumResumeFile.ATTRIBUTION_FLAG.getCode(), true);
			} else if(file19_ResumeFlag) {
				file_Resume_Num = 19;
				updateBinApdu = "04D699002E" +CardDataCpu.FID19_MANAGE.substring(0, 84);
				cpu_file_Resume(updateBinApdu, EnumResumeFile.CARD_CLASS_FLAG.getValue(), EnumResumeFile.CARD_CLASS_FLAG.getCode(), true);
			} else {//无需修复
				file_Resume_Num = 0;
				operatorCallback.onSuccess("0");
				return;
			}			
		} catch (Exception e) {
		}
	}
}
