/*
 * Holds process-wide settings for the card SDK as static members: fixed request and payment
 * endpoints, a key string for the front end, and mutable fields for the bluetooth service, device
 * info, test counters and timing marks. Any class can read or overwrite the mutable fields, so
 * they act as shared global state, and the value seen depends on which caller wrote last.
 */
package com.obrinor.nj.tsm.sdk.constants;

import com.obrinor.nj.tsm.sdk.interfaces.IBluetoothInterfaceService;
import com.obrinor.nj.tsm.sdk.pojo.DeviceInfo;

public class Config {
    public static final String REQUEST_URL = "https://172.16.2.79:8111/Njsmkserver/applicationBusiness";
//    前端密钥
    public static final String DES_PASS ="changeme";

    /**
     * Boxed Boolean set to false here so that unboxing in a condition works; if a caller assigns
     * null, unboxing it would throw NullPointerException.
     */
    public static Boolean bluetoothFlag = false;//检测blueservice 是否注册
    public static Boolean blueOpenFlag = false;//检测bluetoothService 是否启动成功
    /**
     * Stays null until a caller assigns it; the two flags above are separate fields and do not
     * change when this handle is set or cleared.
     */
    public static IBluetoothInterfaceService bluetoothService ;

    public static DeviceInfo deviceInfo;//获得蓝牙Device信息
    /**
     * Counters default to 0 as static ints and nothing here resets them between tests.
     */
    public static int TestGrayTarns;//测试次数GRAY TRANS 使用，蓝牙设备
    public static int TestCardFlushes;//测试次数FLUSH BALANCE 使用，gray门禁设备
    public static int desfireOldFlag = 0;

    /**
     * Start/end pairs are filled by callers; as statics they default to 0, so a difference taken
     * before both ends are set does not give a real duration.
     */
    public static long startTime;//蓝牙测试交易的（开始时间）
    public static long endTime;//蓝牙测试交易(结束时间)
    public static long startTime_open;//蓝牙启动service(开始时间)
    public static long endTime_open;//蓝牙启动service(结束时间)
    public static long startTime_Total;//蓝牙测试total交易(开始时间)
    public static long endTime_Total;//蓝牙测试total交易（结束时间）


    /*****************************支付URL********************************************/
    //微信下单、微信支付接口
    public static final String YL_WXPAY_URL = "https://pay-gateway.example:9500/wxpay/AppPayOrder";
    public static final String YL_WXPAY_QUERY_URL = "https://pay-gateway.example:9500/wxpay/wxPaySuccess";
    //支付宝下单、支付宝支付接口
    public static final String YL_ALIPAY_URL = "https://pay-gateway.example:9500/alipay/AppPayOrder";
    //银联下单和支付接口
    public static final String YL_UNIONPAY_URL = "https://pay-gateway.example:9500/unionpay/AppPayOrder";
    /**
     * H5 variant of the union-pay order endpoint, kept apart from the app order URL above.
     */
    public static final String YL_UNIONPAYH5_URL = "https://pay-gateway.example:9500/unionpay/AppH5PayOrder";
    //充值请求交易接口
    public static final String YL_RECHARGE_REQ_URL = "https://pay-gateway.example:9500/cardRecharge/doRecharge";
    //充值结果通知接口
    public static final String YL_RECHARGE_REP_URL = "https://pay-gateway.example:9500/cardRecharge/notifyRechargeResult";
    //充值交易查询接口
    public static final String YL_RECHARGE_QUERY_URL = "https://pay-gateway.example:9500/cardRecharge/queryRechargeOrders";
    //APP下单-获取支付订单号接口
    public static final String YL_GET_PAYORDERNO_URL = "https://pay-gateway.example:9500/alipay/getPayOrderNoByApp";
    //可充值金额查询接口
    public static final String YL_REQAMT_URL = "https://pay-gateway.example:9500/cardRecharge/queryRechargeAmt";
    //未充值支付订单查询接口
    public static final String YL_UNRECHARGE_PAYORDER_QUERY_URL = "https://pay-gateway.example:9500/cardRecharge/queryUnRechargePayOrder";
}
