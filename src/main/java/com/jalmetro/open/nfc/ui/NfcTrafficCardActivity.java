/*
 * Traffic card page. initData starts from a card that holds only the login number, and each
 * onResume asks the service for that card's info, then fills in the card number, balance and open
 * state. Both buttons stay disabled until the first successful query. After that, the pay button
 * opens NfcPayActivity labelled for top-up or card opening according to the open state, and the
 * record button is enabled only for an opened card.
 */
package com.jalmetro.open.nfc.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.nfc.config.CardKeys;

import com.jalmetro.open.nfc.NfcOpenUtils;
import com.jalmetro.open.nfc.model.entity.QueryTrafficCardInfoResp;
import com.jalmetro.open.nfc.model.entity.TrafficCardEntity;
import com.jalmetro.open.nfc.ui.base.NfcBaseActivity;
import com.jalmetro.open.nfc.ui.utils.MoneyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 交通卡页面：登录号的卡片（卡号、余额、是否开通），进入开卡或充值，以及交易记录
 */
public class NfcTrafficCardActivity extends NfcBaseActivity {

    public TextView cardNoText;
    public TextView balanceText;
    public TextView statusText;
    public Button payButton;
    public Button recordButton;
    /**
     * Replaced by the server's card after each successful query, so the Intents below always carry
     * the latest card.
     */
    public TrafficCardEntity card;

    @SuppressLint("CheckResult")
    private void queryCard() {
        // The blocking service call runs inside subscribe, so it executes on whichever scheduler
        // subscribeOn picks.
        Observable.create(new ObservableOnSubscribe<QueryTrafficCardInfoResp>() {
            @Override
            public void subscribe(ObservableEmitter<QueryTrafficCardInfoResp> e) {
                // Runs on an io thread; flag 0x01 asks for card info only, without transaction
                // records.
                QueryTrafficCardInfoResp resp = NfcOpenUtils.getInstance().queryCardInfo(card, 0x01);
                if (resp == null || resp.getStatus() != 0) {
                    // A null reply means the HTTP call failed and shows the generic network
                    // string; a non-zero status shows the server's desc.
                    e.onError(new Throwable(resp == null ? getString(R.string.nfc_net_rror) : resp.getDesc()));
                    return;
                }
                e.onNext(resp);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<QueryTrafficCardInfoResp>() {
            @Override
            public void accept(QueryTrafficCardInfoResp resp) {
                card = resp.getCardInfo();
                // opened decides both the pay button label and whether the records page can be
                // reached.
                boolean opened = card.getCardStatus() == CardKeys.STATUS_ON;
                cardNoText.setText(card.getCardNo());
                balanceText.setText(MoneyUtil.changeF2Y(card.getBalance()) + "元");
                statusText.setText(opened ? "已开通" : "未开通");
                payButton.setText(getString(opened ? R.string.nfc_title_top_up : R.string.nfc_title_open_card));
                payButton.setEnabled(true);
                recordButton.setEnabled(opened);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                showToast(throwable.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the balance and state when the user returns from the
        // pay or record page.
        queryCard();
    }

    @Override
    public int getLayoutId() {
        return R.layout.nfc_activity_traffic_card;
    }

    @Override
    public String getTitleText() {
        return "交通卡";
    }

    @Override
    public void initView() {
        cardNoText = findViewById(R.id.nfc_tv_card_no);
        balanceText = findViewById(R.id.nfc_tv_card_balance);
        statusText = findViewById(R.id.nfc_tv_card_status);
        payButton = findViewById(R.id.nfc_btn_card_pay);
        recordButton = findViewById(R.id.nfc_btn_card_records);
        payButton.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(context, NfcPayActivity.class);
                intent.putExtra("card", card);
                // The balance is passed in fen as an int extra, next to the card.
                intent.putExtra("card_balance", card.getBalance());
                startActivity(intent);
            }
        });
        recordButton.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                startActivity(new Intent(context, NfcTransactionActivity.class).putExtra("card", card));
            }
        });
    }

    @Override
    public void initData() {
        // The base class calls this after initView, so the buttons already exist and can be
        // disabled below.
        card = new TrafficCardEntity();
        card.setLoginNo(getIntent().getStringExtra("loginNo"));
        // Both buttons stay disabled until queryCard succeeds, because until then the card has no
        // card number.
        payButton.setEnabled(false);
        recordButton.setEnabled(false);
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
