package com.obrinor.nj.tsm.sdk.util;

import android.util.Log;

/**
 * SDK 日志工具类，输出到 android.util.Log。
 */
public class LogUtil {

    private static final String TAG = "NJTsmSdk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
