/*
 * Wraps runtime permission checks and requests, sending each request to the Activity or Fragment
 * API according to the caller's type.
 */
package com.app.yulin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * 权限相关操作类
 *
 */

public class PermissionUtils {

    /**
     * Returns true only when the check result equals PERMISSION_GRANTED; any other result gives
     * false.
     */
    static public boolean checkPermissionIsGranted(Context context,String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives later through the passed object's onRequestPermissionsResult, matched by
     * requestcode.
     */
    static public void requestPermissions(Object object, String[] permissions, int requestcode) {
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, permissions, requestcode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permissions, requestcode);
        } else {
            // Any other object, including null, fails here.
            throw new ClassCastException("context类型错误，必须为Activity或者Fragment或其子类");
        }
    }

}
