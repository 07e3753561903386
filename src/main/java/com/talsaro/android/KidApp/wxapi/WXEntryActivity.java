package com.talsaro.android.KidApp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 处理微信回调返回
 */
public class WXEntryActivity extends WXCallbackActivity {
}
