/*
 * Checks that the main screen's WebView loads its page with a JavaScript interface named js, and
 * that calling its jumpActivity with 1 starts the recharge menu.
 */
package com.app.yulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** J1: the WebView carries the "js" bridge, and the page's jumpActivity opens the recharge menu. */
    @Test
    public void pageJumpOpensRechargeMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.myView);
        assertEquals("https://webapp.example/androidjs/", shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("js");
        assertNotNull(bridge);

        // Called through reflection because the bridge is only known as Object here.
        bridge.getClass().getMethod("jumpActivity", int.class).invoke(bridge, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainRechargeActivity.class.getName(), next.getComponent().getClassName());
    }
}
