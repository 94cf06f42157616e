/*
 * Keeps one application context in a static field for the SDK's utilities; the singleton instance
 * only serves setContext, while every reader is static and sees the same field.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Holds the application context that the SDK's utilities read, set once by SNLogGlobalPrams.setup.
 */
public class SNPackageUtils {
    private static SNPackageUtils packageInstance = new SNPackageUtils();
    private static Context mContext = null;

    private SNPackageUtils() {
    }

    public static SNPackageUtils getInstance() {
        return packageInstance;
    }

    public void setContext(Context context) {
        // Storing the application context keeps a passed Activity from being held for the whole
        // process; null clears the field, after which getPackageName returns null.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getPackageName() {
        return mContext == null ? null : mContext.getPackageName();
    }

    /**
     * Throws NameNotFoundException, or NullPointerException before setContext.
     */
    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
    }
}
