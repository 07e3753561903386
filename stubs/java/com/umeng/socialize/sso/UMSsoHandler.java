// Stand-in for Umeng social's com.umeng.socialize.sso.UMSsoHandler: single sign-on with a platform app.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    /** Takes the result of a platform's sign-on screen; the stand-in opens none. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
