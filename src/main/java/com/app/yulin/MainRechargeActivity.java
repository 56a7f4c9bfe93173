/*
 * Shows a three-item NFC card menu and routes each choice to the matching recharge, card-read or
 * order screen, passing along the phone number it was started with. Each time the activity
 * resumes, it claims NFC tag dispatch and runs the NFC support and enablement checks. If those
 * checks pass, it asks YulinBusinessManager for a paid order that has not yet been recharged. A
 * found order is handed through mhandler, which shows a dialog offering to start
 * YulinRechargeProcessActivity with that order. Foreground dispatch is turned off again in
 * onPause.
 */
package com.app.yulin;

import android.app.Activity;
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
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.app.yulin.entity.MenuInfo;
import com.app.yulin.util.MainMenuAdepter;
import com.app.yulin.util.WeiboDialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrinor.nj.tsm.sdk.YulinBusinessManager;
import com.obrinor.nj.tsm.sdk.interfaces.NanJingCardCallback;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinPayOrderInfo;
import com.obrinor.nj.tsm.sdk.pojo.response.YuLinQueryUnRechargePayOrderRespInfo;

import io.dcloud.PandoraEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainRechargeActivity extends AppCompatActivity  implements AdapterView.OnItemClickListener{
    ListView menuListView;
    ImageButton top_back_Btn;
    NfcAdapter nfcAdapter;
    /**
     * The tech list is given to enableForegroundDispatch next to the action filter, so that tags
     * reported by technology are also routed to this activity.
     */
    private final String[][] techList = new String[][]{
            new String[]{
            NfcA.class.getName(),
            NfcB.class.getName(),
            NfcF.class.getName(),
            NfcV.class.getName(),
            IsoDep.class.getName()
    }
    };

    /**
     * Read from the starting intent and forwarded to every screen and to the unpaid-order query.
     * It is null when the sender put no "phoneNo" extra.
     */
    String phoneNo;

    /**
     * Holds the loading dialog for the current order query so the callback can close it on either
     * success or failure.
     */
    private Dialog mWeiboDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags are applied before setContentView so the layout is drawn under a transparent
        // status bar. These window APIs exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         //设置状态栏颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
         //让布局延伸到状态栏下方
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }

        setContentView(R.layout.activity_main_recharge);
        initDate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SINGLE_TOP makes tag intents reach this running instance through onNewIntent instead of
        // a new copy. On API 31 and above, the PendingIntent must be mutable so the system can add
        // the tag extras.
        Intent tmpIntent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, tmpIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

        // The adapter is fetched again on every resume. It is null on devices without NFC, in
        // which case dispatch is skipped and the support check below shows its dialog.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{filter}, techList);
        }

        // The && short-circuits, so the "NFC off" dialog only appears when the hardware exists.
        // The query runs on every resume, including after returning from the settings page or a
        // child screen.
        if(checkNfcSupport(this) && checkNfcEnable(this))
        {
            onNfcSupportResume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tag intents arrive here while dispatch is enabled. A null action returns early, and none
        // of the three NFC actions does any further work.
        String action = intent.getAction();
        if (action == null) {
            return;
        } else if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {

        } else if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {

        } else if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Android requires foreground dispatch to be disabled before the activity leaves the
            // foreground, which is why this mirrors the enable call in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * 初始化数据
     */
    private void initDate(Activity activity) {

        Intent intent = getIntent();

        phoneNo = intent.getStringExtra("phoneNo");

        //录入主界面列表信息
        List<MenuInfo> data = new ArrayList<MenuInfo>();
        // The labels set here must match the string cases in onItemClick exactly, because routing
        // depends on the displayed text.
        MenuInfo info = new MenuInfo();
        info.setName("贴卡充值");
        info.setImage("recharge");
        data.add(0, info);
        info = new MenuInfo();
        info.setName("贴卡查询");
        info.setImage("readCard");
        data.add(1, info);
        info = new MenuInfo();
        info.setName("充值订单");
        info.setImage("orderQuery");
        data.add(2, info);
        menuListView = findViewById(R.id.main_menu_list);
        MainMenuAdepter adepter = new MainMenuAdepter(this, data);
        menuListView.setAdapter(adepter);
        menuListView.setOnItemClickListener(this);

        //返回按钮
        top_back_Btn = findViewById(R.id.back_btn);
        // Opens PandoraEntry without finishing this activity, so the menu stays on the back stack.
        top_back_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainRechargeActivity.this, PandoraEntry.class);
                MainRechargeActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The chosen action is taken from the label text rather than the position, so a renamed
        // label falls through the switch and does nothing.
        String optChoose = (String) ((TextView) view.findViewById(R.id.main_menu_name)).getText();
        System.out.println(optChoose);
        switch (optChoose) {
            case "贴卡充值": {  //多传递一个 opType 参数，用于区分不同的页面需要执行的不同操作
                intent = new Intent(this, YulinCardRechargeActivity.class);
                intent.putExtra("opType","recharge");
                intent.putExtra("phoneNo",phoneNo);
                startActivity(intent);
                break;
            }
            case "贴卡查询": {
                intent = new Intent(this, YulinCardRechargeActivity.class);
                intent.putExtra("opType","readCard");
                intent.putExtra("phoneNo",phoneNo);
                startActivity(intent);
                break;
            }
            case "充值订单": {
                intent = new Intent(this, YulinRechargeOrderQueryActivity.class);
                intent.putExtra("phoneNo",phoneNo);
                startActivity(intent);
                break;
            }
        }
    }



    /**
     * Always returns true, so both NFC check dialogs are shown whenever their condition holds.
     */
    protected boolean deviceWithoutNfc() {
        return true;
    }


    protected void onNfcSupportResume() {
        // The loading dialog is shown before the asynchronous query and closed in both callbacks,
        // so the spinner does not stay up after a response or an error.
        YulinBusinessManager instance = YulinBusinessManager.getInstance();
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(MainRechargeActivity.this, "查询中", "请稍后");
        instance.queryUnRechargePayOrder(phoneNo, new NanJingCardCallback() {
            @Override
            public void onSuccess(String s) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Gson gson = new Gson();
                // Parses the callback's JSON string into the response type. getState holds the
                // text "true" or "false"; only "true" leads to a dialog, and any other value does
                // nothing.
                YuLinQueryUnRechargePayOrderRespInfo tmpInfo = gson.fromJson(s, new TypeToken<YuLinQueryUnRechargePayOrderRespInfo>() {
                }.getType());
                String opStatus = tmpInfo.getState();
                switch(opStatus) {
                    case "true":{

                        YuLinPayOrderInfo info = tmpInfo.getT();
                        Message tmpMsg = new Message();
                        tmpMsg.obj = info;
                        // The order is passed to mhandler rather than used directly, so the dialog
                        // is built on the thread that owns mhandler.
                        mhandler.sendMessage(tmpMsg);

                        break;
                    }
                    case "false":{
                        break;
                    }
                }
            }

            @Override
            public void onFail(int i, Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
        });


    }

    /**
     * Created with the no-argument Handler constructor on the thread that builds the activity,
     * which is the main thread, so handleMessage can show dialogs there. Every message it receives
     * must carry a YuLinPayOrderInfo in obj.
     */
    Handler mhandler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {

            YuLinPayOrderInfo info= (YuLinPayOrderInfo) msg.obj;

            final String payOrderNo = info.getOrder_no();
            // The amount is only converted for display; for example, a pay_amt of "2550" reads as
            // 25.50.
            String payAmt = amtTranfer(info.getPay_amt());

            AlertDialog alertDialog = new AlertDialog.Builder(MainRechargeActivity.this)
                    .setTitle("提示")//设置对话框的标题
                    .setMessage("您有"+payAmt+"元已支付的订单，是否进行充值？")//设置对话框的内容
                    //设置对话框的按钮
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainRechargeActivity.this, YulinRechargeProcessActivity.class);
                            intent.putExtra("payOrderNo", info.getOrder_no());
                            // The raw pay_amt string is passed unconverted, and the phone number
                            // comes from the order, not from the phoneNo field.
                            intent.putExtra("rechargeAmt", info.getPay_amt());
                            intent.putExtra("phoneNo", info.getPhone_no());
                            intent.putExtra("cardNo", info.getCard_no());
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            alertDialog.show();
            // getButton returns the buttons only after show() has created them, so the colours are
            // set after the dialog is shown.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        }
    };


    public boolean checkNfcSupport(Context loadActivity)
    {
        boolean support = true;
        if(isSupportNfc()==false)
        {
            support = false;
            // When the device has no adapter, the method returns false, so onResume skips both the
            // enablement check and the order query.
            if(deviceWithoutNfc())
            {
                AlertDialog.Builder builder=new AlertDialog.Builder(this);

                builder.setTitle("提示");   //标题

                builder.setMessage("该手机没有NFC功能，无法进行NFC充值！");   //错误信息

                // Because the dialog cannot be cancelled, the user's only way out is the button,
                // which finishes this activity.
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                   public void onClick(DialogInterface dialoginterface, int i)
                   {
                        finish();
                   }
                });

                builder.show();

            }
        }
        return support;
    }

    private boolean checkNfcEnable(final Context loadActivity) {
        // When NFC is present but switched off, "去开启" opens the system NFC settings and "暂不开启"
        // opens PandoraEntry.
        if (!isNfcOpen()) {
            if(deviceWithoutNfc())
            {
                AlertDialog.Builder builder=new AlertDialog.Builder(this);

                builder.setTitle("提示");   //标题

                builder.setMessage("手机的NFC功能未开启，是否去开启？");   //错误信息

                builder.setCancelable(false);
                builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        openNfc();
                    }
                });

                builder.setNegativeButton("暂不开启", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i)
                    {
                        Intent intent = new Intent();
                        intent.setClass(MainRechargeActivity.this, PandoraEntry.class);
                        MainRechargeActivity.this.startActivity(intent);

                    }
                });

                builder.show();
            }
        }


        // Returns true even when NFC is off, so onNfcSupportResume still runs while this dialog is
        // showing.
        return true;
    }

    protected void onCancelOpenNFCByDialog()
    {
        finish();
    }


    /**
     * NFC是否开启
     */
    public boolean isNfcEnable() {
        return isNfcOpen();
    }
    /**
     * 手机是否有NFC硬件
     *
     * @return false:不支持NFC true:支持NFC
     */
    public boolean isSupportNfc() {
        // Support is judged only by whether a default adapter exists; this does not depend on
        // whether NFC is switched on.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            return true;
        }
        return false;
    }
    /**
     * NFC是否开启
     */
    public boolean isNfcOpen() {
        NfcAdapter localNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (localNfcAdapter != null) {
            // Reports the adapter's current on/off state. A device without an adapter counts as
            // not open.
            return localNfcAdapter.isEnabled();
        }
        return false;
    }

    /**
     * 开启NFC功能
     */
    public void openNfc() {
        // 判断是否支持NFC功能
        if (!isSupportNfc()) {
            return;
        }

        // API 16(Android 4.1)及其以上的版本才跳转到NFC设置页
        if (Build.VERSION.SDK_INT > 15) {
            Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(setNfc);
        }
    }

    /*
     * 将金额转化为元的表示，小数点后带两位的格式，如，传入的amt为原始的分转成的字符串，amt=1000，则返回额字符串就是10.00
     *          amt = 10，则返回的字符串是 0.10
     * */
    private String amtTranfer(String amt)
    {
        DecimalFormat df = new DecimalFormat("0.00");

        // Throws NumberFormatException for text that is not numeric. A fractional value such as
        // "12.5" is also accepted and shown as 0.13, because DecimalFormat rounds half-even by
        // default.
        double tmp = Double.parseDouble(amt);

        // Converts cents to yuan; for example, "5" becomes 0.05 and "1999" becomes 19.99.
        tmp = tmp/100;
        return df.format(tmp);
    }

}
