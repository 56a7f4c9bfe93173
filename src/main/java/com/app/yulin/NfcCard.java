/*
 * Acts as a one-step router with a transparent status bar. On resume, a "from" extra of "h5" opens
 * the traffic page through NfcOpenUtils with the trimmed phone number; otherwise the app returns
 * to PandoraEntry.
 */
package com.app.yulin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmetro.open.nfc.NfcOpenUtils;

import io.dcloud.PandoraEntry;

public class NfcCard extends AppCompatActivity {
    Button nfcCardTestBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().setStatusBarColor(Color.TRANSPARENT);

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );


        }


        setContentView(R.layout.activity_nfc_card);



    }

    @Override
    protected void onResume() {
        super.onResume();

        // The checks run in onResume rather than onCreate, so they repeat each time the screen
        // comes back to the front.
        Intent intent = getIntent();
        String phoneNo = intent.getStringExtra("phoneNo");
        if (phoneNo != null) phoneNo = phoneNo.trim();
        String from = intent.getStringExtra("from");
        if (from != null) from = from.trim();
        if(!TextUtils.isEmpty(from) && "h5".equals(from)){
            // This rewrites the activity's own intent, so when the user returns from the traffic
            // page, the next onResume takes the else branch and goes back to PandoraEntry. The
            // "01010170" argument is passed as a fixed value.
            intent.putExtra("from","laser");
            NfcOpenUtils.getInstance().intentToTrafficPage(this,"01010170",phoneNo);
        }else{
            Intent toMainPageIntent = new Intent();
            toMainPageIntent.setClass(NfcCard.this, PandoraEntry.class);
            NfcCard.this.startActivity(toMainPageIntent);
            // Finishing after starting PandoraEntry removes this router from the back stack.
            finish();
        }
    }



}
