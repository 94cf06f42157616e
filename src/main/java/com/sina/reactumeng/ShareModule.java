/*
 * A React Native module named UmengShare that sets up share platforms and starts shares from JS.
 * The module is its own UMShareListener, so each outcome reaches JS as a device event named
 * ShareSucc, ShareFail or ShareCancel rather than through a callback. getConstants exports those
 * event names together with the platform identifiers. JS passes one of those identifiers back, and
 * getShareMediaByPlatform maps it to a SHARE_MEDIA value. Each ShareAction is built and started
 * inside runOnUiThread.
 */
package com.sina.reactumeng;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class ShareModule extends ReactContextBaseJavaModule implements UMShareListener {

    public ShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UmengShare";
    }

    /**
     * Each key maps to itself, so on the JS side UmengShare.SharePlatQQ is the string
     * "SharePlatQQ", which is the exact value getShareMediaByPlatform expects.
     */
    @Override
    public Map<String,Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(SHARE_SUCC,SHARE_SUCC);
        constants.put(SHARE_FAIL,SHARE_FAIL);
        constants.put(SHARE_CANCEL,SHARE_CANCEL);
        constants.put(SHARE_PLAT_WEIBO,SHARE_PLAT_WEIBO);
        constants.put(SHARE_PLAT_WEIXIN,SHARE_PLAT_WEIXIN);
        constants.put(SHARE_PLAT_WEIXIN_CIRCLE,SHARE_PLAT_WEIXIN_CIRCLE);
        constants.put(SHARE_PLAT_QQ,SHARE_PLAT_QQ);
        constants.put(SHARE_PLAT_QZONE,SHARE_PLAT_QZONE);
        return constants;
    }

    @ReactMethod
    public void setAppKey(String appKey){
        // This assigns a static field, so the key applies to every share made afterwards in the
        // process.
        SocializeConstants.APPKEY = appKey;
    }

    /**
     * Credentials go into the global PlatformConfig and apply to every share made after this call.
     */
    @ReactMethod
    public void setWXAppId(String appId,String appSecret,String url){
        PlatformConfig.setWeixin(appId, appSecret); //微信
    }

    @ReactMethod
    public void setQQWithAppId(String appId,String appKey,String url, Boolean isNeedShareWebUrl){
        PlatformConfig.setQQZone(appId, appKey); //QQ
    }

    @ReactMethod
    public void setSinaWeiboWithAppId(String appKey,String appSecret,String url){
        PlatformConfig.setSinaWeibo(appKey, appSecret);
    }

    // 分享
    @ReactMethod
    public void shareWithContent(final String content,final String title,final String url,String image){

        // The panel opened below offers only these five platforms.
        final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                };

        // The image is built on the calling thread from the JS string, and only the ShareAction
        // itself is created on the UI thread.
        final UMImage umImage = new UMImage(getCurrentActivity(),image);
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up again when the runnable executes, so the panel
                // attaches to whichever activity is current at that moment.
                new ShareAction(getCurrentActivity()).setDisplayList(displaylist)
                    .withText(content)
                    .withTitle(title)
                    .withTargetUrl(url)
                    .withMedia(umImage)
                    .setListenerList(ShareModule.this)
                    .open();
            }
        });

    }

    // 分享到指定平台
    @ReactMethod
    public void shareWithContentToPlatform(final String content,final String title,final String url,String image,String type){
        
        final UMImage umImage = new UMImage(getCurrentActivity(),image);
        // For a type string that is not a known identifier, fmedia is null and the method returns
        // without sharing or emitting any event.
        final SHARE_MEDIA fmedia = getShareMediaByPlatform(type);
        if(fmedia != null) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // share() sends straight to fmedia without showing a chooser, and the result
                    // comes back to this module's listener methods.
                    new ShareAction(getCurrentActivity()).setPlatform(fmedia)
                        .withText(content)
                        .withTitle(title)
                        .withTargetUrl(url)
                        .withMedia(umImage)
                        .setCallback(ShareModule.this)
                        .share();
                }
            });
        }
    }

    //分享图片到指定平台
    @ReactMethod
    public void shareWithImageToPlatform(String type,String image){
        final UMImage umImage = new UMImage(getCurrentActivity(),image);
        final SHARE_MEDIA media = getShareMediaByPlatform(type);
        // This works like shareWithContentToPlatform, but it shares only the image, with no text,
        // title or URL.
        if(media != null) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ShareAction(getCurrentActivity()).setPlatform(media)
                            .withMedia(umImage)
                            .setCallback(ShareModule.this)
                            .share();
                }
            });
        }
    }

    //分享回调
    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Only the event name is sent; the platform is not passed to JS, so listeners cannot tell
        // which platform succeeded.
        sendEvent(getReactApplicationContext(), SHARE_SUCC, null);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // The throwable is not forwarded, so JS receives only ShareFail with null params.
        sendEvent(getReactApplicationContext(), SHARE_FAIL, null);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        sendEvent(getReactApplicationContext(), SHARE_CANCEL, null);
    }

    //rn 事件回调
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        // Events go through RCTDeviceEventEmitter, and JS subscribes using the names exported by
        // getConstants.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    private SHARE_MEDIA getShareMediaByPlatform(String platform){
        SHARE_MEDIA media = null;
        // A switch on a null String throws NullPointerException, so a null platform fails here
        // instead of returning null.
        switch(platform){
            case SHARE_PLAT_WEIBO:
                media = SHARE_MEDIA.SINA;
                break;
            case SHARE_PLAT_WEIXIN:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case SHARE_PLAT_WEIXIN_CIRCLE:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case SHARE_PLAT_QQ:
                media = SHARE_MEDIA.QQ;
                break;
            case SHARE_PLAT_QZONE:
                media = SHARE_MEDIA.QZONE;
                break;
        }
        return media;
    }


    /**
     * These are the names of the events emitted to JS, one for each listener outcome.
     */
    private static final String SHARE_SUCC = "ShareSucc";
    private static final String SHARE_FAIL = "ShareFail";
    private static final String SHARE_CANCEL = "ShareCancel";

    /**
     * These are the identifiers JS passes as type; each maps one to one to a SHARE_MEDIA value.
     */
    private static final String SHARE_PLAT_WEIBO = "SharePlatWeibo";
    private static final String SHARE_PLAT_WEIXIN = "SharePlatWeixin";
    private static final String SHARE_PLAT_WEIXIN_CIRCLE = "SharePlatWeixinCircle";
    private static final String SHARE_PLAT_QQ = "SharePlatQQ";
    private static final String SHARE_PLAT_QZONE = "SharePlatQZone";
}
