/*
 * A share callback activity that adds nothing to its base class.
 */
package com.sina.reactumeng.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
