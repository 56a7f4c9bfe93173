/*
 * Runs one card read or one card recharge on the NFC tag carried by an Android Intent. Each call
 * creates a fresh YulinCardReader and closes its channel when the operation ends. Reads return a
 * Result directly, while recharges report through the caller's callback.
 */
package com.obrinor.nj.tsm.sdk;

import android.content.Intent;

import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.Result;

/**
 * 榆林IC卡操作类
 * 
 * @ClassName: YulinCardOperator
 */
public class YulinCardOperator {
    private static YulinCardOperator sInstance;
    private static Object sLock = new Object();
    private NanJingCardCallback operatorCallback;  //回调处理函数
    Intent mIntent;
    YulinCardReader yulinCardReader; 
    protected static final String TAG = "YulinCardOperator";
    
    /**
     * Lazily builds the single shared instance; the synchronized method keeps two threads from
     * creating two.
     */
    public static synchronized YulinCardOperator getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new YulinCardOperator();
                }
            }
        }
        return sInstance;
    } 

    /**
     * 读卡
     * 
     * @param mIntent
     * @return
     */
    public Result readCardInfo(Intent mIntent){  
        
        // Returned unchanged if any step throws, so a failed read still yields a Result rather
        // than null.
        Result result = new Result();
        try {
            
            yulinCardReader = new YulinCardReader(mIntent);
            yulinCardReader.init();
            
            result = yulinCardReader.readCard();
           
            yulinCardReader.closeChannel();
             
        } catch (Exception e) {           
            // Closes the channel on the failure path as well as after a normal read.
            yulinCardReader.closeChannel();
        }
        return result;
    }
    
    /***
     * 充值
     * @param nIntent
     * @param userId
     * @param cardNo
     * @param amount
     * @param callback
     */
    public void Recharge(Intent nIntent, String userId, String cardNo, String amount, NanJingCardCallback callback) {
        this.operatorCallback = callback;
        try {
                yulinCardReader = new YulinCardReader(nIntent);
                yulinCardReader.init();
                
                // The wrapper closes the card channel before forwarding, so by the time the
                // caller's onSuccess or onFail runs, this reader no longer holds the tag.
                yulinCardReader.rechargeCard(userId, cardNo, amount, new NanJingCardCallback() {

                    @Override
                    public void onSuccess(String result) {
                        yulinCardReader.closeChannel();
                        operatorCallback.onSuccess(result);
                    }

                    @Override
                    public void onFail(int errcode, Exception ex) {
                        yulinCardReader.closeChannel();
                        operatorCallback.onFail(errcode, ex);
                    }
                   
                });
                       
        } catch (Exception e) {           
            // Catches exceptions thrown synchronously while starting the recharge, such as a
            // non-numeric amount once the card has been read, and reports them with code -1.
            operatorCallback.onFail(-1, e);
        }
        
    }

}
