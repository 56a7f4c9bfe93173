package com.obrinor.nj.tsm.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppUtil {

    /**
     * 获取设备号：有权限时取 IMEI，否则取 ANDROID_ID；都取不到时返回 null
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (SecurityException e) {
            LogUtil.d("AppUtil", "no READ_PHONE_STATE: " + e.getMessage());
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
