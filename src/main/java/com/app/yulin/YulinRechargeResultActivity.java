/*
 * Shows the outcome of a recharge operation. onCreate styles the status bar, inflates the layout
 * and calls initDate. initDate reads the string extras opRet, result, phoneNo and errorDes from
 * the launching Intent, puts result and errorDes into text views, and picks a success or failure
 * icon from opRet. The back and finish buttons both start MainRechargeActivity again and pass
 * phoneNo back to it.
 */
package com.app.yulin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 充值结果展示
 */
public class YulinRechargeResultActivity extends AppCompatActivity {
    Intent mintent;
    ImageView mimageView;
    TextView mtextView;
    Button finishBtn;
    String opRet;
    String result;
    String phoneNo;
    String errorDes;
    TextView mtextErrorView;
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // This second call replaces the flags set inside the version check rather than adding to
        // them. On every API level the final set is light status bar icons plus fullscreen layout,
        // without LAYOUT_STABLE.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yulin_recharge_result);
        initDate(this);
    }

    private void initDate(Activity activity) {
        mtextView = findViewById(R.id.txt_msg);
        mimageView = findViewById(R.id.ret_img);
        mtextErrorView = findViewById(R.id.txt_error_des);
        finishBtn = findViewById(R.id.recharge_finish_btn);
        backBtn = findViewById(R.id.top_back);
        opRet = getIntent().getStringExtra("opRet");
        this.result = getIntent().getStringExtra("result");
        this.phoneNo = getIntent().getStringExtra("phoneNo");
        this.errorDes = getIntent().getStringExtra("errorDes");
        mtextView.setText(this.result);
        mtextErrorView.setText(this.errorDes);
        // opRet must be present, because switching on a null String throws NullPointerException.
        // Any value other than "true" or "false" leaves the layout's default icon and button text.
        switch (opRet) {
            case "true":
                mimageView.setImageResource(R.drawable.common_icon_success2x);
                break;
            case "false":
                mimageView.setImageResource(R.drawable.common_icon_fail2x);
                finishBtn.setText("再试一次");
                break;
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Intent is built on each click and stored in mintent. This activity does
                // not call finish() here.
                mintent = new Intent(YulinRechargeResultActivity.this, MainRechargeActivity.class);
                mintent.putExtra("phoneNo", YulinRechargeResultActivity.this.phoneNo);
                startActivity(mintent);
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the back button. When opRet is "false" this button is
                // relabelled as a retry, but it performs the identical start.
                mintent = new Intent(YulinRechargeResultActivity.this, MainRechargeActivity.class);
                mintent.putExtra("phoneNo", YulinRechargeResultActivity.this.phoneNo);
                startActivity(mintent);
            }
        });
    }
}
