package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.QiniuToken;
import com.talsaro.android.KidApp.models.Record;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.SearchResultList;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.MD5Utils;
import com.talsaro.android.KidApp.utils.QiniuUpload;

import cn.smssdk.SMSSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The app's requests (RequestManager over SendUrl) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    /**
     * A fixed story id shared by the like tests; the favourites check expects exactly this id
     * back.
     */
    private static final String STORY = "57a0c0de00000000000000a2";
    private final RequestManager api = new RequestManager();

    @Before
    public void server() throws Exception {
        // Called before any request is made, and its return value is not used.
        StandInServer.url();
        // Starts each test logged out, so a cookie set by an earlier test cannot leak in;
        // likingNeedsASession relies on this.
        SugrKidApp.sugrSDKHelper.setCookie(null);
    }

    /**
     * Failures are not thrown but returned as text starting "failure: ", so a check such as
     * contains("true") fails on them. If neither callback fires within 10 s, get throws a
     * TimeoutException instead of hanging.
     */
    static String body(Consumer<SendUrl.HttpCallBack> request) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        request.accept(new SendUrl.HttpCallBack() {
            public void onSuccess(String s) { reply.complete(s); }
            public void onFailure(String s) { reply.complete("failure: " + s); }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    /**
     * Returns a two-element array with the reply body in [0] and the cookie in [1]. On failure [1]
     * is null, which is what wrongCodeOrPasswordFails asserts. onCookie is ignored; the cookie is
     * taken only from the success array.
     */
    static String[] withCookie(Consumer<SendUrl.HttpCallBackWithCookie> request) throws Exception {
        CompletableFuture<String[]> reply = new CompletableFuture<>();
        request.accept(new SendUrl.HttpCallBackWithCookie() {
            public void onSuccess(String[] s) { reply.complete(s); }
            public void onFailure(String s) { reply.complete(new String[]{"failure: " + s, null}); }
            public void onCookie(String s) { }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    /**
     * The same form serves both calls: with a null code it holds only mobile and the MD5 of the
     * password, as login sends. With a code it also gets code, zone 86 and type a, as sign-up
     * sends.
     */
    private static HashMap<String, String> account(String phone, String password, String code) {
        HashMap<String, String> form = new HashMap<>();
        form.put("mobile", phone);
        form.put("password", MD5Utils.md5(password));
        if (code != null) {
            form.put("code", code);
            form.put("zone", "86");
            form.put("type", "a");
        }
        return form;
    }

    /** Signs up a new phone with the code the SMS stand-in had the server issue; returns the cookie. */
    static String signUp(RequestManager api, String phone, String password) throws Exception {
        SMSSDK.initSDK(RuntimeEnvironment.getApplication(), "key", "secret");
        SMSSDK.getVerificationCode("86", phone);
        String[] code = new String[1];
        // Polls for up to 10 s until the server reports an all-digit code for this phone. An
        // exception while asking counts as "not yet", so polling continues instead of failing.
        Screens.waitFor(() -> {
            try {
                return (code[0] = StandInServer.smsCode(phone)).matches("\\d+");
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        String[] reply = withCookie(cb -> api.sSignup(account(phone, password, code[0]), cb));
        // The reply is used as the assertion message, so a failed sign-up shows what the server
        // answered.
        assertTrue(reply[0], reply[0].contains("true"));
        return reply[1];
    }

    @Test
    public void signupThenLoginGivesASession() throws Exception {
        // Each test passes its own index to AccountTest.phone (1, 2, 4, 5), so each signs up a
        // different number.
        String phone = AccountTest.phone(1);
        assertNotNull(signUp(api, phone, "secret1"));
        String[] login = withCookie(cb -> api.sLogin(account(phone, "secret1", null), cb));
        assertTrue(login[0].contains("true"));
        // The cookie is expected to carry a name=value pair.
        assertTrue(login[1].contains("="));
    }

    @Test
    public void wrongCodeOrPasswordFails() throws Exception {
        String phone = AccountTest.phone(2);
        // A made-up code is sent before any code was requested and must be rejected. The same
        // phone then signs up normally, showing the failed attempt does not block it.
        String[] badCode = withCookie(cb -> api.sSignup(account(phone, "pw", "0000"), cb));
        assertFalse(badCode[0].contains("true"));
        signUp(api, phone, "right");
        String[] badPassword = withCookie(cb -> api.sLogin(account(phone, "wrong", null), cb));
        assertFalse(badPassword[0].contains("true"));
        // A failed login yields no cookie, either from the failure branch of withCookie or from a
        // reply that sets none.
        assertNull(badPassword[1]);
    }

    @Test
    public void likedStoryIsInTheFavouritesUntilUnliked() throws Exception {
        // Liking needs a session, so the new account's cookie is put on the helper before the
        // requests.
        SugrKidApp.sugrSDKHelper.setCookie(signUp(api, AccountTest.phone(4), "pw"));
        assertTrue(body(cb -> api.sStoryLike(STORY, cb)).contains("true"));
        RecordStorys liked = JSON.parseObject(body(api::sGetFavoriteStroies), RecordStorys.class);
        // Only the first favourite is checked, since a fresh account has liked just this one
        // story.
        assertEquals(STORY, liked.getResults().get(0).get_id());
        body(cb -> api.sStoryUnLike(STORY, cb));
        assertTrue(JSON.parseObject(body(api::sGetFavoriteStroies), RecordStorys.class).getResults().isEmpty());
    }

    @Test
    public void likingNeedsASession() throws Exception {
        assertFalse(body(cb -> api.sStoryLike(STORY, cb)).contains("true"));
    }

    @Test
    public void searchPagesThroughTheCatalogue() throws Exception {
        // Page 1 holds 3 results. The total must exceed 3, and page 2 must hold exactly total − 3,
        // so the catalogue must have 4 to 6 matches. For example, a total of 5 gives 2 results on
        // page 2.
        SearchResultList first = JSON.parseObject(body(cb -> api.sSearch("小", 1, 3, cb)), SearchResultList.class);
        assertEquals(3, first.getResults().size());
        assertTrue(first.getTotal() > 3);
        SearchResultList second = JSON.parseObject(body(cb -> api.sSearch("小", 2, 3, cb)), SearchResultList.class);
        assertEquals(first.getTotal() - 3, second.getResults().size());
        assertFalse(second.getResults().get(0).get_id().equals(first.getResults().get(0).get_id()));
    }

    @Test
    public void uploadedRecordingIsListedThenDeleted() throws Exception {
        SugrKidApp.sugrSDKHelper.setCookie(signUp(api, AccountTest.phone(5), "pw"));
        // A tiny file is written to the app's files directory so the upload has something to send.
        File mp3 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "u9.mp3");
        Files.write(mp3.toPath(), new byte[]{(byte) 0xff, (byte) 0xfb, 1, 2, 3, 4});
        // The token reply supplies the upload key, the upload token and the user _id, which is
        // sent as the x:author field.
        QiniuToken token = JSON.parseObject(body(cb -> api.sUploadTokenKey(mp3.getPath(), cb)), QiniuToken.class);
        CompletableFuture<JSONObject> done = new CompletableFuture<>();
        QiniuUpload upload = new QiniuUpload();
        upload.setiQiniuListener(new QiniuUpload.IQiniu() {
            public void complete(JSONObject json) { done.complete(json); }
            public void progress(int progress) { }
        });
        HashMap<String, String> vars = new HashMap<>();
        // x: fields travel with the upload; the title comes back in the record list checked below.
        vars.put("x:title", "My bear story");
        vars.put("x:author", token.getResult().get_id());
        upload.formUpload(mp3.getPath(), token.getResult().getKey(), token.getResult().getToken(), vars);
        // Runs the main looper while waiting for up to 20 s, so callbacks posted to it can fire;
        // the boolean result is ignored.
        Screens.waitFor(done::isDone, 20000);
        // The new story's id is read from result._id of the upload reply and must match the user's
        // first record.
        String storyId = done.get().getJSONObject("result").getString("_id");

        Record mine = JSON.parseObject(body(api::sGetRecord), Record.class);
        assertEquals(storyId, mine.getResult().get(0).get_id());
        assertEquals("My bear story", mine.getResult().get(0).getTitle());
        assertTrue(body(cb -> api.sDeleteRecordFormServer(storyId, cb)).contains("true"));
        assertTrue(JSON.parseObject(body(api::sGetRecord), Record.class).getResult().isEmpty());
    }
}
