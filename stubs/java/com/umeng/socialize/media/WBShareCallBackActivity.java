// Plain stand-in for Umeng share's WBShareCallBackActivity, not the library itself: an empty
// activity, as no Weibo client is installed to call back.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
