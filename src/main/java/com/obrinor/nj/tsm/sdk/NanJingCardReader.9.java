package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataDesfire;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.response.CashWithdrawCpuBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.ConsumeKeyBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.CpuMac2BusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.DesfireRechargeBusiRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.RespInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.DataChange;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

import java.lang.reflect.Type;

@SuppressLint("NewApi")
public class NanJingCardReader{
	private NanJingCardCallback operatorCallback;
	private String cardBalance ;
	private String cardOlnSeq = "";
	private String errorMsg ;
	private String mCashWithDarwNo ="";
	private String mCashWithDarwType = "0001";//提现取现金额类型
	//卡类型flag
	private int CARD_DESFIRE = 0;//desfire卡
	private int CARD_CPU = 1;//cpu卡
	private int consume_Key_Type =0;//为1时走锁卡流程
	private static String FLAG_0 = "0";
	private static String FLAG_1 = "1";
	private static int OPT_RECHARGE =0;//充值
	private static int OPT_RRDEEM =1;//提现
	CardOperator nfcOperator;
	/**
	 * mac1 
	 */
	String mac1;

	/**
	 * mac2 
	 */
	String mac2;
	
	/**
	 * TAC 
	 */
	String TAC = "";


	String currentDateTime;
	long currentDateTimes;
	
	byte[] IV_V = new byte[]{0,0,0,0,0,0,0,0};
	/**
	 * 判断是否走通复旦的请求流程 
	 */
	private boolean successed = false;


	public void desfireConsumeKey(String dataString){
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
					operatorCallback.onFail(-3, new Exception("服务器返回错误！"));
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
					if(!isSWerror(respSelectApp)){
						errorMsg = "选择应用失败";
						operatorCallback.onFail(-2, new Exception("读卡失败"));
						return;
					}
					//读取充值文件
					String selectAPP = "90BD0000070100000000000000";
					String respSelectAPP = nfcOperator.sendApdu(selectAPP);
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
					operatorCallback.onFail(0, new Exception("在黑名单中，已锁卡！"));
				}else{
					//读取余额
					String respBalaceStr = nfcOperator.sendApdu("906C0000010000");
					if(!isSWerror(respBalaceStr)){
						errorMsg = "读取余额01";
						operatorCallback.onFail(-2, new Exception("读取余额01"));
						return;
					}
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
				operatorCallback.onFail(-3, new Exception(consumeKeyBusiRespInfo.getOperationDes()));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = "查询过程中发生异常: "+ e.getMessage() + "("+e.toString()+")";
			operatorCallback.onFail(-3, new Exception(errorMsg));
		}
	}

	/*
	 * Desfire充值处理
	 * */
	public void ceshiTest_rechargeDesfire(String dataString) {
		try {
			Gson gGson = new Gson();
			Type type = new TypeToken<RespInfo<DesfireRechargeBusiRespInfo>>(){}.getType();
			RespInfo<DesfireRechargeBusiRespInfo> orderInfoRespInfo = gGson.fromJson(dataString, type);
			DesfireRechargeBusiRespInfo rechargeMinusBusiRespInfo = orderInfoRespInfo.getBusiness();
			if(rechargeMinusBusiRespInfo.getOperationResult() == null || (!rechargeMinusBusiRespInfo.getOperationResult().equalsIgnoreCase("10000"))){//服务器回复失败
				operatorCallback.onFail(-3, new Exception(rechargeMinusBusiRespInfo.getOperationDes()));
				return;
			}else{
				String sens = rechargeMinusBusiRespInfo.getSensitiveData();
				sens = DataChange.nanJingAesEnc(sens,rechargeMinusBusiRespInfo.getAliasCode(),rechargeMinusBusiRespInfo.getRandomCode());
				if((sens == null) || (sens.length()<31)){
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				String key = sens.substring(0,32);
				String tempKey = sens.substring(33,65)+sens.substring(33,49);
				
				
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
				if(Config.TestCardFlushes == 1){
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				CardDataDesfire.file00_CardBalance = respBalaceStr.substring(0,8);
				
				String  readReserve = "906C0000010300";
				String respReserve = nfcOperator.sendApdu(readReserve);
				if(!isSWerror(respReserve) || respReserve.length()<10){
					errorMsg = "读取余额02";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				
				//credit
				byte[] keyregister = DataChange.HexStringToByteArray(tempKey);
				String  temp = CardDataCommon.rechargeValue;	// 充值整型金额
				String  credit = "900C00000900"+temp+ DataChange.bytesToHexString(DataChange.des3EncodeCBC(keyregister, IV_V,  DataChange.HexStringToByteArray(temp+"00000000"))).substring(0,8)+"00";
				String respCredit = nfcOperator.sendApdu(credit);

				if(!isSWerror(respCredit)){
					errorMsg = "圈存失败";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				//第二步
				String  temp2 = "0100000000000000";
				String macrgis2 = DataChange.bytesToHexString(DataChange.des3EncodeCBC(keyregister, IV_V,  DataChange.HexStringToByteArray(temp2)));
				String  credit2 = "90DC0000090301000000"+ macrgis2.substring(0,8)+"00";
				String respCredit2 = nfcOperator.sendApdu(credit2);

				if(!isSWerror(respCredit2)){
					errorMsg = "圈存失败";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				
				changeDataFile01_Value_Loading();
				CardDataDesfire.setFile01_Value_Loading();
				
				//进行写卡：写入到文件01
				String  desfireWriteCard = "903D00003101000000"+"2A0000"+CardDataDesfire.FILE01_VALUE_LOADING+"00";
				String respdesfireWriteCard = nfcOperator.sendApdu(desfireWriteCard);
				if(!isSWerror(respdesfireWriteCard)){
					errorMsg = "读取余额02";
					nanjingCardFlushes(FLAG_0,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				if(Config.TestGrayTarns == 1){
					TAC = "";
					mac2 = "";
					CardDataCommon.initDatades = CardDataCommon.rechargeSeq+"|"+TAC+"|"+ mac2;//充值
					nanjingCardBlend(FLAG_1,CARD_DESFIRE, OPT_RECHARGE);
					return;
				}
				//进行写卡：提交
				String  desfireCommitCard = "90C7000000";
				nfcOperator.sendApdu(desfireCommitCard);


				String  desfireCommitCard2 = "906C0000010000";
				String respdesfireCommitCard = nfcOperator.sendApdu(desfireCommitCard2);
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
		}
	}
	//Desfire充值
	public void changeDataFile01_Value_Loading(){
		String temp = CardDataDesfire.file01_AccumulativeLoadedValue;
		long tempInt = Integer.parseInt(temp.substring(6, 8)+temp.substring(4, 6)+temp.substring(2, 4)+temp.substring(0, 2),16);
		temp = CardDataCommon.rechargeValue;
		tempInt += Integer.parseInt(temp.substring(6, 8)+temp.substring(4, 6)+temp.substring(2, 4)+temp.substring(0, 2),16);
		CardDataDesfire.file01_AccumulativeLoadedValue = DataChange.nanJingInt2String8LSB((int) tempInt);
		CardDataDesfire.file01_LatestLoadingAuthCode = CardDataCommon.rechargeNu;
		temp = Integer.toHexString(Integer.parseInt(CardDataDesfire.file01_LoadingCounter,16)+1);
		CardDataDesfire.file01_LoadingCounter = ("0000".substring(0, 4-temp.length()))+(temp);
		temp = Long.toHexString(currentDateTimes);
		CardDataDesfire.file01_LatestLoadingDateTime = ("00000000".substring(0, 8-temp.length()))+(temp);
		CardDataDesfire.file01_BalanceAfterLatestLoading = CardDataDesfire.file00_CardBalance; 
		CardDataDesfire.file01_LatestLoadingTerminalCode = CardDataCommon.deviceUnicode.substring(4);
		CardDataDesfire.file01_LatestLoadingValue = CardDataCommon.rechargeValue;
	}

	//******************************CPU卡******************************
	//CPU卡消费
	public void cpuCheckMac1(String dataString){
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
		if(Config.TestCardFlushes == 1){
			String temp = mCashWithDarwType+"|"+ mCashWithDarwNo;
			LogUtil.d("敏感数据："+temp);
			CardDataCommon.initDatades = temp;
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RRDEEM);
			return;
		}
		//cpu卡消费
		String consume = "80dc00f030061E00030B"+CardDataCommon.deviceUnicode.substring(4)+"fe00000000000000 "+CardDataCommon.rechargeValue+CardDataCommon.transAfterBalance+currentDateTime+"301010083010ffffffff000000000000";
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
		String respmovemac1 = nfcOperator.sendApdu(movemac1);
		if(!isSWerror(respmovemac1)){
			String temp = mCashWithDarwType+"|"+ mCashWithDarwNo;
			LogUtil.d("敏感数据："+temp);
			CardDataCommon.initDatades = temp;
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RRDEEM);
			return;
		}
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
		String respmovemac1 = nfcOperator.sendApdu(movemac1);
		if(!isSWerror(respmovemac1)){
			nanjingCardFlushes(FLAG_0,CARD_CPU, OPT_RECHARGE);
			return;
		}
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

		HttpHelper httpHelperFlushes = new HttpHelper(handlerFlushes);
		String reqJsonFlushes = AppJsonUtil.getFlushesReqInfo(4,CardDataCommon.rechargeSeq,CardDataCommon.rechargeSeq, currentDateTime, isSuccess,isCard,isType,CardDataCommon.oldBalance,CardDataCommon.initDatades);
		httpHelperFlushes.doRequest(reqJsonFlushes);
		
	}

	/**
	 * 复旦key加密完成，请求业务冲
	 */
	public void nanjingCardBlend(String isSuccess,int isCard,int isType){
		HttpHelper httpHelperCardInfo = new HttpHelper(handlerBlend);
		String reqJsonCardInfo = AppJsonUtil.getBlendReqInfo(3, CardDataCommon.initDatades,isSuccess,isCard,isType);
		httpHelperCardInfo.doRequest(reqJsonCardInfo);
	}

}
