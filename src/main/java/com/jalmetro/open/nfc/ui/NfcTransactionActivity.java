/*
 * Shows a card's recent transaction records. initData reads the card from the intent, binds an
 * adapter to the records list and starts a background query. The query result refills that list
 * and notifies the adapter, while errors appear as a toast.
 */
package com.jalmetro.open.nfc.ui;

import app.nfc.adapter.TradeRecordAdapter;

import android.annotation.SuppressLint;
import android.widget.ListView;

import com.jalmetro.open.nfc.NfcOpenUtils;
import com.jalmetro.open.nfc.model.entity.QueryTrafficCardInfoResp;
import com.jalmetro.open.nfc.model.entity.TrafficCardEntity;
import com.jalmetro.open.nfc.model.entity.TrafficCardTradeInfoEntity;
import com.jalmetro.open.nfc.ui.base.NfcBaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易信息查询
 */
public class NfcTransactionActivity extends NfcBaseActivity {
    public ListView recordList;
    public List<TrafficCardTradeInfoEntity> records = new ArrayList<>();
    public TradeRecordAdapter adapter;
    public TrafficCardEntity card;

    @SuppressLint("CheckResult")
    private void queryTransactionRecords() {
        //查询卡片交易记录
        Observable.create(new ObservableOnSubscribe<QueryTrafficCardInfoResp>() {
            @Override
            public void subscribe(ObservableEmitter<QueryTrafficCardInfoResp> e) {
                // A null response or a non-zero status becomes an error, with a fixed fallback
                // text or the response desc as its message.
                QueryTrafficCardInfoResp queryCardInfo = NfcOpenUtils.getInstance().queryCardInfo(card, 0x08);
                if (queryCardInfo == null || queryCardInfo.getStatus() != 0) {
                    String message = queryCardInfo == null ? "查询公交记录错误" : queryCardInfo.getDesc();
                    e.onError(new Throwable(message));
                    return;
                }
                e.onNext(queryCardInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<QueryTrafficCardInfoResp>() {
            @Override
            public void accept(QueryTrafficCardInfoResp queryTrafficCardInfoResp) {
                List<TrafficCardTradeInfoEntity> transRecords = queryTrafficCardInfoResp.getTransRecords();
                // An empty result leaves the list as it was. Otherwise the same list object held
                // by the adapter is cleared and refilled rather than replaced, so
                // notifyDataSetChanged shows the new records.
                if (!transRecords.isEmpty()) {
                    records.clear();
                    records.addAll(transRecords);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                showToast(throwable.getMessage());
            }
        });
    }

    @Override
    public void initData() {
        // card must be set before queryTransactionRecords, which reads it on an io thread.
        card = (TrafficCardEntity) getIntent().getExtras().getSerializable("card");
        adapter = new TradeRecordAdapter(context, records);
        recordList.setAdapter(adapter);
        queryTransactionRecords();
    }

    @Override
    public int getLayoutId() {
        return R.layout.nfc_activity_transaction;
    }

    @Override
    public void initView() {
        recordList = findViewById(R.id.nfc_lv_transaction);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public String getTitleText() {
        return "交易记录(近10条)";
    }
}
