/*
 * Stand-in for the hosting uni-app (DCloud) runtime's WeChat login callback screen. The host
 * handles the WeChat answer there; with no host, this plain screen just closes.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
