/*
 * Static facade for the SDK that forwards each call to a singleton. Configuration, uploads, device
 * id and custom loggers go to SNLogManagerCore, and session tracking goes to SNSessionMonitor.
 * Shutdown stops the monitor and then the instant and non-instant cache managers. Session timing
 * depends on the app reporting foreground and background changes and on activity resume and pause
 * calls arriving in pairs.
 */
package com.sina.simasdk;

import android.app.Activity;
import android.content.Context;

import com.sina.simasdk.cache.manager.InstantCacheManager;
import com.sina.simasdk.cache.manager.NonInstantCacheManager;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.core.session.SNSessionMonitor;
import com.sina.simasdk.sima.SIMALogger;

/**
 * @description SNLogManager api，提供设置参数的api
 */
public class SNLogManager {
    /**
     * 第一个参数context，第二个参数是配置项
     * 推荐配置项
     * SNLogManager.initWithParams(getApplicationContext(),
     * new SIMAConfig()
     * .setDebug(true)
     * .setAsync(true)
     * .setHttps(true)
     * .setAppKey("YOUR_APP_KEY")
     * .setChwm("datasdk_global")
     * .setPk("appd")
     * .setFrom("weibomobilegn")
     * .setMaxCount(1500)
     * .setMaxdata(180 * 1024)
     * .setRealtimeevent(true));
     *
     * @param context 一定是static变量的Application的对象
     * @param config
     */
    public static boolean initWithParams(Context context, SIMAConfig config) {
        // Returns whatever the core reports for this setup; the context and config go to the core
        // unchanged.
        return SNLogManagerCore.getInstance().initWithParams(context, config);
    }

    public static void updateConfig(SIMAConfig config) {
        // SIMAConfig.update() routes here, so a changed config object reaches the core the same
        // way through either entry.
        SNLogManagerCore.getInstance().updateConfig(config);
    }

    /**
     * 更新用户ip地址
     *
     * @param userIp
     */
    public static void updateUserIP(String userIp) {
        // Like the other update methods, this only forwards the value; it does no checking.
        SNLogManagerCore.getInstance().updateUserIP(userIp);
    }

    /**
     * 更新服务器的时间
     *
     * @param serverTime
     */
    public static void updateSeverTime(long serverTime) {
        SNLogManagerCore.getInstance().updateSeverTime(serverTime);
    }

    /**
     * 更新是否实时发送
     *
     * @param realtimeevent
     */
    public static void updateRealtimeevent(boolean realtimeevent) {
        SNLogManagerCore.getInstance().updateRealtimeevent(realtimeevent);
    }

    /**
     * 更新发送数据的最大size
     *
     * @param maxdata
     */
    public static void updateMaxdata(long maxdata) {
        SNLogManagerCore.getInstance().updateMaxdata(maxdata);
    }

    /**
     * @param isHttps
     * @description 是否使用https协议发送
     */
    public static void updateLogServerIsHttps(boolean isHttps) {
        // The core singleton is fetched before the static setter runs, but the returned instance
        // is not used because updateLogServerIsHttps is static. The dev-server and session step
        // setters below use the same two-call pattern.
        SNLogManagerCore.getInstance();
        SNLogManagerCore.updateLogServerIsHttps(isHttps);
    }


    /**
     * 本地调试时替换测试服务器使用
     *
     * @param server
     * @param port
     */
    public static void updateDevLogServer(String server, int port) {
        SNLogManagerCore.getInstance();
        SNLogManagerCore.updateDevLogServer(server, port);
    }

    /**
     * 更新session 事件数量
     *
     * @param stepNum
     */
    public static void updateStepNum(int stepNum) {
        SNLogManagerCore.getInstance();
        SNLogManagerCore.updateStepNum(stepNum);
    }

    /**
     * 更新session 时间
     *
     * @param stepTimeLong
     */
    public static void updateStepTimeLong(int stepTimeLong) {
        SNLogManagerCore.getInstance();
        SNLogManagerCore.updateStepTimeLong(stepTimeLong);
    }

    /**
     * 更新是否是异步发送
     *
     * @param isAsync
     */
    public static void updateAsync(boolean isAsync) {
        SNLogManagerCore.getInstance().updateAsync(isAsync);
    }

    /**
     * 强制设置用户的deviceid。没有特殊用法时，请勿调用
     *
     * @param context
     */
    public static void generateDid(Context context) {
        SNLogManagerCore.getInstance().generateDid(context);
    }

    /**
     * 发送app list事件
     */
    public static void sendAppListEvent() {
        SNLogManagerCore.getInstance().sendAppListEvent();
    }

    /**
     * 提供一个地方用于APP切换到前台的事件，用于计算session
     */
    public static void onApplicationEnterForeground() {
        // This and onApplicationEnterBackground feed SNSessionMonitor, which uses the foreground
        // and background changes to work out session boundaries.
        SNSessionMonitor.getInstance().appEnterForeground();
    }

    /**
     * 提供一个地方用于APP切换到后台的事件，用于计算session
     */
    public static void onApplicationEnterBackground() {
        SNSessionMonitor.getInstance().appEnterBackground();
    }


    /**
     * 正常一个activity需要调用onResume会调用，用于session计算使用
     *
     * @param activity
     */
    public static void onActivityResumed(Activity activity) {
        // Must be paired with onActivityPaused for the same activity; the monitor receives the
        // Activity object itself.
        SNSessionMonitor.getInstance().onResume(activity);
    }

    /**
     * 正常一个activity需要调用onPause(),跟onResumed对应
     *
     * @param activity
     */
    public static void onActivityPaused(Activity activity) {
        SNSessionMonitor.getInstance().onPause(activity);
    }

    /**
     * 调用Activity的onStop()，可不用
     *
     * @param activity
     */
    public static void onActivityStopped(Activity activity) {
    }

    /***
     * 添加自定义的回调，logger 由外部实现
     * @param logger
     * @return
     */
    public static boolean addLogger(ISNLogger logger) {
        // The boolean comes straight from the core, so what counts as a rejected logger is decided
        // there.
        return SNLogManagerCore.getInstance().addLogger(logger);
    }

    /**
     * 停止session监控和缓存管理
     */
    public static void stop() {
        // Stops the session monitor first, then the instant cache manager, then the non-instant
        // one.
        SNSessionMonitor.getInstance().stop();
        InstantCacheManager.stop();
        NonInstantCacheManager.stop();
    }

    /**
     * 设置uid
     *
     * @param uid
     */
    @Deprecated
    public static void setUid(String uid) {
        // SIMAConfig also carries a uid field that can be set and pushed through updateConfig.
        SNLogManagerCore.getInstance().setUid(uid);
    }

    public static String getSIMALoggerName() {
        // Reads the name from the SIMALogger singleton, not from the core.
        return SIMALogger.getInstance().getName();
    }

}
