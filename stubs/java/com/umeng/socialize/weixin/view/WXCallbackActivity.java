// Stand-in for Umeng social's com.umeng.socialize.weixin.view.WXCallbackActivity: the screen WeChat
// opens after a share or sign-in. No WeChat talks to the stand-in, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
