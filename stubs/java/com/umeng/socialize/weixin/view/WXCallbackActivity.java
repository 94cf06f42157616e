// Plain stand-in for Umeng share's WXCallbackActivity, not the library itself: an empty activity,
// as no WeChat client is installed to call back.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
