/*
 * Lists the recharge orders of the phone number passed in the launching intent, five per page, and
 * opens the write-card screen for a tapped order. Each onResume registers NFC foreground dispatch.
 * When an adapter exists, it also clears orderList and fetches page one through
 * YulinBusinessManager. Later pages come from loadData when the list comes to rest on its last
 * loaded row. Both fetch callbacks parse the JSON reply with Gson, append to orderList (the list
 * handed to the adapter), and post to mhandler so the adapter refreshes. totalRow is set only by
 * the first-page reply and decides when paging stops.
 */
package com.app.yulin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.yulin.util.OrderAdepter;
import com.app.yulin.util.WeiboDialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.YulinBusinessManager;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinQueryRechargeOrderRespInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinRechargeOrderInfo;

import io.dcloud.PandoraEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity passes itself to OrderAdepter as its MyClickListener, and clickListener is the
 * method it implements.
 */
public class YulinRechargeOrderQueryActivity extends AppCompatActivity implements OrderAdepter.MyClickListener {

    private ImageButton backBtn;
    /**
     * nfc
     */
    NfcAdapter nfcAdapter;
    /**
     * 电话号码
     */
    String phoneNo;
    ListView orderListView;
    private PopupWindow popup = null;
    /**
     * Created anew on each onNfcSupportResume and null until then; mhandler and clickListener both
     * dereference it.
     */
    private OrderAdepter orderAdepter;

    /**
     * Shared between the adapter and both fetch callbacks: page replies are appended to it, and
     * only onNfcSupportResume clears it.
     */
    private List<YuLinRechargeOrderInfo> orderList = new ArrayList<YuLinRechargeOrderInfo>();

    /**
     * One-based page number sent to queryRechargeOrder; reset to 1 on each qualifying resume and
     * incremented by the scroll listener before loadData.
     */
    private int current_page = 1;

    /**
     * Page size sent with every query, and so the most rows one reply is expected to add to
     * orderList.
     */
    private int row = 5;

    /**
     * Total order count as reported by the first-page reply. It stays 0 until that reply arrives,
     * so totalRow - 1 is -1 and the scroll check treats more data as available.
     */
    private int totalRow = 0;

    /**
     * Loading dialog shared by both fetches; each fetch replaces it, and the callbacks close
     * whichever dialog the field holds at that moment.
     */
    private Dialog mWeiboDialog;
    /**
     * "setting" sends the back button to PandoraEntry; any other value, null included, sends it to
     * MainRechargeActivity.
     */
    String resource;

    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            orderAdepter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置全透明
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            //布局延伸到状态栏下
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // This call runs after the version branch and replaces the visibility flags set inside it.
        // The final flags are light status bar plus layout fullscreen, without LAYOUT_STABLE.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yulin_recharge_order_query);

        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Comparing from the constant side treats a missing resource extra as not
                // "setting"; neither branch finishes this activity.
                if (!"setting".equals(resource)) {
                    intent = new Intent(YulinRechargeOrderQueryActivity.this, MainRechargeActivity.class);
                    intent.putExtra("phoneNo", phoneNo);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(YulinRechargeOrderQueryActivity.this, PandoraEntry.class);
                    startActivity(intent);
                }
            }
        });

        Intent i = getIntent();
        phoneNo = i.getStringExtra("phoneNo");
        resource = i.getStringExtra("resource");
    }

    public void clickListener(View view) {

        // The tag must hold the row position as an Integer; a null tag fails on unboxing, and any
        // other type fails the cast.
        int position = (int) view.getTag();// 获取点击的条目的位置

        YuLinRechargeOrderInfo orderInfo = (YuLinRechargeOrderInfo) orderAdepter.getItem(position);
        System.out.println(orderInfo.getRecharge_date() + " " + orderInfo.getRecharge_time());
        // The next screen compares the card number passed here with the card it reads, so this
        // must be the order's own card number.
        Intent intent = new Intent(YulinRechargeOrderQueryActivity.this, YulinRechargeProcessActivity.class);
        intent.putExtra("payOrderNo", orderInfo.getPay_order_no());
        intent.putExtra("phoneNo", orderInfo.getPhone_no());
        intent.putExtra("rechargeAmt", orderInfo.getRecharge_amt());
        intent.putExtra("cardNo", orderInfo.getCard_no());
        startActivity(intent);
    }

    /**
     * 加载下一页数据
     */
    private void loadData() {
        // Called only from the scroll listener after current_page is incremented. Unlike the
        // first-page fetch, it leaves totalRow unchanged and posts a refresh only when the page
        // brought rows.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(YulinRechargeOrderQueryActivity.this, "查询中", "请稍后");
        YulinBusinessManager.getInstance().queryRechargeOrder(phoneNo, current_page, row, new NanJingCardCallback<String>() {
            @Override
            public void onSuccess(String data) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Gson gson = new Gson();// 创建Gson对象
                final YuLinQueryRechargeOrderRespInfo person2 = gson.fromJson(data,
                        new TypeToken<YuLinQueryRechargeOrderRespInfo>() {
                        }.getType());// 向Gson对象传入要转化的类型
                orderList.addAll(person2.getList());
                Message msg = new Message();
                msg.obj = orderList;
                if (person2.getList().size() > 0) {
                    mhandler.sendMessage(msg);
                }
            }

            @Override
            public void onFail(int code, Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        //前台分发系统

        PendingIntent pending = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Listens for all three NFC discovery actions. FLAG_MUTABLE on Android 12 and later lets
        // the system add tag extras to the PendingIntent, and SINGLE_TOP targets the running
        // instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pending, new IntentFilter[]{filter}, techList);
        }

        // checkNfcEnable returns true in both branches, so the first page loads whenever an
        // adapter exists, with the prompt to turn NFC on shown over it when NFC is off.
        if (checkNfcSupport(this) && checkNfcEnable(this)) {
            onNfcSupportResume();
        }
    }

    /**
     * Clears orderList and resets the page before creating a fresh adapter, so coming back from
     * another screen reloads from page one instead of appending duplicate rows.
     */
    public void onNfcSupportResume() {
        orderListView = findViewById(R.id.order_list);
        orderList.clear();
        current_page = 1;
        // Inflated once per call and added by the scroll listener when the last row of the final
        // page is showing.
        final View footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_order_footer, null, false);
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) { //判断滚动的状态
                    case SCROLL_STATE_FLING:// 滚动状态
                        break;

                    // Example with row 5 and totalRow 12: after page one, orderList holds 5 rows
                    // and last visible position 4 differs from 11, so page 2 loads. After page
                    // three it holds 12 and position 11 equals totalRow - 1, so the toast and
                    // footer follow instead.
                    case SCROLL_STATE_IDLE:// 空闲状态
                        // 当屏幕停止滚动时为SCROLL_STATE_IDLE状态
                        // 获取到数据数目 - 1 和 ListView 的底部可视position 做比较，相等表示：有移到底部
                        if (orderListView.getLastVisiblePosition() == orderList.size() - 1 && orderListView.getLastVisiblePosition() != totalRow - 1) {//滑到最后一条数据且还有未加载的数据时加载下一页
                            current_page++;
                            loadData();
                        } else if (orderListView.getLastVisiblePosition() == orderList.size() - 1 && orderListView.getLastVisiblePosition() == totalRow - 1) {
                            // 0 is the value of Toast.LENGTH_SHORT.
                            Toast.makeText(YulinRechargeOrderQueryActivity.this, "没有更多数据了", 0).show();
                            orderListView.addFooterView(footer);
                        }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


            }
        });
        orderAdepter = new OrderAdepter(YulinRechargeOrderQueryActivity.this, orderList, YulinRechargeOrderQueryActivity.this);
        orderListView.setAdapter(orderAdepter);

        YulinBusinessManager nanJingCardManage = YulinBusinessManager.getInstance();//获取实例
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(YulinRechargeOrderQueryActivity.this, "查询中", "请稍后");
        nanJingCardManage.queryRechargeOrder(phoneNo, current_page, row, new NanJingCardCallback<String>() {
            @Override
            public void onSuccess(String data) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Gson gson = new Gson();// 创建Gson对象
                final YuLinQueryRechargeOrderRespInfo person2 = gson.fromJson(data,
                        new TypeToken<YuLinQueryRechargeOrderRespInfo>() {
                        }.getType());// 向Gson对象传入要转化的类型
                orderList.addAll(person2.getList());
                // The reply's code field is parsed as the total order count; a non-numeric value
                // makes parseInt throw NumberFormatException inside the callback.
                totalRow = Integer.parseInt(person2.getCode());
                Message msg = new Message();
                msg.obj = orderList;
                // Unlike loadData, this posts the refresh even when the first page is empty.
                mhandler.sendMessage(msg);
            }

            @Override
            public void onFail(int code, Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
        });
    }

    /**
     * One tech-list group, passed to enableForegroundDispatch together with the intent filter
     * built in onResume.
     */
    private final String[][] techList = new String[][]{new String[]{
            NfcA.class.getName(), NfcB.class.getName(), NfcF.class.getName(),
            NfcV.class.getName(), IsoDep.class.getName()}};


    /**
     * Only this check can return false, which keeps onNfcSupportResume from running. The dialog
     * cannot be cancelled, and its button finishes the activity. The context argument is not used.
     */
    public boolean checkNfcSupport(Context context) {
        if (isSupportNfc()) {
            return true;
        } else {
            //不支持nfc
            if (deviceWithoutNfc()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示");
                dialog.setMessage("该手机没有NFC功能，无法进行NFC充值！");
                dialog.setCancelable(false);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YulinRechargeOrderQueryActivity.this.finish();
                    }
                });
                dialog.show();
            }
            return false;
        }
    }

    /**
     * Shows a non-cancelable prompt that offers the system NFC settings or, on refusal, opens
     * PandoraEntry; the context argument is not used.
     */
    private boolean checkNfcEnable(Context context) {
        if (isNfcOpen()) {
            return true;
        } else {
            //没有开启nfc
            if (deviceWithoutNfc()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示");
                dialog.setMessage("手机的NFC功能未开启，是否去开启？");
                dialog.setCancelable(false);
                dialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNfc();
                    }
                });
                dialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(YulinRechargeOrderQueryActivity.this, PandoraEntry.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
            return true;
        }
    }

    /**
     * 判断是否有NFC模块
     */
    public boolean isSupportNfc() {
        // Looks the adapter up on each call instead of using the nfcAdapter field, so it works
        // before onResume has set that field.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        return mNfcAdapter != null;
    }

    /**
     * 判断NFC模块是否开启
     */
    public boolean isNfcOpen() {
        // Stays false both when there is no adapter and when NFC is switched off.
        boolean open_nfc = false;
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            open_nfc = true;
        }
        return open_nfc;
    }

    /**
     * 打开NFC设置页面
     */
    public void openNfc() {
        if (isSupportNfc()) {
            // Settings.ACTION_NFC_SETTINGS exists from API 16, hence the check for versions above
            // 15; on older versions, and without an adapter, nothing opens.
            if (android.os.Build.VERSION.SDK_INT > 15) {
                startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
            }
        }

    }

    /**
     * 是否弹出NFC提示框，子类可覆盖
     */
    protected boolean deviceWithoutNfc() {
        // Both dialogs are shown only while this returns true. A subclass returning false
        // suppresses them but leaves checkNfcSupport and checkNfcEnable returning the same values.
        return true;
    }

}
