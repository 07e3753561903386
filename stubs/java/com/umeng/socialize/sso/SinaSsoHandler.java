// Stand-in for Umeng social's com.umeng.socialize.sso.SinaSsoHandler: Sina Weibo sign-on.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
