/*
 * On startup, records the app's version name and a device id in static fields, then sets up the
 * local statistics logger and sends a retention report. The order matters: StatisticConfig.getFrom
 * reads mAppVersion, HttpClientDAU.getUrl reads the device id, and getCHWM reaches the app through
 * getContext. All three are therefore set before initStatistic runs.
 */
package com.sina.sinaastro;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.galvevio.locallog.manager.LogManager;
import cn.com.galvevio.locallog.manager.LogParams;
import cn.com.galvevio.locallog.manager.LogUtils;

import com.sina.sinaastro.config.HttpClientDAU;
import com.sina.sinaastro.config.StatisticConfig;

public class AstroApplication extends Application {
    private static final String TAG = AstroApplication.class.getSimpleName();
    private static AstroApplication mContext;

    public static String mAppVersion;

    private static String mDeviceId;     // 设备ID  用于留存统计

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because StatisticConfig.getCHWM, called during initStatistic, reads the APK
        // path through getContext.
        mContext = this;

        // 获取VERSION_NAME
        mAppVersion = getVersionName(this);

        // 设备ID
        LogUtils logUtils = LogUtils.getInstance(this);
        mDeviceId = logUtils.getDeviceId();

        initStatistic();
    }

    public static String getVersionName(Context context) {
        // Falls back to "0" if the package lookup fails; a PackageInfo with no versionName still
        // yields null.
        String versionName = "0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static AstroApplication getContext() {
        return mContext;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static String getStatisticsDeviceId() {
        return mDeviceId;
    }

    private void initStatistic() {
        LogParams params = new LogParams(this);
        // Names the local database that holds the queued statistic events.
        params.setDbName("sinaastroSta.db");
        params.setFrom(StatisticConfig.getFrom());
        params.setWm(StatisticConfig.WM);
        params.setChwm(StatisticConfig.getCHWM());
        //设置是否随着onLaunchApp方法每次启动上传本地日志
        params.setUploadLogDataAuto(true);
        LogManager.createInstance(params);
        LogManager.onLaunchApp();
        //留存统计
        HttpClientDAU.HttpDAU();
    }
}
