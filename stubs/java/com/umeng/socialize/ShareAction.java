// Plain stand-in for Umeng share's ShareAction, not the library itself: only what this project
// calls. No platform client (WeChat, Weibo, QQ) is installed here, so share() reports onError to
// its callback, and open() shows no share board and reports onCancel to its listeners.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener callback;
    private UMShareListener[] listeners;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    /** Shares to the set platform; its client is not installed, so the callback hears onError. */
    public void share() {
        if (callback != null) {
            callback.onError(platform, new IllegalStateException(
                    "no " + platform + " client installed (share stand-in): \"" + title + "\" not shared"));
        }
    }

    /** Would show the share board; none is shown here, so every listener hears onCancel. */
    public void open() {
        if (listeners != null) {
            for (UMShareListener listener : listeners) {
                if (listener != null) {
                    listener.onCancel(null);
                }
            }
        }
    }
}
