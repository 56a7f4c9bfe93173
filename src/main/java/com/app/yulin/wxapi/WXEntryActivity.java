/*
 * WeChat callback activity whose behaviour all comes from AbsWXCallbackActivity.
 */
package com.app.yulin.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
