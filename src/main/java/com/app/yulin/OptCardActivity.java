/*
 * Screen for working on a transit card, where the launching intent's "type" extra picks the mode:
 * 1 is recharge, 2 is redeem, 3 is query, and any other value shows the old-card and metro
 * buttons. The card number and balance fields are filled by starting ReadCardActivity for a
 * result. The recharge button posts the zero-padded card number to a query endpoint and, if a
 * pending order comes back, offers to pass it to NfcOptCardActivity for writing. Redeem and query
 * also start NfcOptCardActivity with the form values. onActivityResult then copies the returned
 * balance or message back onto this screen, chosen by request code.
 */
package com.app.yulin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.yulin.entity.CardInfo;
import com.app.yulin.entity.FastOrder;
import com.app.yulin.entity.QueryRechargeReq;
import com.app.yulin.util.YTFindIdUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import org.apache.http.entity.StringEntity;

public class OptCardActivity extends AppCompatActivity{

    Context context;
    private EditText card_num_input;
    private EditText card_balance_input;
    private EditText inputMoney;
    private EditText toAccountNum;
    private EditText toAccountType;
    private EditText orderNo;//标准商户的订单号
    private EditText orderType;//订单类型
    private EditText cardOrderNo;//付款订单号
    private Button rechargeBtn;
    private Button readOldCardBtn;
    private Button metroBtn;
    private Button redeemBtn;
    private LinearLayout optMoneyLine;
    private LinearLayout accountLine;
    private LinearLayout accountTypeLine;
    private LinearLayout orderNoLine;
    private LinearLayout cardOrderNoLine;
    private LinearLayout orderTypeLine;
    private Button checkBtn;
    private ImageView readCardImg;
    private TextView hint1;
    private TextView hint2;
    private TextView hint3;
    private TextView hint4;

    private int nfcOpen = 0;
    /**
     * Defaults to 1 here and again in setUpDatas when the intent has no "type" extra, so a plain
     * launch opens in recharge mode.
     */
    private int fromType = 1;//0读卡 1充值 2赎回 3查询
    public static final String RECHARGE = "recharge";
    private String cardNum;
    /**
     * Set only by the read-card result under request code 0, where its balance fills the balance
     * field.
     */
    private CardInfo cardInfo;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_card);
        setUpViews();
        setUpDatas();
    }

    /**
     * Must run after setUpViews, because it changes visibility on the widgets that method looks
     * up. Any type other than 1, 2 or 3, including 0, falls to the last branch.
     */
    private void setUpDatas(){
        fromType = getIntent().getIntExtra("type",1);
        if(fromType == 1){
            rechargeBtn.setVisibility(View.VISIBLE);
            optMoneyLine.setVisibility(View.GONE);
        }else if(fromType == 2){//赎回
            accountLine.setVisibility(View.VISIBLE);
            redeemBtn.setVisibility(View.VISIBLE);
            accountTypeLine.setVisibility(View.VISIBLE);
            orderNoLine.setVisibility(View.VISIBLE);
            orderTypeLine.setVisibility(View.VISIBLE);
            cardOrderNoLine.setVisibility(View.VISIBLE);
        }else if(fromType == 3){//查询
            optMoneyLine.setVisibility(View.GONE);
            checkBtn.setVisibility(View.VISIBLE);
        }else{
            accountLine.setVisibility(View.GONE);
            optMoneyLine.setVisibility(View.GONE);
            readOldCardBtn.setVisibility(View.VISIBLE);
            metroBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setUpViews(){
        // The card-number field is resolved by name through YTFindIdUtils, while the other widgets
        // use generated R.id constants.
        card_num_input = findViewById(YTFindIdUtils.findWidgetById(this, "card_num_input"));
        card_balance_input = findViewById(R.id.card_balance_input);
        inputMoney = findViewById(R.id.opt_num_input);
        toAccountNum = findViewById(R.id.account_code_input);
        toAccountType = findViewById(R.id.account_type_input);
        rechargeBtn = findViewById(R.id.btn_start_recharge);
        redeemBtn = findViewById(R.id.btn_start_redeem);
        checkBtn = findViewById(R.id.btn_start_check);
        hint1 = findViewById(R.id.hint1);
        hint2 = findViewById(R.id.hint2);
        hint3 = findViewById(R.id.hint3);
        hint4 = findViewById(R.id.hint4);
        readCardImg = findViewById(R.id.read_card_img_btn);
        accountLine = findViewById(R.id.line_account);
        accountTypeLine = findViewById(R.id.line_account_type);
        optMoneyLine = findViewById(R.id.yt_ll_btn_recharge);
        orderTypeLine = findViewById(R.id.line_order_type);
        orderNoLine = findViewById(R.id.line_app_order_no);
        cardOrderNoLine = findViewById(R.id.line_order_no);
        orderNo = findViewById(R.id.app_order_no_input);
        orderType = findViewById(R.id.account_order_type_input);
        cardOrderNo = findViewById(R.id.account_order_no_input);
        readOldCardBtn = findViewById(R.id.btn_read_oldCard);
        metroBtn = findViewById(R.id.btn_start_metro);

        // Type 0 with request code 0 sends the reply to the code-0 branch of onActivityResult,
        // which fills the card number and balance.
        readCardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//读卡
                Intent intent = new Intent();
                intent.setClass(OptCardActivity.this,ReadCardActivity.class);
                intent.putExtra("type",0);
                startActivityForResult(intent,0);
            }
        });

        // Type 6 makes ReadCardActivity take its old-card path, and request code 6 routes the
        // returned message to a toast.
        readOldCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//读旧卡
                Intent intent = new Intent();
                intent.setClass(OptCardActivity.this,ReadCardActivity.class);
                intent.putExtra("type",6);
                startActivityForResult(intent,6);
            }
        });

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });

        redeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem();
            }
        });

        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });

        metroBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metroRights();
            }
        });


    }
    /**
     * Starts NfcOptCardActivity with type 6 under request code 10; onActivityResult has no branch
     * for code 10, so nothing on this screen changes when it returns.
     */
    private void metroRights(){
        Intent intent = new Intent();
        intent.setClass(OptCardActivity.this,NfcOptCardActivity.class);
        intent.putExtra("type",6);
        startActivityForResult(intent,10);
    }

    /**
     * Looks up a pending quick-recharge order for the typed card number; the request is
     * asynchronous and all dialog work happens in the xUtils callback on success.
     */
    private void recharge(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        QueryRechargeReq req = new QueryRechargeReq();
        int num = card_num_input.getText().toString().length();
        String aliasCode = card_num_input.getText().toString();
        // Left-pads the card number with zeros to 16 characters, e.g. "12345" (5 characters) gets
        // 11 zeros and becomes "0000000000012345". Input of 16 or more characters is sent
        // unchanged.
        if(num < 16){
            for(int i = 0 ; i< 16 - num ; i++){
                aliasCode = "0" + aliasCode;
            }
        }
        req.setAliasCode(aliasCode);
        req.setMerchantNo("YOUR_MERCHANT_NO");
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(req),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The body is the Gson JSON of the request, encoded as UTF-8 and marked as
        // application/json.
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9690/query/quickRechargeAlias/get",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("返回报文",responseInfo.result);
                        // The response must be a JSON object with a "returnCode" field; on success
                        // it must also carry a "transData" object holding orderNo, orderAmt and
                        // orderTime.
                        JsonObject jsonObject = (JsonObject)new JsonParser().parse(responseInfo.result).getAsJsonObject();
                        // "0000" means a pending order exists; any other return code shows the
                        // no-pending-order dialog instead.
                        if("0000".equals(jsonObject.get("returnCode").getAsString())){//交易成功
                            JsonObject transData = jsonObject.get("transData").getAsJsonObject();
                            FastOrder fastOrder = new FastOrder();
                            fastOrder.setOrderseq(transData.get("orderNo").getAsString());
                            // orderAmt arrives in yuan and is stored as an integer string of fen,
                            // e.g. "12.34" × 100 = 1234. intValue drops any fraction still left
                            // after scaling.
                            fastOrder.setTransamt(String.valueOf(new BigDecimal(transData.get("orderAmt").getAsString()).multiply(new BigDecimal("100")).intValue()));
                            fastOrder.setTranstime(transData.get("orderTime").getAsString());
                            // The alias stored on the order is the card number as typed, not the
                            // zero-padded alias sent in the query.
                            fastOrder.setCdtalias(card_num_input.getText().toString());
                            fastOrder.setCompletetime(null);//完成时间
                            fastOrder.setPayalias(null);//支付账户别名
                            fastOrder.setInvoiceStatus("0");
                            fastOrder.setOrderstatus("3");
                            fastOrder.setOrderType("0001");
                            AlertDialog alertDialog = new AlertDialog.Builder(OptCardActivity.this)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setTitle("预约订单信息：")
                                    .setMessage("存在订单号为:" + fastOrder.getOrderseq()+ "的" + transData.get("orderAmt").getAsString() + "元充值未写卡。")
                                    .setPositiveButton("写卡", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(OptCardActivity.this, NfcOptCardActivity.class);
                                            // The order is carried as an intent extra. Request
                                            // code 1 makes onActivityResult copy the returned
                                            // "balance" into the balance field.
                                            intent.putExtra("fastOrder",fastOrder);
                                            intent.putExtra("type",fromType);
                                            startActivityForResult(intent,1);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();


                            alertDialog.show();
                        }else{//交易失败
                            // Shown for any return code other than "0000". It has no buttons, so
                            // only the dialog's default cancel behaviour closes it.
                            AlertDialog alertDialog = new AlertDialog.Builder(OptCardActivity.this)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setTitle("提示")
                                    .setMessage("没有需要写卡的预约充值信息!")
                                    .create();
                            alertDialog.show();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network or HTTP failure is only written to the log; no dialog is
                        // shown.
                        Log.v("error","查询订单出错"+s);

                    }
                });

    }

    /**
     * Compares amounts in fen: both the redeem amount and the current balance field are parsed as
     * decimals and multiplied by 100. For example, 5.50 against 12.00 gives 550 ≤ 1200, so the
     * write goes ahead.
     */
    private void redeem(){
        int value, cardBalanceValue;
        try {
            BigDecimal balance = new BigDecimal(inputMoney.getText().toString());
            value = balance.multiply(new BigDecimal("100")).intValue();
            BigDecimal cardBalance = new BigDecimal(card_balance_input.getText().toString());
            cardBalanceValue = cardBalance.multiply(new BigDecimal("100")).intValue();
        } catch (NumberFormatException e) {
            Log.v("valueError","赎回金额或票卡余额不是金额！");
            return;
        }
        // A redeem amount above the balance is only logged; an amount equal to the balance is
        // allowed.
        if(value>cardBalanceValue){
            Log.v("valueError","赎回金额大于票卡余额！");
        }else{
            Intent intent = new Intent();
            intent.setClass(OptCardActivity.this,NfcOptCardActivity.class);
            // The redeem value is passed as a fen string, and the account and order fields are
            // passed as typed. Request code 2 brings back the new balance.
            intent.putExtra("redeemValue",String.valueOf(value));
            intent.putExtra("type",fromType);
            intent.putExtra("accCode",toAccountNum.getText().toString());
            intent.putExtra("accType",toAccountType.getText().toString());
            intent.putExtra("orderType",orderType.getText().toString());
            intent.putExtra("orderNo",orderNo.getText().toString());
            intent.putExtra("cardOrderNo",cardOrderNo.getText().toString());
            startActivityForResult(intent,2);
        }
    }

    /**
     * The check button is visible only in type 3, so this passes 3 and uses request code 3, which
     * onActivityResult has no branch for.
     */
    private void check(){
        Intent intent = new Intent();
        intent.setClass(OptCardActivity.this,NfcOptCardActivity.class);
        intent.putExtra("type",fromType);
        startActivityForResult(intent,3);
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result other than RESULT_OK is ignored. Code 0 expects a card number and a CardInfo,
        // codes 1 and 2 a "balance" string, and code 6 a "msg".
        if(resultCode == RESULT_OK){
            if(requestCode == 0){//0 读卡；1 写卡
                String cardNumber = data.getStringExtra(ReadCardActivity.EXTRA_NUMBER);
                // A missing card number is shown as an empty field.
                if(cardNumber == null){
                    cardNumber = "";
                }
                cardInfo = (CardInfo) data.getSerializableExtra("CardInfo");
                card_num_input.setText(cardNumber);
                card_balance_input.setText(cardInfo.getCardbalance());
            }else if(requestCode == 1){
                String balance = data.getStringExtra("balance");
                card_balance_input.setText(balance);
            }else if(requestCode == 2){//赎回写卡成功
                String balance = data.getStringExtra("balance");
                card_balance_input.setText(balance);
            }else if(requestCode == 6){//读旧卡成功
                String msg = data.getStringExtra("msg");
                Toast.makeText(OptCardActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
