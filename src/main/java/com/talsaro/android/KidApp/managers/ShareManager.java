/*
 * Builds share payloads for WeChat friends, WeChat Moments, QQ friends, QQ Zone and Sina Weibo and
 * posts them through one shared Umeng social service. Most platforms have two static variants: a
 * music share that wraps the music URL in a UMusic with a thumbnail and a target link built from
 * sid and aid, and a simpler titled-link share. Every variant first sets its content on the shared
 * controller and then calls setShareListener, which posts at once. The post therefore sends
 * whatever media was set last, so setShareMedia must come before setShareListener. showShareBoard
 * is the one instance method, and it hands the share arguments to a dialog fragment in a Bundle.
 */
package com.talsaro.android.KidApp.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.views.dialog.ShareBoardDialogFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareManager {

    /**
     * One service shared by every share method. Each call overwrites its current share media, so
     * concurrent shares would replace each other's content before posting.
     */
    private final static UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    private static ShareManager shareManager = null;


    /**
     * Creates the instance lazily on the first call, and later calls return that same object.
     */
    public static ShareManager getInstance() {
        if (shareManager == null) {
            shareManager = new ShareManager();
            return shareManager;
        } else {
            return shareManager;
        }
    }

    private ShareManager() {

    }


    /**
     * Music share to WeChat friends. With sid "12" and aid "3", the target link ends in
     * songs/12?aid=3. With aid null, it ends in stories/12.
     */
    public static void shareToWechatFriend(Context context, String title, String content, String imageurl, String musicurl, String sid, String aid) {
        // 微信平台配置
        WeiXinShareContent weixinContent = new WeiXinShareContent();

        /** UMENG Music Share **/
        UMusic uMusic = new UMusic(musicurl);

        // A given remote thumbnail URL is used as is. Otherwise the bundled share_cover image is
        // decoded and wrapped as the thumbnail.
        if (imageurl != null) {
            uMusic.setThumb(imageurl);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.share_cover);

            UMImage image = new UMImage(context, bmp);
            uMusic.setThumb(image);
        }

        uMusic.setTitle(title);
        weixinContent.setShareContent(content);

        // aid alone picks the link form. sid is concatenated as given, so a null sid becomes the
        // text "null" in the path.
        if (aid != null) {
            weixinContent.setTargetUrl("https://app.example/songs/" + sid + "?aid=" + aid);
        } else {
            weixinContent.setTargetUrl("https://app.example/stories/" + sid);
        }
        // The music must be attached to the platform content before that content goes to the
        // controller, because the following post sends the controller's current media.
        weixinContent.setShareMedia(uMusic);
        mController.setShareMedia(weixinContent);
        setShareListener(context, mController, SHARE_MEDIA.WEIXIN);
    }


    /**
     * Link share to WeChat friends. It uses the bundled app_share_icon instead of a thumbnail URL.
     */
    public static void shareToWechatFriend(Context context, String title, String content, String url) {
        // 微信平台配置
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        UMImage image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_share_icon));

        weixinContent.setShareContent(content);
        weixinContent.setTargetUrl(url);
        weixinContent.setTitle(title);
        weixinContent.setShareImage(image);

        mController.setShareMedia(weixinContent);

        setShareListener(context, mController, SHARE_MEDIA.WEIXIN);
    }


    /**
     * Same steps as the WeChat friend music share, but builds Moments content and posts to
     * WEIXIN_CIRCLE.
     */
    public static void shareToWechatCircle(Context context, String title, String content, String imageurl, String musicurl, String sid, String aid) {

        CircleShareContent circleMedia = new CircleShareContent();
        UMusic uMusic = new UMusic(musicurl);

        if (imageurl != null) {
            uMusic.setThumb(imageurl);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.share_cover);

            UMImage image = new UMImage(context, bmp);
            uMusic.setThumb(image);
        }
        uMusic.setTitle(title);

        circleMedia.setShareContent(content);
        if (aid != null) {
            circleMedia.setTargetUrl("https://app.example/songs/" + sid + "?aid=" + aid);
        } else {
            circleMedia.setTargetUrl("https://app.example/stories/" + sid);
        }
        circleMedia.setShareMedia(uMusic);
        mController.setShareMedia(circleMedia);
        setShareListener(context, mController, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * The Moments link share takes no body text, only the title, the link and the app icon.
     */
    public static void shareToWechatCircle(Context context, String title, String url) {
        CircleShareContent circleMedia = new CircleShareContent();
        UMImage image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_share_icon));
        circleMedia.setTargetUrl(url);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(image);
        mController.setShareMedia(circleMedia);
        setShareListener(context, mController, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * QQ Zone music share, following the same thumbnail and link rules as the WeChat variants.
     */
    public static void shareToQQZone(Context context, String title, String content, String imageurl, String musicurl, String sid, String aid) {
        QZoneShareContent qzone = new QZoneShareContent();


        UMusic uMusic = new UMusic(musicurl);
        if (imageurl != null) {
            uMusic.setThumb(imageurl);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.share_cover);

            UMImage image = new UMImage(context, bmp);
            uMusic.setThumb(image);
        }

        uMusic.setTitle(title);
        qzone.setShareContent(content);
        if (aid != null) {
            qzone.setTargetUrl("https://app.example/songs/" + sid + "?aid=" + aid);
        } else {
            qzone.setTargetUrl("https://app.example/stories/" + sid);
        }
        qzone.setShareMedia(uMusic);
        mController.setShareMedia(qzone);
        setShareListener(context, mController, SHARE_MEDIA.QZONE);
    }

    /**
     * Sets only the target URL and the title on the QQ Zone content before posting.
     */
    public static void shareToQQZone(Context context, String title, String url) {
        QZoneShareContent qzone = new QZoneShareContent();
        UMImage image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_share_icon));
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        mController.setShareMedia(qzone);
        setShareListener(context, mController, SHARE_MEDIA.QZONE);
    }


    /**
     * QQ friend music share, with the same thumbnail fallback and the same songs/stories link
     * rule.
     */
    public static void shareToQQFriend(Context context, String title, String content, String imageurl, String musicurl, String sid, String aid) {
        QQShareContent qqShareContent = new QQShareContent();
        UMusic uMusic = new UMusic(musicurl);

        if (imageurl != null) {
            uMusic.setThumb(imageurl);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.share_cover);

            UMImage image = new UMImage(context, bmp);
            uMusic.setThumb(image);
        }
        uMusic.setTitle(title);
        qqShareContent.setShareContent(content);

        if (aid != null) {
            qqShareContent.setTargetUrl("https://app.example/songs/" + sid + "?aid=" + aid);
        } else {
            qqShareContent.setTargetUrl("https://app.example/stories/" + sid);
        }

        qqShareContent.setShareMedia(uMusic);
        mController.setShareMedia(qqShareContent);
        setShareListener(context, mController, SHARE_MEDIA.QQ);
    }

    /**
     * QQ friend link share, carrying body text, the title, the link and the app icon.
     */
    public static void shareToQQFriend(Context context, String title, String content, String url) {

        QQShareContent qqShareContent = new QQShareContent();
        UMImage image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_share_icon));

        qqShareContent.setShareContent(content);
        qqShareContent.setTargetUrl(url);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(image);

        mController.setShareMedia(qqShareContent);
        setShareListener(context, mController, SHARE_MEDIA.QQ);
    }

    /**
     * Posts the controller's current media to the given platform. A null controller argument is
     * replaced by the service from the same factory key, so the post still goes through the shared
     * instance.
     */
    private static void setShareListener(final Context context, UMSocialService mController, SHARE_MEDIA platform) {
        if (mController == null) {
            mController = UMServiceFactory
                    .getUMSocialService("com.umeng.share");
        }
        // Only Sina shares set a Sina SSO handler and a callback URL on the controller config
        // before posting.
        if (platform == SHARE_MEDIA.SINA) {
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
            mController
                    .getConfig()
                    .setSinaCallbackUrl("http://app.example");
        }

        // An exception thrown by postShare is caught and dropped, so the caller gets no signal
        // that the post failed.
        try {
            mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,
                                       SocializeEntity entity) {
                    // Only result code 200 counts as success and shows the toast, whose text reads
                    // "share succeeded". Other codes end silently.
                    if (eCode == 200) {
                        ToastComponent_.getInstance_(context).show("分享成功");
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Sina link share with the app icon. Its parameter order (context, title, url) matches the
     * Moments link variant.
     */
    public static void ShareToSina(Context mContext, String title, String url) {

        SinaShareContent sinaContent = new SinaShareContent();
        UMImage image = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.app_share_icon));

        sinaContent.setTargetUrl(url);

        sinaContent.setTitle(title);
        sinaContent.setShareImage(image);
        mController.setShareMedia(sinaContent);

        setShareListener(mContext, mController, SHARE_MEDIA.SINA);
    }

    /**
     * Sina music share. It builds the thumbnail and the songs/stories link the same way as the
     * other music variants.
     */
    public static void ShareToSina(Context mContext, String title, String content, String imageurl, String musicurl, String sid, String aid) {
        SinaShareContent sinaContent = new SinaShareContent();
        UMusic uMusic = new UMusic(musicurl);

        if (imageurl != null) {
            uMusic.setThumb(imageurl);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_cover);
            UMImage image = new UMImage(mContext, bmp);
            uMusic.setThumb(image);
        }

        uMusic.setTitle(title);
        sinaContent.setShareContent(content);
        if (aid != null) {
            sinaContent.setTargetUrl("https://app.example/songs/" + sid + "?aid=" + aid);
        } else {
            sinaContent.setTargetUrl("https://app.example/stories/" + sid);
        }
        sinaContent.setShareMedia(uMusic);
        mController.setShareMedia(sinaContent);
        setShareListener(mContext, mController, SHARE_MEDIA.SINA);
    }


    /**
     * Passes the arguments to ShareBoardDialogFragment under the keys title, imageurl, musicurl,
     * sid, aid and type, then shows it with no tag. Any exception while building or showing the
     * dialog is swallowed, so the board simply does not appear.
     */
    public void showShareBoard(Activity activity, String title, String content, String imageurl, String musicurl, String sid, String aid, int type) {
        try {
            ShareBoardDialogFragment shareBoard = new ShareBoardDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("imageurl", imageurl);
            bundle.putString("musicurl", musicurl);
            bundle.putString("sid", sid);
            bundle.putString("aid", aid);
            bundle.putInt("type", type);
            shareBoard.setArguments(bundle);
            shareBoard.show(activity.getFragmentManager(), null);
        } catch (Exception e) {

        }
    }
}
