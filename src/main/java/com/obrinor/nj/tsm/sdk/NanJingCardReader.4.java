package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import com.obrinor.nj.tsm.sdk.constants.Config;
import com.obrinor.nj.tsm.sdk.data.CardDataCommon;
import com.obrinor.nj.tsm.sdk.data.CardDataCpu;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.RecordInfo;
import com.obrinor.nj.tsm.sdk.pojo.RecordsInfo;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 南京卡读卡类
 */
@SuppressLint("NewApi")
public class NanJingCardReader {
    
	private NanJingCardCallback operatorCallback;
	private boolean successed = false;
	private String cardNumber;
	private String errorMsg;
    private String cardBalance;
    private String cardOlnSeq = "";
    CardOperator nfcOperator;
	RecordsInfo mRecordsInfo = new RecordsInfo();

    
    /**
     * 读CPU卡片流程
     * */
    public void doReadCardCup(){
		// Reset so that a success left over from an earlier read cannot trigger the server request
		// after this read fails.
		successed = false;
		String onlineSn = "";
    	String onlineStatus = "0000";
    	String serverResult = "";
    	Config.startTime_Total = System.currentTimeMillis();
    	try {
			ShowLog("开始读取CPU卡片基本信息");
            if(!isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))){
                errorMsg = "00A4040008A00000063201010500失败";
                return;
            }
            
            String RET = nfcOperator.sendApdu("805c000204");
            if(!isSWerror(RET)||RET.length()<10){
                errorMsg = "805c000204失败";
                return;
            }
            CardDataCommon.beforeBalance = RET.substring(0,8);
            // The first 8 hex digits are the balance in cents. Values above 7FFFFFFF make parseInt
            // throw, which is caught below and reported as a failed read.
            long be = Integer.parseInt(RET.substring(0,8),16);
            // Formats cents as yuan with two decimals, e.g. 1234 gives "12.34" and 7 gives "0.07".
            cardBalance = (be/100)+"."+((be%100)/10)+((be%100)%10);
            //3.读FID15文件
            RET = nfcOperator.sendApdu("00B095001E");
            if(!isSWerror(RET)||RET.length()<10){
                errorMsg = "00B095001E失败";
                return;
            }
            // Drops the trailing 4 hex characters, the status word, and keeps only the file data.
            CardDataCpu.FID15_COMMON = RET.substring(0,RET.length()-4);
            // Same slice of FID15 that is later stored as aliasCode.
            cardNumber = RET.substring(21,40);
            
            //4.读FID16文件
            RET = nfcOperator.sendApdu("00B0960037");
            if(!isSWerror(RET)||RET.length()<10){
                errorMsg = "00B0960037失败";
                return;
            }
            
            //5.读FID17文件
            RET = nfcOperator.sendApdu("00B097003C");
            if(!isSWerror(RET)){
                errorMsg = "00B097003C失败";
                return;
            }
            CardDataCpu.FID17_MANAGE_INFO = RET.substring(0,RET.length()-4);
            
            //6.读FID19文件
            RET = nfcOperator.sendApdu("00B0990040");
            if(!isSWerror(RET)){
                errorMsg = "00B0990040失败";
                return;
            }
            CardDataCpu.FID19_MANAGE = RET.substring(0,RET.length()-4);
            //7.读取交易记录
            List<RecordInfo> tempList = new ArrayList<RecordInfo>();
            tempList.removeAll(tempList);
            // Reads records 1 to 9. Because i stays below 16, toHexString gives one digit, so the
            // record number is always two hex characters.
            for(int i=1;i<10;i++){
            	String s = "00B20" + Integer.toHexString(i) + "C417";
            	RET = nfcOperator.sendApdu(s);
	            if(!isSWerror(RET)){
	                errorMsg = "读交易记录失败";
	                return;
	            }
	            RecordInfo record = new RecordInfo();
                String recordType = RET.substring(18,20);
                record.setRecordsType(recordType);
                
                // Only the newest record, number 1, supplies the online sequence.
                if (i == 1) {
                    this.cardOlnSeq = RET.substring(0, 4);
                }
                
                // Bytes at 32..46 are read as YYYYMMDDhhmmss and rebuilt as "YYYY-MM-DD hh:mm:ss".
                String tmp = RET.substring(32,36)+"-"+RET.substring(36,38)+"-"+RET.substring(38,40)+" "+RET.substring(40,42)+":"+RET.substring(42,44)+":"+RET.substring(44,46);
	            record.setRecordsTime(tmp);

	            long temp = Integer.parseInt(RET.substring(10,18),16);
                
                // Same cents formatting as the balance: a value of 5 gives "0.05".
                tmp = (temp/100)+"."+((temp%100)/10)+((temp%100)%10);
	            record.setRecordsValue(tmp);
	            
	            // 只收集类型为02、09、06的记录，遇到其他类型即停止
	            if("02".equals(recordType) || "09".equals(recordType) || "06".equals(recordType)){
	            	tempList.add(record);
	            }else{
	            	// Collection stops at the first record of another type, so later records are
	            	// never read once one of them is not 02, 09 or 06.
	            	break;
	            }
            }
            
            mRecordsInfo.setRecordsInfos(tempList);
            
            RET = nfcOperator.sendApdu("805000020B0100000001355009076571");
            if(!isSWerror(RET)){
                errorMsg = "805000020B0100000001355009076571失败";
                return;
            }
            serverResult = RET.substring(0, 8);
            serverResult = Integer.parseInt(serverResult,16)+"";
            onlineSn = RET.substring(8, 12);
            
            //发送00A4040008A00000063201010500
            if(!isSWerror(nfcOperator.sendApdu("00A4040008A00000063201010500"))){
                errorMsg = "00A4040008A00000063201010500失败";
                return;
            }
            
            RET = nfcOperator.sendApdu("805001020B01000000013550090765710f");
            // A failed response here does not end the read. onlineStatus simply keeps "0000".
            if(!isSWerror(RET)){
                onlineStatus = "0000";
            }else {
            	onlineStatus = RET.substring(8,12);
			} 
            
            CardDataCommon.ValidDate = CardDataCpu.FID15_COMMON.substring(48, 56);
            LogUtil.d("CardDataCommon.ValidDate:"+CardDataCommon.ValidDate);
            CardDataCommon.cityCode = CardDataCpu.FID17_MANAGE_INFO.substring(12,16);
            CardDataCommon.aliasCode = CardDataCpu.FID15_COMMON.substring(21,40);
            CardDataCommon.expirationDate = CardDataCpu.FID15_COMMON.substring(48,56);
            CardDataCommon.psgnCode = Integer.parseInt(CardDataCpu.FID19_MANAGE.substring(8,16),16)+"";
            // Left-pads the decimal value to 8 digits, e.g. "1234" becomes "00001234". More than 8
            // digits gives a negative substring length, which throws and ends the read as a
            // failure.
            String psgnTest = "00000000".substring(0,8-CardDataCommon.psgnCode.length())+CardDataCommon.psgnCode;
            CardDataCommon.psgnCode = CardDataCpu.FID19_MANAGE.substring(5,8)+"50000"+psgnTest;
            CardDataCommon.cardCheckCode = CardDataCpu.FID19_MANAGE.substring(16,24);
            // Pads the class byte to three decimal digits, e.g. 7 gives "007", 42 gives "042" and
            // 200 gives "200".
            int b = Integer.valueOf(CardDataCpu.FID17_MANAGE_INFO.substring(20,22),16);
            if(b>=100){
            	CardDataCommon.cardClass = String.valueOf(b);
            }else{
            	if(b>=10){
            		CardDataCommon.cardClass = "0"+String.valueOf(b);
            	}else{
            		CardDataCommon.cardClass = "00"+String.valueOf(b);
            	}
            }
            CardDataCommon.enableDate = CardDataCpu.FID15_COMMON.substring(40,48);
            CardDataCommon.attribution = CardDataCpu.FID17_MANAGE_INFO.substring(8,12);
            CardDataCommon.cardType = "5";
            successed = true;
        } catch (Exception e) {
        	errorMsg = "查询过程中发生异常: "+e.getMessage() + "("+e.toString()+")";
        }finally {
            Config.endTime_Total = System.currentTimeMillis();
            LogUtil.i("NanJingCardReader","读卡全部运行时间："+(Config.endTime_Total-Config.startTime_Total)+"ms");
            // The channel is closed before the result is reported, on both success and failure.
            nfcOperator.closeChannel();
            if(successed){
            	// The three values are joined with "|" in a fixed order: sequence, status, then
            	// result.
            	CardDataCommon.initDatades = onlineSn+"|"+onlineStatus+"|"+serverResult;
    	        new HttpHelper(handlerCardInfo).doRequest(AppJsonUtil.getCardInfoReqInfo(9,CardDataCommon.initDatades));
            }else{
            	operatorCallback.onFail(-1, new Exception("读卡失败,请重新读卡"));
            }
        }
    }
}
