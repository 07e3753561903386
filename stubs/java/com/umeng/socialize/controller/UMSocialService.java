// Stand-in for Umeng social's com.umeng.socialize.controller.UMSocialService: instead of sharing,
// records what the app built (log tag "ShareStandIn" and lastShared) and reports success.
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;

public class UMSocialService {
    /** The last share, as logged; null before the first one. */
    public static volatile String lastShared;

    private ShareContent shareContent;

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(ShareContent content) {
        shareContent = content;
    }

    /** Records the current content for the platform, then tells the listener it was shared. */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        lastShared = "platform=" + platform + " " + shareContent;
        Log.i("ShareStandIn", lastShared);
        listener.onComplete(platform, 200, new SocializeEntity());
    }
}
