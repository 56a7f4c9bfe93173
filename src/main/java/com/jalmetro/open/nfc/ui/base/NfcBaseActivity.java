/*
 * Base class for the traffic card pages. onCreate fixes the setup order: subclasses supply the
 * layout and title first, bind their views in initView, and only then run initData. It also routes
 * the action bar's up arrow to onBackClick, and offers a toast helper and a click listener that
 * forwards to onViewClick.
 */
package com.jalmetro.open.nfc.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 交通卡页面的基类：标题栏（标题与返回），依次调用 getLayoutId、getTitleText、initView、initData。
 */
public abstract class NfcBaseActivity extends AppCompatActivity {

    public Context context;
    public String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before initView, so listeners created there can build Intents from it.
        context = this;
        tag = getClass().getSimpleName();
        setContentView(getLayoutId());
        setTitle(getTitleText());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; returning true consumes it and
        // skips the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public abstract int getLayoutId();

    public abstract String getTitleText();

    public abstract void initView();

    public abstract void initData();

    public abstract void onBackClick();

    /**
     * 页面内的点击监听，子类实现 onViewClick
     */
    public abstract class BaseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }

        public abstract void onViewClick(View v);
    }
}
