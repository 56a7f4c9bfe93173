/*
 * Stand-in for the hosting uni-app (DCloud) runtime's FeatureMessageDispatcher, which passes
 * WeChat requests and responses to the host's features. Here there is no host: the message is
 * only logged, under this class's name.
 */
package io.dcloud.common.DHInterface;

import android.util.Log;

public class FeatureMessageDispatcher {

    public static void dispatchMessage(Object message) {
        Log.i("FeatureMessageDispatcher", "dispatch " + message.getClass().getName());
    }
}
