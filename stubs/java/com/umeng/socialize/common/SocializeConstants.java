// Plain stand-in for Umeng share's SocializeConstants, not the library itself: only what this
// project sets.
package com.umeng.socialize.common;

public class SocializeConstants {
    /** The app key that shares are made under. */
    public static String APPKEY;
}
