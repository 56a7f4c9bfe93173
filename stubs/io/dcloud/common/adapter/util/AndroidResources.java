/*
 * Stand-in for the hosting uni-app (DCloud) runtime's AndroidResources: getMetaValue reads the
 * application's manifest meta-data, as the host does.
 */
package io.dcloud.common.adapter.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AndroidResources {

    /**
     * @return the meta-data value as a String, or null when the manifest has none
     */
    public static String getMetaValue(String key) {
        Application app = ActivityThread.currentApplication();
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
