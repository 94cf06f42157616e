/*
 * Exposes the app's own manifest meta-data to JavaScript through the React Native bridge.
 * getNativeConf reads this package's ApplicationInfo with meta-data and settles the caller's
 * promise: it rejects with a code and message when the package info cannot be read or the key is
 * absent, and otherwise resolves with the value as a string.
 */
package com.sina.nativeconf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NativeConfModule extends ReactContextBaseJavaModule  {
    private ReactApplicationContext mReactContext;
    /**
     * Each code goes to promise.reject with the message constant after it, so JavaScript callers
     * can tell the two failures apart.
     */
    private static final String NATIVECONF_ERROR_APPINFO_CODE = "01001";
    private static final String NATIVECONF_ERROR_APPINFO_MSG = "获取Appinfo失败";
    private static final String NATIVECONF_ERROR_NOEXSIT_CODE = "01002";
    private static final String NATIVECONF_ERROR_NOEXSIT_MSG = "不存在该变量";

    /**
     * @param reactContext RN-Context
     */
    public NativeConfModule (ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name in NativeModules.
        return "NativeConf";
    }

    @ReactMethod
    public void getNativeConf (String key, final Promise promise) {
        ApplicationInfo appInfo = null;

        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
            appInfo = this.mReactContext.getPackageManager().getApplicationInfo(this.mReactContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            promise.reject(NATIVECONF_ERROR_APPINFO_CODE, NATIVECONF_ERROR_APPINFO_MSG);
            return;
        }

        // metaData is null when the manifest declares no meta-data entries
        if (appInfo.metaData == null || !appInfo.metaData.containsKey(key)) {
            promise.reject(NATIVECONF_ERROR_NOEXSIT_CODE, NATIVECONF_ERROR_NOEXSIT_MSG);
        } else {
            // toString turns any meta-data type into text, so an integer 5 declared in the
            // manifest resolves as "5".
            String value = appInfo.metaData.get(key).toString();
            promise.resolve(value);
        }
    }
}
