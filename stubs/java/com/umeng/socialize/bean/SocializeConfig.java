// Stand-in for Umeng social's com.umeng.socialize.bean.SocializeConfig: the one share/SSO config.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    /** The stand-in starts no SSO screen, so no activity result belongs to a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void setSinaCallbackUrl(String url) {
    }
}
