/*
 * Builds the request URLs for the app's story, album, account and recording features and hands
 * each one to a single shared SendUrl object. The first RequestManager constructed creates that
 * SendUrl in a static field, and every later instance reuses it. Each method picks an HTTP verb
 * (get, post, postLogin or delete), adds path segments or query values from its arguments, and
 * passes the caller's callback straight through. Methods that return Call give the caller the
 * handle that SendUrl returns, while the void methods drop it, so callers of those can only react
 * through the callback.
 */
package com.talsaro.android.KidApp.managers;

import android.net.Uri;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Call;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.SugrKidApp_;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.HashMap;

public class RequestManager {

    /**
     * Static, so every RequestManager instance sends through the same SendUrl; it stays null until
     * the first constructor call.
     */
    private static SendUrl sendUrl;

    /**
     * Creates the shared SendUrl only on first construction; later instances see it non-null and
     * keep the existing one.
     */
    public RequestManager() {
        if (sendUrl == null) {
            sendUrl = new SendUrl();
        }
    }

    /**
     * @return 榜单
     */
    public Call sPromoted(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/albums/promoted", httpCallBack);
    }

    /**
     * 家长推荐
     */
    public Call sMainParent(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/songs/hot?per_page=3", httpCallBack);
    }

    /**
     * 新书推荐
     */
    public Call sMainNew(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/songs/new?per_page=3", httpCallBack);
    }

    /**
     * @return 二级分类
     */
    public Call sSubCategories(final SendUrl.HttpCallBack httpCallBack) {
        // The three category ids are fixed in the query, so the sub-category list always covers
        // exactly those parent categories whatever the caller needs.
        return sendUrl.get("https://api.storyhub.example/api/v2/categories/sub?category_id=10008&category_id=10009&category_id=10010", httpCallBack);
    }


    /**
     * @return 服务器二级分类 第i个url地址
     */
    public Call sCategoriesId(int i, final SendUrl.HttpCallBack httpCallBack) {
        // The id i goes into the path, so for example i = 10008 requests
        // .../categories/10008/albumlist.
        return sendUrl.get("https://api.storyhub.example/api/v2/categories/" + i + "/albumlist", httpCallBack);
    }

    public Call sAlbumsId(int id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/albums/" + id, httpCallBack);
    }

    public Call sAlbumsIdPlaylist(int id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/albums/" + id + "/playlist", httpCallBack);
    }

    public Call sSongId(String id, final SendUrl.HttpCallBack httpCallBack) {
        LogUtil.e("alien-task:" + "https://api.storyhub.example/api/v2/songs/" + id);
        return sendUrl.get("https://api.storyhub.example/api/v2/songs/" + id, httpCallBack);
    }

    public Call sBanners(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/banners", httpCallBack);
    }

    /**
     * Login, signup, password reset and the social logins all go through postLogin with a
     * cookie-aware callback, unlike the plain post calls used elsewhere.
     */
    public Call sLogin(HashMap<String, String> params, final SendUrl.HttpCallBackWithCookie httpCallBack) {
        return sendUrl.postLogin(params, "https://api.storyhub.example/api/v2/login", httpCallBack);
    }

    public Call sSignup(HashMap<String, String> params, final SendUrl.HttpCallBackWithCookie httpCallBack) {
        return sendUrl.postLogin(params, "https://api.storyhub.example/api/v2/signup", httpCallBack);
    }

    /**
     * @return 搜索
     */
    public Call sSearch(String str, int page, int per_page, final SendUrl.HttpCallBack httpCallBack) {
        // The query is built by plain concatenation: str "bear", page 2, per_page 10 gives
        // ...search?q=bear&page=2&per_page=10. str is inserted as given, while
        // sGetRecordStorysByTag runs its tag through Uri.encode first.
        return sendUrl.get("https://api.storyhub.example/api/v2/search?q=" + str + "&page=" + page + "&per_page=" + per_page, httpCallBack);
    }

    public Call sPartners(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/partners?type=android", httpCallBack);
    }


    public Call sSongLike(String str, final SendUrl.HttpCallBack httpCallBack) {
        // Song like and unlike are bodiless POSTs where the song id in the path selects the
        // target; sStoryLike and sStoryUnLike call these same two endpoints.
        return sendUrl.post("https://api.storyhub.example/api/v2/songs/" + str + "/like", httpCallBack);
    }

    public Call sSongUnlike(String str, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/songs/" + str + "/unlike", httpCallBack);
    }

    public Call sAlbumLike(String id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/albums/" + id + "/like", httpCallBack);
    }

    public Call sAlbumUnlike(String id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/albums/" + id + "/unlike", httpCallBack);
    }

    public Call sGetSongsLike(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/favirotes?type=song", httpCallBack);
    }

    public Call sGetAlbumsLike(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/favirotes?type=album", httpCallBack);
    }


    /**
     * The batch variants post a caller-built HttpEntity to a collection endpoint instead of naming
     * one id in the path.
     */
    public Call sPostSongsLike(HttpEntity httpEntity, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/songs/like", httpEntity, httpCallBack);
    }

    public Call sPostAlbumsLike(HttpEntity httpEntity, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/albums/like", httpEntity, httpCallBack);
    }

    public Call sPostSongsUnlike(HttpEntity httpEntity, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/songs/unlike", httpEntity, httpCallBack);
    }

    public Call sPostAlbumUnlike(HttpEntity httpEntity, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/albums/unlike", httpEntity, httpCallBack);
    }

    /**
     * Builds a form map with only the fields that pass Utils.judgeString, so omitted values are
     * left out rather than sent. If all three fail, an empty map is still posted. The birth
     * argument is sent under the key "birthday".
     */
    public void sPostChildInfo(String name, String gender, String birth, final SendUrl.HttpCallBackWithCookie httpCallBackWithCookie) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (Utils.judgeString(name)) {
            map.put("name", name);
        }
        if (Utils.judgeString(gender)) {
            map.put("gender", gender);
        }
        if (Utils.judgeString(birth)) {
            map.put("birthday", birth);
        }
        LogUtil.d("alien-post:" + "https://api.storyhub.example/api/v2/account/baby" + "   " + map.toString());
        sendUrl.post(map, "https://api.storyhub.example/api/v2/account/baby", httpCallBackWithCookie);
    }

    /**
     * Same pattern as sPostChildInfo: name is added only if it passes Utils.judgeString, otherwise
     * an empty map is posted to the profile endpoint.
     */
    public void sPostUserName(String name, final SendUrl.HttpCallBackWithCookie httpCallBackWithCookie) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (Utils.judgeString(name)) {
            map.put("name", name);
        }
        LogUtil.d("alien-post:" + "https://api.storyhub.example/api/v2/account/profile" + "   " + map.toString());
        sendUrl.post(map, "https://api.storyhub.example/api/v2/account/profile", httpCallBackWithCookie);
    }

    /**
     * Both values are put without checks, so a null content or email goes into the map as a null
     * value.
     */
    public void sPostFeedback(String feekcontent, String email, final SendUrl.HttpCallBackWithCookie httpCallBackWithCookie) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("content", feekcontent);
        map.put("email", email);
        sendUrl.post(map, "https://api.storyhub.example/api/v2/feedback", httpCallBackWithCookie);
    }

    /**
     * Pairs the keyword with the device's JPush registration id read from the application
     * instance. The endpoint sits outside the /api/v2 prefix that most other requests use.
     */
    public void sPostSearchKeyWord(String key, final SendUrl.HttpCallBackWithCookie httpCallBackWithCookie) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("keyword", key);
        map.put("push_id", JPushInterface.getRegistrationID(SugrKidApp_.getInstance()));
        sendUrl.post(map, "https://api.storyhub.example/search/subscribe", httpCallBackWithCookie);
    }


    /**
     * Also outside /api/v2; page and perpage are added as query values, e.g. page 1 and perpage 20
     * give ?page=1&per_page=20.
     */
    public Call sGetHotSearchKeyWords(int page, int perpage, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/search/hot?page=" + page + "&per_page=" + perpage, httpCallBack);
    }


    public Call sGetBlankBgm(int page, int perPage, final SendUrl.HttpCallBack callBack) {
        LogUtil.d("sGetBlankBgm:  https://api.storyhub.example/api/v2/bgm?page=" + page + "&per_page=" + perPage);
        return sendUrl.get("https://api.storyhub.example/api/v2/bgm?page=" + page + "&per_page=" + perPage, callBack);
    }

    public Call sLogout(final SendUrl.HttpCallBack callBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/logout", callBack);
    }

    /**
     * Posts a single form field named "mobile" with the given number, using the key-value overload
     * of SendUrl.post.
     */
    public Call sCheckMobile(String mobile, final SendUrl.HttpCallBack callBack) {
        return sendUrl.post("mobile", mobile, "https://api.storyhub.example/api/v2/forgot", callBack);
    }

    public Call sResetPass(HashMap<String, String> params, final SendUrl.HttpCallBackWithCookie httpCallBack) {
        return sendUrl.postLogin(params, "https://api.storyhub.example/api/v2/reset", httpCallBack);
    }

    /**
     * typePositive chooses the provider endpoint: 0 uses the weibo path, 1 the weixin path, and
     * any other value, such as 2 or -1, falls through to the qq path.
     */
    public Call sWbLogin(HashMap<String, String> params, final SendUrl.HttpCallBackWithCookie httpCallBack, int typePositive) {
        Call call;
        if (typePositive == 0) {//微博登录
            call = sendUrl.postLogin(params, "https://api.storyhub.example/api/v2/auth/weibo", httpCallBack);
        } else if (typePositive == 1) { //微信登录
            call = sendUrl.postLogin(params, "https://api.storyhub.example/api/v2/auth/weixin", httpCallBack);
        } else {
            call = sendUrl.postLogin(params, "https://api.storyhub.example/api/v2/auth/qq", httpCallBack);
        }
        return call;
    }

    /**
     * A bodiless POST to the song's play endpoint; sAlbumCount does the same for an album, taking
     * an int id.
     */
    public Call sPlayCount(final String _id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/songs/" + _id + "/play", httpCallBack);
    }

    public Call sAlbumCount(int id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/albums/" + id + "/play", httpCallBack);
    }

    /**
     * Unlike the login family this uses post rather than postLogin, though it still takes a
     * cookie-aware callback.
     */
    public Call sVerify(HashMap<String, String> params, final SendUrl.HttpCallBackWithCookie httpCallBack) {
        return sendUrl.post(params, "https://api.storyhub.example/api/v2/verify", httpCallBack);
    }


    /**
     * The age filter is added only when SugrKidApp.sugrSDKHelper has no cookie and age is not -1.
     * With no cookie and age 4 the URL ends per_page=7&age=4. With a cookie, or with age -1, it
     * ends per_page=7, so any age is ignored.
     */
    public Call sRecordStorys(int age, final SendUrl.HttpCallBack httpCallBack) {
        Call call;
        if (SugrKidApp.sugrSDKHelper.getCookie() == null && age != -1) {
            LogUtil.e("未登录-----------------" + "age ==" + age);
            call = sendUrl.get("https://api.storyhub.example/api/v2/songs/ourstory?per_page=7&age="+age, httpCallBack);
        } else {
            LogUtil.e("登录-----------------" );
            call = sendUrl.get("https://api.storyhub.example/api/v2/songs/ourstory?per_page=7", httpCallBack);
        }

        return call;
    }

    public Call sGetRecordStorysByTag(String tag, final SendUrl.HttpCallBack httpCallBack) {
        // The tag is percent-encoded with Uri.encode, so spaces or non-ASCII characters in a tag
        // reach the server intact.
        return sendUrl.get("https://api.storyhub.example/api/v2/songs/ourstory?tag=" + Uri.encode(tag), httpCallBack);
    }

    /**
     * Fetches one recorded story by the _id placed in the path; sStoryDetail requests the same URL
     * but returns void.
     */
    public Call sGetRecordStorysBy_id(String _id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/songs/ourstory/" + _id, httpCallBack);
    }

    public Call sGetRecordStoryTag(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/songs/tags", httpCallBack);
    }

    /**
     * Logs the URL and then requests it; the logged string and the requested string are built the
     * same way, so the log shows exactly what is fetched.
     */
    public Call sRecordMaterial(String id, final SendUrl.HttpCallBack httpCallBack) {
        LogUtil.d("alien-url:" + "https://api.storyhub.example/api/v2/songs/" + id + "/material ");
        return sendUrl.get("https://api.storyhub.example/api/v2/songs/" + id + "/material ", httpCallBack);
    }

    /**
     * Sends the file name as the filename query value and hands the server's reply to the
     * callback. The avatar and story-picture methods follow the same pattern on their own
     * endpoints.
     */
    public Call sUploadTokenKey(String lastPathSegment, final SendUrl.HttpCallBack httpCallBack) {
        LogUtil.d("https://api.storyhub.example/api/v2/stories/new?filename=" + lastPathSegment);
        return sendUrl.get("https://api.storyhub.example/api/v2/stories/new?filename=" + lastPathSegment, httpCallBack);
    }


    public Call sUploadUserPhotoTokenKey(String lastPathSegment, final SendUrl.HttpCallBack httpCallBack) {
        LogUtil.d("https://api.storyhub.example/api/v2/account/avatar?filename=" + lastPathSegment);
        return sendUrl.get("https://api.storyhub.example/api/v2/account/avatar?filename=" + lastPathSegment, httpCallBack);
    }

    /**
     * The only DELETE request here; the _id goes into the mystories path.
     */
    public Call sDeleteRecordFormServer(String _id, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.delete("https://api.storyhub.example/api/v2/mystories/" + _id, httpCallBack);
    }

    public Call sGetRecord(final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.get("https://api.storyhub.example/api/v2/mystories", httpCallBack);
    }


    /**
     * Bodiless POST to the song's record endpoint; the Call is discarded, so the outcome arrives
     * only through the callback.
     */
    public void sPostRecordAdd(String id, final SendUrl.HttpCallBack httpCallBack) {
        sendUrl.post("https://api.storyhub.example/api/v2/songs/" + id + "/record", httpCallBack);
    }

    public void sGetStoryClassify(final SendUrl.HttpCallBack httpCallBack) {
        // The tag value in this literal is already percent-encoded, so it is not run through
        // Uri.encode the way sGetRecordStorysByTag encodes caller tags.
        sendUrl.get("https://api.storyhub.example/api/v2/songs/ourstory?tag=2岁%2B", httpCallBack);
    }

    /**
     * Requests nextPageUrl exactly as given with no base prefix, so the caller must pass a
     * complete absolute URL.
     */
    public void sGetStoryByClassify(String nextPageUrl, final SendUrl.HttpCallBack httpCallBack) {
        sendUrl.get(nextPageUrl, httpCallBack);
    }

    /**
     * Same favorites endpoint as sGetSongsLike and sGetAlbumsLike, with type=story selecting
     * stories; the Call is discarded.
     */
    public void sGetFavoriteStroies(final SendUrl.HttpCallBack httpCallBack) {
        sendUrl.get("https://api.storyhub.example/api/v2/favirotes?type=story", httpCallBack);
    }

    /**
     * Posts to the same songs/like endpoint as sPostSongsLike, so a story batch is sent exactly
     * like a song batch.
     */
    public Call sPostFavoriteStories(HttpEntity httpEntity, final SendUrl.HttpCallBack httpCallBack) {
        return sendUrl.post("https://api.storyhub.example/api/v2/songs/like", httpEntity, httpCallBack);
    }

    /**
     * Reads from the stories path, unlike sStoryDetail and sGetRecordStorysBy_id, which read from
     * songs/ourstory.
     */
    public void sGetStoryBy_id(String _id, final SendUrl.HttpCallBack httpCallBack) {
        LogUtil.d("alien-get story by _id:" + "https://api.storyhub.example/api/v2/stories/" + _id);
        sendUrl.get("https://api.storyhub.example/api/v2/stories/" + _id, httpCallBack);
    }

    public void sStoryLike(String str, final SendUrl.HttpCallBack httpCallBack) {
        sendUrl.post("https://api.storyhub.example/api/v2/songs/" + str + "/like", httpCallBack);
    }
    public void sStoryUnLike(String str,final SendUrl.HttpCallBack httpCallBack){
        sendUrl.post("https://api.storyhub.example/api/v2/songs/" + str + "/unlike", httpCallBack);
    }

    /**
     * Fetches the ad list; the Call is discarded, so results arrive only through the callback.
     */
    public void sAd(final SendUrl.HttpCallBack httpCallBack) {
        sendUrl.get("https://api.storyhub.example/api/v2/ads", httpCallBack);
    }

    public void sStoryDetail(String id, final SendUrl.HttpCallBack httpCallBack) {
        sendUrl.get("https://api.storyhub.example/api/v2/songs/ourstory/"+id, httpCallBack);
    }

    /**
     * Same filename query pattern as sUploadTokenKey, but on the story picture endpoint, and no
     * Call is returned.
     */
    public void sUploadUserStoryPic(String lastPathSegment,final SendUrl.HttpCallBack httpCallBack) {
        sendUrl.get("https://api.storyhub.example/api/v2/stories/picture?filename=" + lastPathSegment, httpCallBack);
    }
}
