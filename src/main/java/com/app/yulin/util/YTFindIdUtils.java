/*
 * Looks up resource ids at runtime from a resource name and a fixed resource type, using
 * Resources.getIdentifier against the package name returned by getPackageName. The finders differ
 * only in the type string they pass. Each returns 0 when no resource of that name and type exists,
 * so callers should check for 0 before using the id.
 */
package com.app.yulin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * get id by name utils
 * 
 *
 */
public class YTFindIdUtils {
    
    /**
     * find layout by layout name.
     *
     * @param context
     *            Context
     * @param name
     *            String
     * @return the resource id, or 0 if not found
     */
    public static int findLayoutByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", getPackageName(context));
    }

    /**
     * find widget id by id name.
     *
     * @param context
     *            Context
     * @param name
     *            String
     * @return the resource id, or 0 if not found
     */
    public static int findWidgetById(Context context, String name) {
        // The type is "id", so the name must be a view id, not the name of a layout or drawable.
        return context.getResources().getIdentifier(name, "id", getPackageName(context));
    }

    public static int findDrawableById(Context context, String name) {
        // With a name such as "icon_main_card", this returns the same int as the generated
        // R.drawable constant, provided the drawable belongs to the package this lookup uses.
        return context.getResources().getIdentifier(name, "drawable", getPackageName(context));
    }

    public static int findAnimById(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", getPackageName(context));
    }

    public static int findDimenById(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", getPackageName(context));
    }

    public static int findColorById(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", getPackageName(context));
    }

    public static int findStyleById(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", getPackageName(context));
    }

    public static int findStringById(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", getPackageName(context));
    }

    public static int findPluralsById(Context context, String name) {
        return context.getResources().getIdentifier(name, "plurals", getPackageName(context));
    }

    /**
     * Asks PackageManager for the context's own package and returns the packageName from its
     * PackageInfo. If that lookup throws NameNotFoundException, it falls back to an empty string,
     * and every finder above passes that string to getIdentifier.
     */
    public static String getPackageName(Context context) {
        String packagename = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

}
