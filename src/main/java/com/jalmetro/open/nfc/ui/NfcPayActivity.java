/*
 * Lets the user pay to open or top up an NFC transit card, then applies that operation to the
 * card. initData picks the mode from the card's status, fills the amount chooser and asks the
 * server for unfinished orders. The pay button goes through PayClickListener to requestPayOrder,
 * which creates an order and passes its payment string to AlipayPayTask. The PayCallback result
 * onSuccess then runs topUpCard or issueCardAndTopUp on a background thread, and their failure
 * dialog can run the same step again. The fields card, payType, chosenAmount and tranOrderId carry
 * state between these steps; card is only assigned in getTitleText, so that must run before
 * initData.
 */
package com.jalmetro.open.nfc.ui;

import app.nfc.dialog.LoadingDialog;
import app.nfc.dialog.MessageDialog;
import app.nfc.pay.AlipayPayTask;
import app.nfc.pay.PayCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmetro.open.nfc.NfcOpenUtils;
import com.jalmetro.open.nfc.model.entity.BaseResp;
import com.jalmetro.open.nfc.model.entity.TrafficCardEntity;
import com.jalmetro.open.nfc.ui.base.NfcBaseActivity;
import com.jalmetro.open.nfc.ui.custom.ChooseMoneyLayout;
import com.jalmetro.open.nfc.ui.entity.BusinessOrderInfo;
import com.jalmetro.open.nfc.ui.entity.OrderListBusiRespInfo;
import com.jalmetro.open.nfc.ui.entity.PayOrderBusiRespInfo;
import com.jalmetro.open.nfc.ui.entity.RespInfo;
import com.jalmetro.open.nfc.ui.utils.AppJsonUtil;
import com.jalmetro.open.nfc.ui.utils.ErrorHandler;
import com.jalmetro.open.nfc.ui.utils.HttpUtil;
import com.jalmetro.open.nfc.ui.utils.MoneyUtil;
import com.obrinor.nj.tsm.sdk.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * nfc订单支付Activity
 */
public class NfcPayActivity extends NfcBaseActivity implements PayCallback {
    /**
     * Sent unchanged, together with topUpType and payType, in every pay order request.
     */
    public int openCardType = 1;
    public int topUpType = 2;
    public RelativeLayout cardFeeLayout;
    public TextView cardFeeText;
    public ChooseMoneyLayout moneyChooser;
    public Button payButton;
    public AlipayPayTask payManager;
    /**
     * Set only in initData: 2 when the card status is 1 and 3 when it is 0. Any other status
     * leaves it at 0, and then neither onSuccess nor the retry dialog starts a card step.
     */
    public int payType;// 2充值  3开卡
    public TrafficCardEntity card;
    /**
     * Read from the card_balance extra only in top-up mode, and added to chosenAmount with no
     * conversion, so both are compared in the same units.
     */
    public int cardBalance;
    public String loginNo;
    /**
     * The chooser's value times 100, so choosing 50 stores 5000; it is 0 while nothing is
     * selected.
     */
    public int chosenAmount;
    /**
     * Order id passed to issueCard and topUp. It is set from the pay order response, or from an
     * unfinished order the user chooses to handle.
     */
    public String tranOrderId;
    /**
     * First entry of the unfinished-order query, read when the handle button of its dialog is
     * pressed.
     */
    public BusinessOrderInfo unfinishedOrder;


    /**
     * In top-up mode, rejects amounts that would push the card balance over 100000; otherwise
     * requests a pay order.
     */
    public class PayClickListener extends BaseClickListener {
        @Override
        public void onViewClick(View v) {
            if (payType == 2) {
                //充值需要检测充值后余额是否过多
                if (chosenAmount + cardBalance > 100000) {
                    showToast("充值后卡内余额不能大于1000");
                    return;
                }
            }
            requestPayOrder();
        }
    }

    //请求支付订单
    @SuppressLint("CheckResult")
    private void requestPayOrder() {
        // Creates a server pay order for chosenAmount and payType on an io thread. On the main
        // thread it then either passes the returned payment string to payManager or, when that
        // string is empty, calls onSuccess directly so the card step runs without a new payment.
        // The loading dialog shown here is dismissed in both the success and the error branch.
        LoadingDialog.showLoading(context, "Loading...");
        //发起网络请求
        Observable.create(new ObservableOnSubscribe<PayOrderBusiRespInfo>() {
            @Override
            public void subscribe(ObservableEmitter<PayOrderBusiRespInfo> e) throws Exception {
                String payOrderReqInfo = AppJsonUtil.getPayOrderReqInfo("A00000063201010501078060FF000000", loginNo,
                        chosenAmount, payType, null, openCardType, topUpType, null, null);
                LogUtil.e(tag, "Request Content:" + payOrderReqInfo);
                Response response = HttpUtil.post("https://service.example:7004/apkp/server/applicationBusiness.action",
                        payOrderReqInfo);
                LogUtil.e(tag, "Response Http Code:" + response.code());
                final ResponseBody body = response.body();
                String bodyText = null;
                RespInfo<PayOrderBusiRespInfo> reqInfo = null;
                // A null body leaves reqInfo null, which is reported with the generic network
                // error string instead of a server description.
                if (body != null) {
                    bodyText = body.string();
                    LogUtil.e(tag, "Response Body:" + bodyText);
                    Gson gson = new Gson();
                    Type type = new TypeToken<RespInfo<PayOrderBusiRespInfo>>() {
                    }.getType();
                    reqInfo = gson.fromJson(bodyText, type);
                }
                // Only status 0 counts as success; any other status turns the server's desc into
                // the error message.
                if (reqInfo != null && reqInfo.getStatus() == 0) {
                    e.onNext(reqInfo.getBusiRespInfo());
                } else {
                    String message = reqInfo == null ? context.getString(R.string.nfc_net_rror) : reqInfo.getDesc();
                    e.onError(new Throwable(message));
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PayOrderBusiRespInfo>() {
            @Override
            public void accept(PayOrderBusiRespInfo info) {
                LoadingDialog.dismiss(context);
                // Kept for the later issueCard or topUp call, which needs the order id.
                tranOrderId = info.getTranOrderId();
                String payReqInfo = info.getPayReqInfo();
                if (TextUtils.isEmpty(payReqInfo)) {
                    LogUtil.d("未完成订单，无需支付");
                    onSuccess();
                } else {
                    // The result comes back through this activity's onSuccess, onFailure or
                    // onCancel, because payManager was built with this PayCallback.
                    payManager.pay(payReqInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LoadingDialog.dismiss(context);
                // ErrorHandler turns the Throwable into a message that can be shown.
                ErrorHandler.ResponeThrowable error = ErrorHandler.handleException(throwable);
                showToast(error.message);
            }
        });
    }


    /**
     * 查询服务器是否有未完成的订单
     */
    @SuppressLint("CheckResult")
    private void queryUnfinishedOrders() {
        //从服务器获取未完成订单
        Observable.create(new ObservableOnSubscribe<OrderListBusiRespInfo>() {
            @Override
            public void subscribe(ObservableEmitter<OrderListBusiRespInfo> e) throws Exception {
                // Runs when the screen opens, without a loading dialog. A failure only shows a
                // toast and leaves the screen usable.
                String businessOrderReqInfo = AppJsonUtil.getBusinessOrderReqInfo("A00000063201010501078060FF000000",
                        2, 1, 1);
                LogUtil.e(tag, "Request Content:" + businessOrderReqInfo);
                Response response = HttpUtil.post("https://service.example:7004/apkp/server/applicationBusiness.action",
                        businessOrderReqInfo);
                LogUtil.e(tag, "Response Http Code:" + response.code());
                final ResponseBody body = response.body();
                String bodyText = null;
                RespInfo<OrderListBusiRespInfo> reqInfo = null;
                if (body != null) {
                    bodyText = body.string();
                    LogUtil.e(tag, "Response Body:" + bodyText);
                    Gson gson = new Gson();
                    Type type = new TypeToken<RespInfo<OrderListBusiRespInfo>>() {
                    }.getType();
                    reqInfo = gson.fromJson(bodyText, type);
                }
                if (reqInfo != null && reqInfo.getStatus() == 0) {
                    e.onNext(reqInfo.getBusiRespInfo());
                } else {
                    String message = reqInfo == null ? context.getString(R.string.nfc_net_rror) : reqInfo.getDesc();
                    e.onError(new Throwable(message));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OrderListBusiRespInfo>() {
            @Override
            public void accept(OrderListBusiRespInfo info) {
                List<BusinessOrderInfo> orderInfoList = info.getOrderInfoList();
                // Only the first order is offered, and an empty list shows nothing. Order type 1
                // is labelled as opening a card and any other type as top-up; the amount text
                // comes from MoneyUtil.changeF2Y.
                if (!orderInfoList.isEmpty()) {
                    unfinishedOrder = orderInfoList.get(0);
                    String money = MoneyUtil.changeF2Y(unfinishedOrder.getOrderMoney());
                    String orderType = unfinishedOrder.getOrderType() == 1 ? "开卡" : "充值";
                    String orderId = unfinishedOrder.getOrderId();
                    showUnfinishedOrderDialog("您有未完成" + orderType + "订单待处理", "订单:" + orderId + "\n金额:" + money);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                ErrorHandler.ResponeThrowable error = ErrorHandler.handleException(throwable);
                showToast(error.message);
            }
        });
    }

    /**
     * The dialog cannot be dismissed without a choice. Handling runs the order's card step
     * directly under its order id, with no new payment; cancelling closes the screen.
     */
    private void showUnfinishedOrderDialog(String title, String message) {
        MessageDialog.builder(context)
                .title(title)
                .message(message)
                .positiveButton("立即处理", new MessageDialog.PositiveListener() {
                    @Override
                    public void onClick(View v) {
                        if (unfinishedOrder != null) {
                            int orderType = unfinishedOrder.getOrderType();
                            tranOrderId = unfinishedOrder.getOrderId();
                            // Type 1 runs issuing plus top-up, type 2 runs top-up only, and any
                            // other type does nothing.
                            if (orderType == 1) {
                                issueCardAndTopUp();
                            } else if (orderType == 2) {
                                topUpCard();
                            }
                        }
                    }
                })
                .negativeButton("取消", new MessageDialog.NegativeListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .create()
                .showDialog()
                .setCancelable(false);
    }

    /**
     * 提交开卡和充值服务，在订单支付成功后的回调中调用
     */
    @SuppressLint("CheckResult")
    private void issueCardAndTopUp() {
        // Runs three card steps in order on an io thread and stops at the first one that returns
        // null or a non-zero status: check the issue conditions, issue the card under tranOrderId,
        // then top it up. A null result is reported with the generic network string, and otherwise
        // with that step's desc.
        LoadingDialog.showLoading(this, "开卡中,请勿退出\n大概需要1分钟", false);
        Observable.create(new ObservableOnSubscribe<BaseResp>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResp> e) {
                BaseResp condition = NfcOpenUtils.getInstance().checkIssueCardCondition(card);
                if (condition == null || condition.getStatus() != 0) {
                    String message = condition == null ? context.getString(R.string.nfc_net_rror) : condition.getDesc();
                    e.onError(new Throwable(message));
                    return;
                }
                BaseResp issueCard = NfcOpenUtils.getInstance().issueCard(card, tranOrderId);
                if (issueCard == null || issueCard.getStatus() != 0) {
                    String message = issueCard == null ? context.getString(R.string.nfc_net_rror) : issueCard.getDesc();
                    e.onError(new Throwable(message));
                    return;
                }
                // The local card is marked as status 1 once issuing succeeds and before the
                // top-up, so it stays marked even if the top-up then fails.
                card.setCardStatus(1);
                BaseResp topUp = NfcOpenUtils.getInstance().topUp(card, tranOrderId);
                if (topUp == null || topUp.getStatus() != 0) {
                    String message = topUp == null ? context.getString(R.string.nfc_net_rror) : topUp.getDesc();
                    e.onError(new Throwable(message));
                    return;
                }
                e.onNext(topUp);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseResp>() {
            @Override
            public void accept(BaseResp baseResp) {
                LoadingDialog.dismiss(context);
                showToast("开卡成功");
                // RESULT_OK tells the calling screen that the card operation finished, before this
                // screen closes.
                setResult(RESULT_OK);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LoadingDialog.dismiss(context);
                // The retry dialog runs the card step again, chosen by payType.
                showRetryDialog("开卡失败", throwable.getMessage() + ",请重试");
            }
        });
    }

    /**
     * 提交充值服务，在订单支付成功后的回调中调用
     */
    @SuppressLint("CheckResult")
    private void topUpCard() {
        // Follows the same pattern as issueCardAndTopUp with two steps: check the top-up
        // conditions, then top up under tranOrderId.
        LoadingDialog.showLoading(this, "充值中，请稍候", false);
        Observable.create(new ObservableOnSubscribe<BaseResp>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResp> e) {
                BaseResp condition = NfcOpenUtils.getInstance().checkTopUpCondition(card);
                if (condition == null || condition.getStatus() != 0) {
                    String message = condition == null ? context.getString(R.string.nfc_net_rror) : condition.getDesc();
                    e.onError(new Throwable(message));
                    return;
                }
                BaseResp topUp = NfcOpenUtils.getInstance().topUp(card, tranOrderId);
                if (topUp == null || topUp.getStatus() != 0) {
                    String message = topUp == null ? context.getString(R.string.nfc_net_rror) : topUp.getDesc();
                    e.onError(new Throwable(message));
                    return;
                }
                e.onNext(topUp);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseResp>() {
            @Override
            public void accept(BaseResp baseResp) {
                LoadingDialog.dismiss(context);
                showToast("充值成功");
                setResult(RESULT_OK);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LoadingDialog.dismiss(context);
                showRetryDialog("充值失败", throwable.getMessage() + ",请重试");
            }
        });
    }

    @Override
    public void initData() {
        // Built with this activity, which implements PayCallback, so payment results reach
        // onSuccess, onFailure and onCancel.
        payManager = new AlipayPayTask(this, this);
        // Status 1 means top-up mode: the card fee row is hidden, and the login number and current
        // balance are read. Status 0 means opening mode: the fee row shows the card price.
        int cardStatus = card.getCardStatus();
        if (cardStatus == 1) {
            cardFeeLayout.setVisibility(View.GONE);
            payType = 2;
            loginNo = card.getLoginNo();
            Intent intent = getIntent();
            // requireNonNull throws if the intent carries no extras; a missing key gives a balance
            // of 0.
            cardBalance = Objects.requireNonNull(intent.getExtras()).getInt("card_balance", 0);
        } else if (cardStatus == 0) {
            cardFeeLayout.setVisibility(View.VISIBLE);
            payType = 3;
            cardFeeText.setText(MoneyUtil.changeF2Y(card.getCardPrice()));
        }
        int[] amount = getResources().getIntArray(R.array.nfc_top_up_amounts);
        moneyChooser.setMoneyData(amount);
        moneyChooser.setDefaultPositon(0);
        moneyChooser.setOnChoseMoneyListener(new ChooseMoneyLayout.OnChoseMoneyListener() {
            @Override
            public void onChoseMoney(int position, boolean isChosen, int money) {
                // Deselecting sets the amount to zero and disables the pay button, so an order is
                // only requested with an amount chosen.
                chosenAmount = isChosen ? money * 100 : 0;
                payButton.setEnabled(isChosen);
            }
        });
        // Starts the unfinished-order check once the mode and chooser are set up.
        queryUnfinishedOrders();
    }

    /**
     * Retry runs topUpCard for payType 2 and issueCardAndTopUp for payType 3; cancelling closes
     * the screen. The dialog cannot be dismissed without a choice.
     */
    private void showRetryDialog(String title, String message) {
        MessageDialog.builder(context)
                .title(title)
                .message(message)
                .positiveButton("重试", new MessageDialog.PositiveListener() {
                    @Override
                    public void onClick(View v) {
                        if (payType == 2) {
                            topUpCard();
                        } else if (payType == 3) {
                            issueCardAndTopUp();
                        }
                    }
                })
                .negativeButton("取消", new MessageDialog.NegativeListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .create()
                .showDialog()
                .setCancelable(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nfc_activity_pay;
    }

    @Override
    public void initView() {
        cardFeeLayout = findViewById(R.id.rl_card_fee);
        cardFeeText = findViewById(R.id.tv_card_fee);
        payButton = findViewById(R.id.nfc_btn_pay);
        moneyChooser = findViewById(R.id.money_chose_money);
        payButton.setOnClickListener(new PayClickListener());
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public String getTitleText() {
        Intent intent = getIntent();
        // This is also where card is read from the intent; both requireNonNull calls throw if the
        // extras or the card are missing. Status 1 gives the top-up title, and any other status
        // the open-card title.
        card = (TrafficCardEntity) Objects.requireNonNull(intent.getExtras()).getSerializable("card");
        return getString(Objects.requireNonNull(card).getCardStatus() == 1 ? R.string.nfc_title_top_up : R.string.nfc_title_open_card);
    }

    @Override
    public void onSuccess() {
        showToast("支付成功");
        // Reached after a payment, or directly for an order that needs no payment; it starts the
        // card step that matches payType.
        if (payType == 2) {
            topUpCard();
        } else if (payType == 3) {
            issueCardAndTopUp();
        }
    }

    @Override
    public void onFailure() {
        showToast("支付失败");
    }

    @Override
    public void onCancel() {
        showToast("取消支付");
    }
}
