/*
 * Sends card-recharge and payment-order requests to a remote service and hands each reply back
 * through a NanJingCardCallback on the main thread. Each public method records the caller's
 * callback, builds a request body with AppJsonUtil and passes it with a fixed URL to a new
 * HttpHelper. That HttpHelper's reply handler is wrapped by bound. The shared handlers read the
 * single operatorCallback field, so bound resets that field to the requesting caller's callback
 * just before each handler runs. The four payment-order methods share one request builder and one
 * reply handler, and differ only in the URL.
 */
package com.obrinor.nj.tsm.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrinor.nj.tsm.sdk.constants.FailConstants;
import com.obrinor.nj.tsm.sdk.constants.NetConstants;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.util.AppJsonUtil;
import com.obrinor.nj.tsm.sdk.util.HttpHelper;

/**
 * 榆林IC卡业务类
 * 
 * @ClassName: YulinBusinessManager
 */
public class YulinBusinessManager {
    /**
     * Lazily created single instance shared by every caller; the handlers and operatorCallback
     * below live on it.
     */
    private static YulinBusinessManager sInstance;
    private static Object sLock = new Object();
    /**
     * Callback the shared reply handlers report to. Every request and every bound wrapper
     * overwrites it, so it only reflects the request whose reply is being handled at that moment.
     */
    private NanJingCardCallback operatorCallback;
    protected static final String TAG = "YulinBusinessManager";
    
    /**
     * Creates the instance on the first call and returns the same one afterwards. The method is
     * synchronized, so two threads cannot both see null and build separate instances.
     */
    public static synchronized YulinBusinessManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new YulinBusinessManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 应答交给发出该请求时的回调：单例上的请求可以重叠，operatorCallback 在应答到达时才按请求设回
     */
    private Handler bound(final NanJingCardCallback callback, final Handler handler) {
        // The wrapper runs on the main looper like the shared handlers and calls
        // handler.handleMessage directly in the same invocation. No other reply can therefore
        // change operatorCallback between the assignment and the read.
        return new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                operatorCallback = callback;
                handler.handleMessage(message);
            }
        };
    }

    /**
     * Maps HttpHelper's result codes to callback calls. NET_OK passes the reply string in
     * message.obj to onSuccess, and the two error codes become onFail with a FailConstants code.
     * Any other what value is ignored and no callback is made.
     */
    private Handler handlerQueryRechargeOrder = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            String result = (String) message.obj;
            switch (message.what) {
                case NetConstants.NET_OK:
                    operatorCallback.onSuccess(result);                 
                    break;
                 
                case NetConstants.NET_ERROR:                
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，充值订单查询失败！"));
                    break;
                 
                case NetConstants.OTHER_ERROR:
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，充值订单查询失败！"));
                    break;
                 
            }
        }
    };

    /***
     * 查询充值订单
     * 
     * @param cardNo
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void queryRechargeOrder(String cardNo, int pageNo, int pageSize, NanJingCardCallback callback) {
            // Set at once so the field is not null before the reply; bound sets it again to the
            // same callback when the reply arrives.
            this.operatorCallback = callback;        
            // doRequestByUrl takes the request body first and the URL second; the wrapper passed
            // to the constructor receives the outcome.
            new HttpHelper(bound(callback, handlerQueryRechargeOrder))
                    .doRequestByUrl(AppJsonUtil.getYuLinQueryRechargOrderReqInfo(cardNo, pageNo, pageSize),
                            "https://recharge.example:9500/cardRecharge/queryRechargeOrders");                 
      
    }
    
    /**
     * Same mapping as the order-query handler; only the failure texts differ.
     */
    private Handler handlerQueryUnRechargePayOrder = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            String result = (String) message.obj;
            switch (message.what) {
                case NetConstants.NET_OK:
                    operatorCallback.onSuccess(result);                 
                    break;
                 
                case NetConstants.NET_ERROR:                
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，未充值已支付订单查询失败！"));
                    break;
                 
                case NetConstants.OTHER_ERROR:
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，未充值已支付订单查询失败！"));
                    break;
                 
            }
        }
    };
    
    /***
     * 请求未充值已支付订单列表
     * @param cardNo
     * @param callback
     */
    public void queryUnRechargePayOrder(String cardNo, NanJingCardCallback callback) {
            this.operatorCallback = callback;        
            // Reuses the recharge-order request builder with pageNo and pageSize both 0. Only the
            // URL distinguishes this request from the one sent by queryRechargeOrder.
            new HttpHelper(bound(callback, handlerQueryUnRechargePayOrder))
                    .doRequestByUrl(AppJsonUtil.getYuLinQueryRechargOrderReqInfo(cardNo, 0, 0),
                            "https://recharge.example:9500/cardRecharge/queryUnRechargePayOrder");                                 
    }
    
    /**
     * Reply handler shared by all four payment-order methods, so every payment channel produces
     * these same failure texts.
     */
    private Handler handlerReqAlipayOrderInfo = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            String result = (String) message.obj;
            switch (message.what) {
                case NetConstants.NET_OK:
                    operatorCallback.onSuccess(result);                 
                    break;
                 
                case NetConstants.NET_ERROR:                
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，支付订单提交失败！"));
                    break;
                 
                case NetConstants.OTHER_ERROR:
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，支付订单提交失败！"));
                    break;
                 
            }
        }
    };
    
    /***
     * 请求支付宝支付信息
     * @param cardNo
     * @param cardName
     * @param payType
     * @param amount
     * @param orderNo
     * @param subject
     * @param userId
     * @param extra1
     * @param extra2
     * @param callback
     */
    public void reqAlipayOrderInfo(String cardNo, String cardName, String payType, String amount, String orderNo, 
            String subject, String userId, String extra1, String extra2, NanJingCardCallback callback) {
              
            this.operatorCallback = callback;        
            // getYuLinPayrderReqInfo takes its arguments in a different order from this method's
            // parameters: payType and amount come before orderNo, and cardName after it. Any new
            // argument must be placed by position in that call.
            new HttpHelper(bound(callback, handlerReqAlipayOrderInfo))
                    .doRequestByUrl(AppJsonUtil.getYuLinPayrderReqInfo(cardNo, payType, amount, orderNo, cardName, subject, userId, extra1, extra2), 
                            "https://recharge.example:9500/alipay/AppPayOrder");                         
    }
    
    /***
     * 请求微信支付信息
     * @param cardNo
     * @param cardName
     * @param payType
     * @param amount
     * @param orderNo
     * @param subject
     * @param userId
     * @param extra1
     * @param extra2
     * @param callback
     */
    public void reqWxPayOrderInfo(String cardNo, String cardName, String payType, String amount, String orderNo, 
            String subject, String userId, String extra1, String extra2, NanJingCardCallback callback) {
              
            this.operatorCallback = callback;        
            // Same request body and reply handler as reqAlipayOrderInfo; only the URL differs.
            new HttpHelper(bound(callback, handlerReqAlipayOrderInfo))
                    .doRequestByUrl(AppJsonUtil.getYuLinPayrderReqInfo(cardNo, payType, amount, orderNo, cardName, subject, userId, extra1, extra2), 
                            "https://recharge.example:9500/wxpay/AppPayOrder");                         
    }
    
    /***
     * 请求银联支付信息
     * @param cardNo
     * @param cardName
     * @param payType
     * @param amount
     * @param orderNo
     * @param subject
     * @param userId
     * @param extra1
     * @param extra2
     * @param callback
     */
    public void reqUnionPayOrderInfo(String cardNo, String cardName, String payType, String amount, String orderNo, 
            String subject, String userId, String extra1, String extra2, NanJingCardCallback callback) {
              
            this.operatorCallback = callback;        
            // Same body and handler as the other payment-order requests; only the URL differs.
            new HttpHelper(bound(callback, handlerReqAlipayOrderInfo))
                    .doRequestByUrl(AppJsonUtil.getYuLinPayrderReqInfo(cardNo, payType, amount, orderNo, cardName, subject, userId, extra1, extra2), 
                            "https://recharge.example:9500/unionpay/AppPayOrder");                         
    }
    
    /***
     * 请求银联H5支付信息
     * @param cardNo
     * @param cardName
     * @param payType
     * @param amount
     * @param orderNo
     * @param subject
     * @param userId
     * @param extra1
     * @param extra2
     * @param callback
     */
    public void reqUnionPayH5OrderInfo(String cardNo, String cardName, String payType, String amount, String orderNo, 
            String subject, String userId, String extra1, String extra2, NanJingCardCallback callback) {
              
            this.operatorCallback = callback;        
            // Same body and handler again, sent to the H5 endpoint.
            new HttpHelper(bound(callback, handlerReqAlipayOrderInfo))
                    .doRequestByUrl(AppJsonUtil.getYuLinPayrderReqInfo(cardNo, payType, amount, orderNo, cardName, subject, userId, extra1, extra2), 
                            "https://recharge.example:9500/unionpay/AppH5PayOrder");                         
    }
    
    /**
     * Reply mapping for the recharge-amount query, with its own failure texts.
     */
    private Handler handlerReqRechargeAmt = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            String result = (String) message.obj;
            switch (message.what) {
                case NetConstants.NET_OK:
                    operatorCallback.onSuccess(result);                 
                    break;
                 
                case NetConstants.NET_ERROR:                
                    operatorCallback.onFail(FailConstants.NET_ERROR, new Exception("网络连接失败，充值金额查询失败！"));
                    break;
                 
                case NetConstants.OTHER_ERROR:
                    operatorCallback.onFail(FailConstants.OTHER_ERROR, new Exception("服务器返回失败，充值金额查询失败！"));
                    break;
                 
            }
        }
    };
      
    /**
     *  请求充值金额
     *  @param cardNo
     *  @param userId
     *  @param cardName
     *  @param callback
     */
    public void reqRechargeAmt(String cardNo, String userId, String cardName, 
            NanJingCardCallback callback) {
              
            this.operatorCallback = callback;        
            // The request body is built from cardNo, userId and cardName; on NET_OK the reply
            // string goes unchanged to onSuccess.
            new HttpHelper(bound(callback, handlerReqRechargeAmt))
                    .doRequestByUrl(AppJsonUtil.getYuLinPayAmtReqInfo(cardNo, userId, cardName), 
                            "https://recharge.example:9500/cardRecharge/queryRechargeAmt");                         
    }
}
