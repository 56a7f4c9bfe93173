/*
 * Talks to an IC card over NFC IsoDep to read its balance and details and to run an online top-up.
 * readCard chooses one of two APDU sequences from the reply to its first command and slices fixed
 * offsets out of the hex replies. rechargeCard reads the card, sends a load command built from the
 * amount, and forwards the card's reply to the server. The reply handler decrypts the answer,
 * cpuCheckMac2 writes the returned MAC to the card, and the outcome goes to the server and to the
 * caller. init must run before any other method.
 */
package com.obrinor.nj.tsm.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.constants.FailConstants;
import com.obrinor.nj.tsm.sdk.constants.NetConstants;
import com.obrinor.nj.tsm.sdk.data.YuLinCardInfo;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.Result;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinCpuMac2RespInfo;
import com.obrinor.nj.tsm.sdk.security.DesDecrptor;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 榆林IC卡读卡器类
 * 
 * @ClassName: YulinCardReader
 */
@SuppressLint("NewApi") 
public class YulinCardReader {    
    Intent mIntent;   
    IsoDep card; // cpu卡
    CardOperator nfcOperator; 
    /**
     * Fourteen-digit local time set in rechargeCard and read again in cpuCheckMac2, so the time
     * sent to the server and the time written to the card are the same value.
     */
    String rechargeDateTime;    
    /**
     * Kept in a field because the recharge result arrives later, through the handlers below.
     */
    private NanJingCardCallback operatorCallback;
    
    public YulinCardReader(Intent intent){
        mIntent = intent;
    }    
    
    /**
     * 初始化读卡
     */
    public void init() {
        // If the Intent is null or building the wrapper throws, card and nfcOperator stay null and
        // the error is only printed. Later calls then have no nfcOperator to send through.
        try {
            if (mIntent != null) {
                card = IsoDep.get((Tag) mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
                nfcOperator = new CardOperator(card);
            }
        } catch (Exception e) {
            System.out.print(e.toString());
        }
    }
    
    /**
     * 关闭卡通道
     */
    public void closeChannel() {
        nfcOperator.closeChannel();
    }

    /**
     * 读卡
     * 
     * @return
     */
    public Result readCard(){
        // opResult stays false unless every APDU in the chosen branch returns an accepted status
        // word; the card details are attached only then.
        Result result = new Result();
        result.setOpResult(false);  
        String response;
        String cardInnerNo = "";
        String startDate = "";
        String endDate="";
        String cardBalance = "";
        String cardType = "";
        
        YuLinCardInfo cardInfo = new YuLinCardInfo();
        response = nfcOperator.sendApdu("00A404000E325041592E5359532E4444463031");
        // isSWerror returns true on an accepted status word. This branch is taken when the first
        // command succeeds and marks the card with owner "1"; otherwise the other sequence runs
        // and marks it "0".
        if (isSWerror(response)) {
            cardInfo.setCard_owner("1");
            response = nfcOperator.sendApdu("00A4040008A000000632010105");
            if (isSWerror(response)) {
                     response = nfcOperator.sendApdu("00B095001E");
                     if (isSWerror(response)) {
                         // Offsets count hex characters, two per byte. This branch takes 19
                         // characters of inner number from 21 to 40, while the other takes 16 from
                         // 24 to 40. Both take start and end dates as eight characters each from
                         // 40 to 56.
                         cardInnerNo = response.substring(21, 40);
                         startDate = response.substring(40, 48);  
                         endDate = response.substring(48, 56);
                         response = nfcOperator.sendApdu("00B085001E");
                         if (isSWerror(response)) {                             
                             cardType = response.substring(32, 36);
                             response = nfcOperator.sendApdu("805C000204");
                             if (isSWerror(response)) {                                   
                                 // The first eight hex characters are read as an unsigned 32-bit
                                 // value, so a reply starting 000003E8 gives the string "1000".
                                 cardBalance = String.valueOf(Integer.parseUnsignedInt(response.substring(0, 8), 16));                                  
                                 result.setOpResult(true);                                 
                             }
                         }
                     }                   
            }
        }else{            
            //住建部卡
            System.out.println("住建部");            
            // Owner "0" is set only when this command succeeds; rechargeCard relies on it to send
            // the extra authentication command.
            response = nfcOperator.sendApdu("00A40000023F00");
            if (isSWerror(response)) {                   
                cardInfo.setCard_owner("0"); 
                response = nfcOperator.sendApdu("00B085001E");
                if (isSWerror(response)) {                     
                    // In this branch the card type is read before the application select, the
                    // reverse of the other branch.
                    cardType = response.substring(32, 36);                     
                    response = nfcOperator.sendApdu("00A4040009A00000000386980701");
                    if (isSWerror(response)) {                       
                        response = nfcOperator.sendApdu("00B095001E");
                        if (isSWerror(response)) {
                            cardInnerNo = response.substring(24, 40);
                            startDate = response.substring(40, 48);  
                            endDate = response.substring(48, 56);     
                            response = nfcOperator.sendApdu("805C000204");
                            if (isSWerror(response)) {                                   
                                cardBalance = String.valueOf(Integer.parseUnsignedInt(response.substring(0, 8), 16));                                  
                                result.setOpResult(true);                                 
                            }
                        }
                    }                    
                }
             
            }          
        }        
        // On failure cardInfo is never attached, so callers must check getOpResult before casting
        // getReturnValue.
        if(result.getOpResult()){            
            cardInfo.setCard_inner_no(cardInnerNo);
            cardInfo.setCard_type(cardType);           
            cardInfo.setStart_date(startDate);
            cardInfo.setEnd_date(endDate);
            cardInfo.setCard_balance(cardBalance);           
            result.setReturnValue(cardInfo);
        }
        
        return result;
    }
    
    /**
     *  充值
     * @param userId
     * @param cardNo
     * @param amount   充值金额(分)
     * @param callback
     */
    public void rechargeCard(String userId, String cardNo, String amount, NanJingCardCallback callback){
        // Stored first so every failure path below, and the later handlers, report to this
        // callback.
        this.operatorCallback = callback;
            
        // Cleared so that a value left by an earlier recharge on this reader cannot reach the card
        // write.
        rechargeDateTime = "";        
        // Reading the card again supplies the owner flag, inner number and type, plus the balance
        // compared below.
        Result resp = readCard();
        if(resp.getOpResult()){            
            YuLinCardInfo cardInfo = (YuLinCardInfo) resp.getReturnValue();
            // Cards with owner "0" must accept an authentication APDU first; a rejected status
            // word ends the recharge with code -2.
            if("0".equals(cardInfo.getCard_owner())) { //住建卡要认证
                String smAuth = "0020000003123456";
                String tradeResp = nfcOperator.sendApdu(smAuth);
                if(!isSWerror(tradeResp)) {
                    operatorCallback.onFail(-2, new Exception("卡片认证失败"));
                    return;
                }                
            }           
           
            // amount is in fen and becomes eight upper-case hex characters: "1000" gives "3E8",
            // then "000003E8". A non-numeric amount throws NumberFormatException out of this
            // method.
            String payAmt = Integer.toHexString(Integer.parseInt(amount)).toUpperCase();
            payAmt = this.addZeroForStr_L(payAmt, 8);   // 左补0
            String tradeResp = nfcOperator.sendApdu("805000020B01"+payAmt+"00000000000010");
            if(isSWerror(tradeResp)) {                
               // The reply is sliced into a balance in characters 0 to 8, a four-character counter
               // in 8 to 12, and eight-character fields in 16 to 24 and 24 to 32. The whole reply
               // is also forwarded to the server.
               String cardBalance = Integer.toString(Integer.parseInt(tradeResp.substring(0,8), 16));
               String tradeCount = tradeResp.substring(8,12);               
               String pasw = tradeResp.substring(16,24);
               String verifyMac = tradeResp.substring(24,32);
               
               // The balance in the reply must equal the one just read; a mismatch stops with code
               // -2 before any server request.
               if(Integer.parseInt(cardInfo.getCard_balance()) != Integer.parseInt(cardBalance)){
                   operatorCallback.onFail(-2, new Exception("余额错误！"));
                   return;
               } 
               // The first eight characters give the date and the last six the time sent to the
               // server; cpuCheckMac2 reuses the full string.
               rechargeDateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());  //时间用本地时间生成
               String traceDate = rechargeDateTime.substring(0,8);
               String traceTime = rechargeDateTime.substring(8,14);
               
               // The server reply arrives in handlerRecharge on the main thread.
               new HttpHelper(handlerRecharge)
                       .doRequestByUrl(AppJsonUtil.getYuLinCpuMac2ReqInfo(userId, cardInfo.getCard_inner_no(), cardInfo.getCard_owner(),
                               amount, cardInfo.getCard_balance(), tradeCount, cardNo, tradeResp, cardInfo.getCard_type(), traceDate, traceTime),
                               "https://recharge.example:9500/cardRecharge/doRecharge");
                     
           }else {
               
               operatorCallback.onFail(-2, new Exception("圈存初始化失败！"));
           }
        }else{
            
            operatorCallback.onFail(-2, new Exception("卡片读取失败！"));
        }
        
    }
    
    private Handler handlerRecharge = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            String result = (String) message.obj;
            switch (message.what) {
                case NetConstants.NET_OK:
                    //进行加密JSON串的解密
                    String json = DesDecrptor.decrypt("CHANGEME", result);
                    ShowLog("解密结果："+json);
                    // Decrypted text is accepted only if it starts with "{". Anything else is
                    // replaced by a failure JSON with state false and no code, which cpuCheckMac2
                    // turns into onFail(-2) with the decryption-failure tip.
                    if (json.startsWith("{")) {                        
                    } 
                    else {
                        json = "{'state':'false','tip':'充值数据解密失败！'}";    //解密失败
                    }                                     
                    // Runs on the main thread, so the card write in cpuCheckMac2 happens there
                    // too.
                    cpuCheckMac2(json);              
                    
                    break;
                 
                case NetConstants.NET_ERROR:                
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，充值申请写卡失败！"));
                    break;
                 
                case NetConstants.OTHER_ERROR:
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，充值申请写卡失败！"));
                    break;
                 
            }
        }
    };
    
    private Handler handlerRechargeNotifySucess = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            String result = (String) message.obj;
            switch (message.what) {
                // After the card write succeeded, the caller is always told the recharge
                // succeeded; the notify outcome only changes the log line.
                case NetConstants.NET_OK:                            
                    ShowLog("充值成功，通知写卡结果成功！");
                    operatorCallback.onSuccess("充值成功!");                    
                    break;
                 
                case NetConstants.NET_ERROR:                
                    ShowLog("充值成功，通知写卡结果失败！");
                    operatorCallback.onSuccess("充值成功!");
                    break;
                 
                case NetConstants.OTHER_ERROR:
                    ShowLog("充值成功，通知写卡结果失败！");
                    operatorCallback.onSuccess("充值成功!");
                    break;
                 
            }
        }
    };
    
    private Handler handlerRechargeNotifyFail = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            String result = (String) message.obj;
            switch (message.what) {
                // Every outcome here is a failure for the caller, and only the error code differs:
                // -2 when the notify went through, NET_ERROR for a network failure and -1 for a
                // server failure.
                case NetConstants.NET_OK:                            
                    ShowLog("充值失败，通知写卡结果成功！");
                    operatorCallback.onFail(-2, new Exception("充值失败！"));                  
                    
                    break;
                 
                case NetConstants.NET_ERROR:                
                    ShowLog("充值失败，通知写卡结果失败！");
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("充值失败！"));
                    break;
                 
                case NetConstants.OTHER_ERROR:
                    ShowLog("充值失败，通知写卡结果失败！");
                    operatorCallback.onFail(-1, new Exception("充值失败！"));
                    break;
                 
            }
        }
    };
    
    /*
     * 圈存校验MAC2  
     */
    private void cpuCheckMac2(String json){

               Gson gson = new Gson();      
               YuLinCpuMac2RespInfo cpuMac2RespInfo =gson.fromJson(json, new TypeToken<YuLinCpuMac2RespInfo>(){}.getType());
               String cpuMac2;
               String traceNo;
               // Any state other than "true" is a failure. Code "01" maps to -4, and everything
               // else, including a missing code, maps to -2, with the server's tip as the message.
               if("true".equals(cpuMac2RespInfo.getState())){
                   
                    String str = cpuMac2RespInfo.getT();
                    // t holds two parts separated by a pipe, escaped because split takes a regular
                    // expression: "ab12cd34|T9" gives MAC2 "AB12CD34" and trace number "T9".
                    String[] sourceStrArray = str.split("\\|");
                    cpuMac2 = sourceStrArray[0].toUpperCase();
                    traceNo = sourceStrArray[1];
                     
                    String tag92 = "805200000B";
                    // The card command carries the rechargeDateTime set in rechargeCard, followed
                    // by the MAC2 from the server.
                    String tradeResp = nfcOperator.sendApdu(tag92+rechargeDateTime+cpuMac2+"04");
               

                    // The card's status picks the notify flag: "1" for an accepted status word,
                    // "2" otherwise. The trace number ties the notice to the server's record.
                    if (isSWerror(tradeResp)) {    
                         //成功，调通知接口（成功）
                        new HttpHelper(handlerRechargeNotifySucess)
                               .doRequestByUrl(AppJsonUtil.getYuLinRechargeNotifyReqInfo(traceNo, "1"), 
                                       "https://recharge.example:9500/cardRecharge/notifyRechargeResult");            
                    
                    }else{
                        //失败，调通知接口（失败）
                        new HttpHelper(handlerRechargeNotifyFail)
                               .doRequestByUrl(AppJsonUtil.getYuLinRechargeNotifyReqInfo(traceNo, "2"), 
                                       "https://recharge.example:9500/cardRecharge/notifyRechargeResult");            
                    }                   
    
                }else{
                    if("01".equals(cpuMac2RespInfo.getCode())) {
                        operatorCallback.onFail(-4, new Exception(cpuMac2RespInfo.getTip()));
                    }else {
                        operatorCallback.onFail(-2, new Exception(cpuMac2RespInfo.getTip()));
                    }
                } 
        
    }
    /**
     * 判断IC卡返回的状态码
     * 
     * @param str
     * @return boolean
     */
    private boolean isSWerror(String str){
        // Returns true, meaning accepted, when the reply ends with 9000, 9100 or 91AF; every
        // caller proceeds only on true.
        if(str.endsWith("9000") || str.endsWith("9100") || str.endsWith("91AF") ){
            return true;
        }
        return false;
    }
     
    /**
     * Left-pads with "0" up to length_for_sum, treating null as empty: "3E8" with 8 gives
     * "000003E8", and an empty string with 8 gives "00000000". Strings that are already that long
     * or longer come back unchanged.
     */
    private String addZeroForStr_L(String s_Str, int length_for_sum) {
       String return_Str = "";
       if(s_Str == null){
           s_Str = "";
       }
       int length = s_Str.length();
       if (length < length_for_sum) {
           for (int i = length; i < length_for_sum; i++) {
               StringBuffer sb = new StringBuffer();
               if(!"".equals(s_Str)) {
                    sb.append("0").append(s_Str);
               }else {
                   sb.append("0");
               }               
               s_Str = sb.toString();
           }
       }
       return_Str = s_Str;
       return return_Str;
    }
    
    /**
     * Writes a debug line under the tag "YuLinCardReader".
     */
    private void ShowLog(String tip){
        LogUtil.d("YuLinCardReader", tip);
    }
}
