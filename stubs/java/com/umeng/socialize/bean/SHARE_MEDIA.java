// Plain stand-in for Umeng share's SHARE_MEDIA, not the library itself: only the platforms this
// project names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
