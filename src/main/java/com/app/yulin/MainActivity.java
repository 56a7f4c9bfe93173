/*
 * Loads a remote page into a WebView with JavaScript enabled and registers a bridge object under
 * the name "js". When the page calls jumpActivity, the app opens the recharge menu screen.
 */
package com.app.yulin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {


    private WebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }


    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    private void initView(){
        mWebView = findViewById(R.id.myView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://webapp.example/androidjs/");
        mWebView.addJavascriptInterface(new PayJavaScriptInterface(), "js");
    }



    private class PayJavaScriptInterface {
        @JavascriptInterface
        public void jumpActivity(int type) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this,MainRechargeActivity.class);
            MainActivity.this.startActivity(intent);
        }
    }

}
