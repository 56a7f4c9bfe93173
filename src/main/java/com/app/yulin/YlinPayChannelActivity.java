/*
 * Collects a payment channel for a card recharge and starts the matching payment flow. The amount,
 * phone number and card arrive as intent extras. Pressing the confirm button reads which list row
 * is checked and calls unionPay, wxPay or aliPay. Each of those asks YulinBusinessManager for an
 * order, keeps a loading dialog up until the callback, then hands the returned order data to the
 * payment SDK. Alipay results come back through mHandler and UnionPay results through
 * onActivityResult; on success both wait three seconds and then open
 * YulinRechargeOrderQueryActivity with the phone number.
 */
package com.app.yulin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.app.yulin.entity.AliPayResult;
import com.app.yulin.entity.Constant;
import com.app.yulin.entity.MenuInfo;
import com.app.yulin.util.PayChannelAdepter;
import com.app.yulin.util.WeiboDialogUtils;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.obrinor.nj.tsm.sdk.YulinBusinessManager;
import com.obrinor.nj.tsm.sdk.data.YuLinCardInfo;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinQueryRechargeOrderRespInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class YlinPayChannelActivity extends AppCompatActivity {

    /**
     * Message code that the Alipay worker thread puts in msg.what, so handleMessage can pick out
     * payment results from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    Intent mIntent;
    String recharge_amt = "";
    String phoneNo = "";
    Button btn_comfirm;
    ListView payChannelListView;
    ImageButton top_back_Btn;
    YuLinCardInfo cardInfo;
    private UnifyPayPlugin unifyPayPlugin;
    /**
     * WeChat API handle built in onCreate; wxPay registers the app on it before each sendReq.
     */
    private IWXAPI api;
    /**
     * Loading dialog shared by every payment path: each path replaces it before a request, and the
     * callbacks or the timer close whichever dialog it holds at that moment.
     */
    private Dialog mWeiboDialog;
    /**
     * Built while the activity is constructed on the main thread, so it handles messages on the
     * main looper; this lets the Alipay result, produced on a worker thread, be handled where
     * dialogs can be shown.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success a loading dialog stays up for 3000 ms before the order query
                        // page opens; any other status is dropped without a message.
                        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(YlinPayChannelActivity.this, "处理中", "请稍后");
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                Intent it = new Intent();
                                it.setClass(YlinPayChannelActivity.this, YulinRechargeOrderQueryActivity.class);
                                it.putExtra("phoneNo", phoneNo);
                                startActivity(it);
                            }
                        };
                        Timer timer = new Timer();
                        // A fresh Timer per success, firing once after 3000 ms.
                        timer.schedule(task, 3000);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置状态栏为透明
        if (Build.VERSION.SDK_INT >= 21) {
            // Window flags are set before super.onCreate and setContentView, so the first layout
            // already draws under a transparent status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // setSystemUiVisibility replaces the whole flag set, so on API 21 and up this call drops
        // LAYOUT_STABLE from the line above and leaves LAYOUT_FULLSCREEN with dark status bar
        // icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ylin_pay_channel);
        // Created before initDate, so the handle exists by the time the confirm button can call
        // wxPay.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        initDate(this);
    }

    /**
     * Reads the extras, shows the amount, fills the three-row channel list and wires the back and
     * confirm buttons; the activity parameter is only used as the context for the "choose a
     * payment method" toast.
     */
    private void initDate(Activity activity) {
        mIntent = getIntent();
        recharge_amt = mIntent.getStringExtra("recharge_amt");
        phoneNo = mIntent.getStringExtra("phoneNo");
        // cardInfo must be present, because all three payment methods read card fields from it
        // without a check.
        cardInfo = (YuLinCardInfo) mIntent.getSerializableExtra("cardInfo");
        // recharge_amt must be a numeric string; an empty string skips formatting and leaves
        // amt_txt as laid out.
        if (!"".equals(recharge_amt)) {
            TextView amt_txt = findViewById(R.id.amt_txt);
            Double d = Double.parseDouble(recharge_amt);

            DecimalFormat df = new DecimalFormat("0.00");
            // The extra is in hundredths, so "1050" becomes 10.5 and shows as "10.50"; the payment
            // methods later send this formatted text, not the raw extra.
            double db = d / 100;
            amt_txt.setText(df.format(db));
        }
        // Row order matters: the confirm handler maps the i-th list child to menuList.get(i), and
        // that entry's image key picks the payment method.
        List<MenuInfo> menuList = new ArrayList<>();

        MenuInfo menuInfo1 = new MenuInfo();
        menuInfo1.setName("银联支付");
        menuInfo1.setImage("union_pay");

        menuList.add(0, menuInfo1);
        MenuInfo menuInfo2 = new MenuInfo();
        menuInfo2.setName("微信支付");
        menuInfo2.setImage("wx_pay");
        menuList.add(1, menuInfo2);
        MenuInfo menuInfo3 = new MenuInfo();
        menuInfo3.setName("支付宝");
        menuInfo3.setImage("ali_pay");
        menuList.add(2, menuInfo3);

        payChannelListView = findViewById(R.id.pay_channel_list_view);
        PayChannelAdepter adepter = new PayChannelAdepter(this, menuList);
        payChannelListView.setAdapter(adepter);

        top_back_Btn = this.findViewById(R.id.back_btn);
        top_back_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent();
                // Sends the same card and phone number back to the amount page with opType
                // "recharge".
                mainIntent.putExtra("opType", "recharge");
                mainIntent.putExtra("cardInfo", cardInfo);
                mainIntent.putExtra("phoneNo", phoneNo);
                mainIntent.setClass(YlinPayChannelActivity.this, YlinCardRechargeAmtActivity.class);
                startActivity(mainIntent);
            }
        });
        btn_comfirm = findViewById(R.id.next_step_btn);
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the list's child views and keeps the last checked radio button it finds;
                // if none is checked, menuInfoTmp stays null and a toast asks for a choice.
                int count = payChannelListView.getCount();
                MenuInfo menuInfoTmp = null;
                for (int i = 0; i < count; i++) {
                    // getChildAt counts rows that are laid out, and the same i is used as the
                    // menuList index.
                    View view = payChannelListView.getChildAt(i);
                    RadioButton rbButton = view
                            .findViewById(R.id.rb_radio_button);
                    if (rbButton.isChecked()) {
                        menuInfoTmp = menuList.get(i);
                    }
                }
                if (menuInfoTmp != null) {
                    System.out.println("paychannel = " + menuInfoTmp.getImage());
                    // The switch keys on the image name set in menuList; a key with no case does
                    // nothing.
                    switch (menuInfoTmp.getImage()) {
                        case "union_pay":
                            unionPay();
                            break;
                        case "wx_pay":
                            wxPay();
                            break;
                        case "ali_pay":
                            aliPay();
                            break;
                    }
                } else {
                    Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Requests an Alipay order string and, when state is "true", runs PayTask.payV2 on a new
     * thread off the main thread, posting its result map to mHandler as SDK_PAY_FLAG.
     */
    private void aliPay() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "提交中", "请稍后");
        YulinBusinessManager bManager = YulinBusinessManager.getInstance();
        TextView amt_txt = findViewById(R.id.amt_txt);
        // Sends the displayed amount text, e.g. "10.50", together with the card's inner number,
        // owner, type and balance.
        bManager.reqAlipayOrderInfo(phoneNo, amt_txt.getText().toString(), "一卡通充值", "1", "123", cardInfo.getCard_inner_no(), cardInfo.getCard_owner(), cardInfo.getCard_type(), cardInfo.getCard_balance(), new NanJingCardCallback() {
            @Override
            public void onSuccess(String data) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // The response's tip holds the order string on success, or the message to show in
                // the alert on failure.
                YuLinQueryRechargeOrderRespInfo resultInfo = new Gson().fromJson(data, new TypeToken<YuLinQueryRechargeOrderRespInfo>() {
                }.getType());
                if ("true".equals(resultInfo.getState())) {
                    System.out.println(resultInfo.getTip());
                    final String orderInfo = resultInfo.getTip();   // 订单信息

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(YlinPayChannelActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // Passing the result through mHandler moves handling back to the main
                            // thread.
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } else {
                    alert(resultInfo.getTip());
                }

            }

            @Override
            public void onFail(int errcode, Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
        });
    }

    /**
     * Requests a WeChat prepay order, then builds a PayReq from the JSON carried in tip and sends
     * it through api.
     */
    public void wxPay() {
        // 发送请求获取微信支付订单号
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "提交中", "请稍后");
        YulinBusinessManager bManager = YulinBusinessManager.getInstance();
        TextView amt_txt = findViewById(R.id.amt_txt);
        bManager.reqWxPayOrderInfo(phoneNo, amt_txt.getText().toString(), "驼城通-一卡通充值", "1", "123", cardInfo.getCard_inner_no(), cardInfo.getCard_owner(), cardInfo.getCard_type(), cardInfo.getCard_balance(), new NanJingCardCallback() {
            @Override
            public void onSuccess(String data) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                YuLinQueryRechargeOrderRespInfo resultInfo = new Gson().fromJson(data, new TypeToken<YuLinQueryRechargeOrderRespInfo>() {
                }.getType());
                if ("true".equals(resultInfo.getState())) {
                    // The phone number and order code go into static Constant fields before the
                    // request is sent, so they stay set after this activity is gone.
                    Constant.phoneNo = phoneNo;
                    Constant.pay_order_no = resultInfo.getCode();
                    try {
                        System.out.println(resultInfo.getTip());
                        String orderInfo = resultInfo.getTip();   // 订单信息
                        // tip must be a JSON object with all seven keys; bad JSON or a missing key
                        // throws and ends in the "支付处理异常" alert, before sendReq is reached.
                        JSONObject jsonObject = new JSONObject(orderInfo);
                        PayReq req = new PayReq();
                        req.appId = jsonObject.getString("appid");
                        req.partnerId = jsonObject.getString("partnerid");
                        req.prepayId = jsonObject.getString("prepayid");
                        req.packageValue = jsonObject.getString("package");
                        req.nonceStr = jsonObject.getString("noncestr");
                        req.timeStamp = jsonObject.getString("timestamp");
                        req.sign = jsonObject.getString("sign");
                        api.registerApp("YOUR_WX_APP_ID");
                        api.sendReq(req);
                    } catch (Exception e) {
                        alert("支付处理异常");
                    }

                } else {
                    alert(resultInfo.getTip());
                }

            }

            @Override
            public void onFail(int errcode, Exception e) {
                System.out.println("wxPay req fail");
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
        });
    }

    /**
     * 银联支付
     */
    private void unionPay() {
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "提交中", "请稍后");
        YulinBusinessManager bManager = YulinBusinessManager.getInstance();
        TextView amt_txt = findViewById(R.id.amt_txt);
        // Same request shape as the other channels; on success the response's code is the UnionPay
        // transaction number.
        bManager.reqUnionPayOrderInfo(phoneNo, amt_txt.getText().toString(), "驼城通-一卡通充值", "1", "123", cardInfo.getCard_inner_no(), cardInfo.getCard_owner(), cardInfo.getCard_type(), cardInfo.getCard_balance(), new NanJingCardCallback() {
            @Override
            public void onSuccess(String data) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                YuLinQueryRechargeOrderRespInfo resultInfo = new Gson().fromJson(data, new TypeToken<YuLinQueryRechargeOrderRespInfo>() {
                }.getType());
                if ("true".equals(resultInfo.getState())) {
                    // 需要去银联支付
                    try {
                        Log.d("unionPay", "onSuccess: " + resultInfo.getCode());
                        // The trimmed order code is handed to UPPayAssistEx.startPay; the outcome
                        // comes back later through onActivityResult as the pay_result extra.
                        UPPayAssistEx.startPay(YlinPayChannelActivity.this, null, null, resultInfo.getCode().trim(), "00");
                    } catch (Exception e) {
                        e.printStackTrace();
                        alert("支付处理异常");
                    }

                } else {
                    alert(resultInfo.getTip());
                }

            }

            @Override
            public void onFail(int errcode, Exception e) {
                // On request failure only the loading dialog closes.
                System.out.println("unPay req fail");
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
        });
    }

    /**
     * Shows a notice dialog with 确定 and 取消. Button colours can only be set after show(), because
     * getButton needs the created buttons.
     */
    private void alert(String message) {
        //dialog参数设置
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);  //先得到构造器
        builder.setTitle("提示"); //设置标题
        builder.setMessage(message); //设置内容
        // Both the empty listener and the null one leave the click to the dialog's default
        // dismissal, so either button just closes it.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("取消", null);
        //参数都设置完成了，创建并显示出来
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //设置按钮文字颜色
        Button pb = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);    //确定按钮
        Button cb = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);    //取消按钮

        pb.setTextColor(Color.BLUE);
        cb.setTextColor(Color.BLACK);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ddebug", "---onActivityResult---");
        if (data == null) {
            return;
        }

        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        String msg = "";
        /**
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // The pay_result extra must be present; success repeats the Alipay path's 3000 ms wait
        // before opening the order query page.
        if (str.equalsIgnoreCase("success")) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "处理中", "请稍后");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    Intent it = new Intent();
                    it.setClass(YlinPayChannelActivity.this, YulinRechargeOrderQueryActivity.class);
                    it.putExtra("phoneNo", phoneNo);
                    startActivity(it);
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 3000);
            msg = "云闪付支付成功";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "云闪付支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了云闪付支付";
        }
        // Any pay_result other than the three known values leaves msg empty, and the toast is
        // still shown.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
