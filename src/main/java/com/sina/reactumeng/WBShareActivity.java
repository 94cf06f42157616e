/*
 * A Weibo share callback activity that adds nothing to its base class.
 */
package com.sina.reactumeng;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
