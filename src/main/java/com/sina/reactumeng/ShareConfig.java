/*
 * Registers share credentials for three platforms in the global PlatformConfig, and opens a share
 * panel with fixed text, title, target URL and a bundled drawable. Every outcome of that panel
 * goes to the listener the caller supplies.
 */
package com.sina.reactumeng;

import android.app.Activity;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareConfig {

    public static void configShareParam() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET"); //微信
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"); //QQ
    }

    public static void testShare(Activity ac,UMShareListener sl) {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                };

        UMImage umImage = new UMImage(ac, R.drawable.sina_web_default);
        // open() shows a chooser that offers only the five entries in displaylist; the chosen
        // platform receives all the content set above.
        new ShareAction(ac).setDisplayList(displaylist)
            .withText("呵呵")
            .withTitle("title")
            .withTargetUrl("http://www.baidu.com")
            .withMedia(umImage)
            .setListenerList(sl)
            .open();
    }

}
