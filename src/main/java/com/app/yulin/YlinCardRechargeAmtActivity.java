/*
 * Shows the card passed in by Intent and, for a recharge, fetches from the server the amounts
 * allowed for that card and lists them. The fetched fen strings are kept in amounts, and the list
 * shows yuan labels built from them in the same loop, so a tapped row position indexes the
 * matching amount. Picking a row forwards the raw fen amount, the phone number and the card to the
 * pay channel page.
 */
package com.app.yulin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.yulin.view.CardImageView;
import com.obrinor.nj.tsm.sdk.YulinBusinessManager;
import com.obrinor.nj.tsm.sdk.data.YuLinCardInfo;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值金额页面：显示读到的卡（卡号、类型、余额）；充值时列出服务器给出的可充金额，
 * 选中后带 recharge_amt（分）、phoneNo、cardInfo 进入支付渠道页面。贴卡查询时只显示卡片。
 */
public class YlinCardRechargeAmtActivity extends AppCompatActivity {

    String opType;
    String phoneNo;
    YuLinCardInfo cardInfo;
    /** 可充金额，单位分 */
    final List<String> amounts = new ArrayList<>();
    ListView amtListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ylin_card_recharge_amt);
        Intent intent = getIntent();
        opType = intent.getStringExtra("opType");
        phoneNo = intent.getStringExtra("phoneNo");
        // cardInfo must be present in the Intent, because the lines below read from it at once.
        cardInfo = (YuLinCardInfo) intent.getSerializableExtra("cardInfo");

        CardImageView cardView = findViewById(R.id.card_view);
        cardView.setCardNum(cardInfo.getCard_inner_no());
        cardView.setCardType(cardInfo.getCard_type());
        // The balance arrives as a fen string and is turned into yuan by yuan() before display.
        cardView.showBalance(yuan(cardInfo.getCard_balance()));

        ImageButton backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainRechargeActivity with the phone number; this page does not call
                // finish.
                Intent mainIntent = new Intent(YlinCardRechargeAmtActivity.this, MainRechargeActivity.class);
                mainIntent.putExtra("phoneNo", phoneNo);
                startActivity(mainIntent);
            }
        });

        amtListView = findViewById(R.id.amt_list);
        amtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent payIntent = new Intent(YlinCardRechargeAmtActivity.this, YlinPayChannelActivity.class);
                // The row position is also the index into amounts. Clicks can only arrive after an
                // adapter is set, and that happens only after amounts is filled.
                payIntent.putExtra("recharge_amt", amounts.get(position));
                payIntent.putExtra("phoneNo", phoneNo);
                payIntent.putExtra("cardInfo", cardInfo);
                startActivity(payIntent);
            }
        });
        // For any other opType the page only shows the card, and the list stays empty.
        if ("recharge".equals(opType)) {
            loadAmounts();
        }
    }

    /**
     * 查询本卡可充金额，应答 {"state":"true","list":["1000",...]}，金额单位分
     */
    private void loadAmounts() {
        YulinBusinessManager.getInstance().reqRechargeAmt(phoneNo, cardInfo.getCard_type(), cardInfo.getCard_inner_no(),
                new NanJingCardCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Any state other than the string "true" counts as a refusal: the
                            // server's tip is shown and the previous list is kept.
                            if (!"true".equals(json.optString("state"))) {
                                Toast.makeText(YlinCardRechargeAmtActivity.this, json.optString("tip"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONArray list = json.getJSONArray("list");
                            List<String> labels = new ArrayList<>();
                            // Clearing before refilling keeps amounts aligned with the new labels
                            // when the query runs again.
                            amounts.clear();
                            // Example: list ["1000","5000"] gives amounts 1000 and 5000 and labels
                            // 10.00元 and 50.00元.
                            for (int i = 0; i < list.length(); i++) {
                                amounts.add(list.getString(i));
                                labels.add(yuan(list.getString(i)) + "元");
                            }
                            amtListView.setAdapter(new ArrayAdapter<>(YlinCardRechargeAmtActivity.this,
                                    android.R.layout.simple_list_item_1, labels));
                        } catch (JSONException e) {
                            // A missing list or an unreadable reply raises JSONException and ends
                            // in this generic failure toast.
                            Toast.makeText(YlinCardRechargeAmtActivity.this, "充值金额查询失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int errCode, Exception e) {
                        Toast.makeText(YlinCardRechargeAmtActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** 分转元，如 "1050" 为 "10.50" */
    private static String yuan(String fen) {
        // The string is parsed as a double and divided by 100. A value that is not a number makes
        // parseDouble throw NumberFormatException.
        return new DecimalFormat("0.00").format(Double.parseDouble(fen) / 100);
    }
}
