/*
 * Drives register, log-in and password-reset flows through Robolectric screens against
 * StandInServer, including the refusals for wrong codes, mismatched passwords, unknown numbers and
 * no network. Server-side setup and checks go over plain HTTP through api, which leaves the last
 * Set-Cookie header in the static setCookie so account can return the new session. Screen tests
 * start from the home screen through loginScreen, which also keeps that screen in the static home
 * for later taps. Replies arrive asynchronously, so every check polls through Screens.waitFor or
 * toast rather than asserting at once. Phone numbers differ per test through n and per run through
 * the clock.
 */
package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.activitys.ForgetPwd1Activity;
import com.talsaro.android.KidApp.activitys.ForgetPwd3Activity_;
import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.activitys.RegisterActivity_;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.MD5Utils;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 8: register, log in, reset the password, from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Lets replies to this test's requests (e.g. the home screen's reload) land before the next test. */
    @After
    public void settle() {
        Screens.idle(1000);
    }

    @Before
    public void fresh() throws Exception {
        // The return value is unused; it is called before the helper is built so the server is
        // reached first.
        StandInServer.url();
        // Replaces the shared static helper with a new instance each test, so the helper object
        // left by the previous test is not reused.
        SugrKidApp.sugrSDKHelper = new SugrKidHelper();
        SugrKidApp.sugrSDKHelper.onInit(RuntimeEnvironment.getApplication());
    }

    /** A phone number no other test uses. */
    static String phone(int n) {
        // "138", then n, then the clock modulo 10^7 padded to seven digits: n = 1 at millis ending
        // 0042517 gives "13810042517". A single-digit n keeps the number at 11 digits.
        return "138" + n + String.format("%07d", System.currentTimeMillis() % 10000000);
    }

    static String cookie() {
        // Null until a login or signup stores a session; the tests assert null after refused
        // attempts.
        return new SharedMethodUtils().getStringSharedValue(RuntimeEnvironment.getApplication(), "userinfo", "cookie");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) Screens.view(a, id)).setText(text);
    }

    /** A call to the stand-in server as the given session (cookie null: none); returns the body. */
    static String api(String method, String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.url() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            // Only the part before the first ';' is sent, so attributes stored with the cookie,
            // such as a path, stay out of the request header.
            c.setRequestProperty("Cookie", cookie.split(";")[0]);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body must be written before the response header is read on the next line,
            // because reading a header sends the request.
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Overwritten by every call, including null when the reply sets no cookie, so readers must
        // take it right after the call they care about.
        setCookie = c.getHeaderField("Set-Cookie");
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole body one token. An error status makes
            // getInputStream throw, which the polling lambdas turn into false.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Shared by all calls in this class; account relies on signup being its last call.
     */
    static String setCookie;

    /** An account made on the server as the register screen makes it; returns its session cookie. */
    static String account(String phone, String pwd) throws Exception {
        // Asks the server to issue a code, which StandInServer.smsCode then reads back for the
        // signup form.
        api("POST", "/sms/code", "phone=" + phone, null);
        api("POST", "/api/v2/signup", "mobile=" + phone + "&password=" + MD5Utils.md5(pwd) + "&code="
                + StandInServer.smsCode(phone), null);
        return setCookie;
    }

    /** A recording of the account on the server, uploaded as "my recordings" upload it; returns its title. */
    static String recording(String cookie) throws Exception {
        // Asks the server for an upload token for "r.mp3" under this session, read from
        // result.token of the JSON reply.
        String token = JSON.parseObject(api("GET", "/api/v2/stories/new?filename=r.mp3", null, cookie))
                .getJSONObject("result").getString("token");
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.url() + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        String title = "rec" + System.nanoTime();
        // One multipart field: the first %s is the field name, the second an optional filename
        // suffix, the third the value, all separated by boundary "b".
        String part = "--b\r\nContent-Disposition: form-data; name=\"%s\"%s\r\n\r\n%s\r\n";
        c.getOutputStream().write((String.format(part, "token", "", token) + String.format(part, "x:title", "", title)
                + String.format(part, "file", "; filename=\"r.mp3\"", "ID3") + "--b--\r\n").getBytes("UTF-8"));
        // Reading the response code sends the upload; anything but 200 fails the test here.
        assertEquals(200, c.getResponseCode());
        return title;
    }

    /**
     * Set by loginScreen; tests tap the home screen's collect button on it after the login screen
     * has opened.
     */
    static Activity home;

    /** Home screen, menu, "log in or register": the login screen. */
    static Activity loginScreen() throws Exception {
        home = Screens.start(RecStoryFragmentActivity.class, new Intent());
        // Gives the home screen a second to load before its menu item is tapped.
        Screens.idle(1000);
        Screens.view(home, R.id.slidemenu_login).performClick();
        // Waits up to two seconds for the screen the tap opens.
        return Screens.next(home, 2000);
    }

    /** Registers through the register screen; returns it (finished when signup succeeded). */
    static Activity register(Activity login, String phone, String pwd, boolean rightCode) throws Exception {
        // The started RegisterActivity_ is built from the intent this tap records on the login
        // screen, which getNextStartedActivity consumes.
        Screens.view(login, R.id.activity_login_register).performClick();
        // The user looks elsewhere (e.g. at the SMS app) and comes back.
        ActivityController<RegisterActivity_> c = Robolectric.buildActivity(RegisterActivity_.class,
                shadowOf(login).getNextStartedActivity()).setup().pause().resume();
        Activity reg = c.get();
        type(reg, R.id.activity_register_phone_num, phone);
        Screens.view(reg, R.id.activity_register_get_code_bt).performClick();
        assertTrue(toast("验证码已发送"));
        String code = StandInServer.smsCode(phone);
        // A wrong code is the right one plus one, kept to four digits: "9999" becomes "0", "4821"
        // becomes "4822".
        type(reg, R.id.activity_register_code, rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 10000));
        type(reg, R.id.activity_register_pwd, pwd);
        type(reg, R.id.activity_register_pwd_2, pwd);
        // Returns without waiting; callers poll for the outcome, since signup answers
        // asynchronously.
        Screens.view(reg, R.id.activity_register_ok_bt).performClick();
        return reg;
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Activity login = loginScreen();
        // Collected on the home screen while logged out: kept on the phone only.
        Screens.view(home, R.id.item_gallery_cardview_collect).performClick();
        assertEquals("已添加到我的收藏", ShadowToast.getTextOfLatestToast());
        Activity reg = register(login, phone(1), "abc123", true);
        // Both the register and login screens must close once signup succeeds.
        assertTrue(Screens.waitFor(reg::isFinishing, 5000));
        assertTrue(Screens.waitFor(login::isFinishing, 2000));
        assertNotNull(cookie());
        // Polls up to three seconds until the server lists a story favourite for the new session,
        // proving the phone's favourite was uploaded.
        assertTrue(Screens.waitFor(() -> {
            try {
                return api("GET", "/api/v2/favirotes?type=story", null, cookie()).contains("\"_id\"");
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }

    @Test
    public void registerRefusesWrongCodeAndMismatchedPasswords() throws Exception {
        Activity reg = register(loginScreen(), phone(2), "abc123", false);
        // The screen reports a wrong code with this toast, and no session is stored.
        assertTrue(toast("该手机号已被注册！"));
        assertNull(cookie());
        type(reg, R.id.activity_register_pwd_2, "abc124");
        Screens.view(reg, R.id.activity_register_ok_bt).performClick();
        // Only the confirmation field changed, so the refusal comes from the local check and the
        // screen stays open.
        assertTrue(toast("两次输入的密码不一致或少于6位"));
        assertTrue(!reg.isFinishing());

        // A sign-up the server never answers closes its dialog and says so.
        type(reg, R.id.activity_register_pwd_2, "abc123");
        // Keeps the previous address so the finally block can point later steps and tests back at
        // the server.
        String api = offline();
        try {
            Screens.view(reg, R.id.activity_register_ok_bt).performClick();
            assertTrue(toast("网络超时，请重试"));
            // The progress dialog fragment tagged "RegisterActivity" must be gone within two
            // seconds of the timeout.
            assertTrue(Screens.waitFor(() -> ((RegisterActivity_) reg).getSupportFragmentManager().findFragmentByTag("RegisterActivity") == null, 2000));
        } finally {
            System.setProperty("storyhub.api", api);
        }
        // Numbers starting 147, 177 and 182 get a code too.
        for (String prefix : new String[]{"147", "177", "182"}) {
            // Swaps the "138" prefix for another one, keeping the remaining eight digits and the
            // 11-digit length.
            type(reg, R.id.activity_register_phone_num, prefix + phone(2).substring(3));
            // toast checks only the latest toast, so without a reset the previous "code sent"
            // toast would pass at once.
            ShadowToast.reset();
            Screens.view(reg, R.id.activity_register_get_code_bt).performClick();
            assertTrue(prefix, toast("验证码已发送"));
        }
    }

    @Test
    public void loginSyncsFavouritesAndRecordings() throws Exception {
        String phone = phone(3);
        // The account, a liked song and a recording are all made on the server first, so the login
        // has something to sync down.
        String server = account(phone, "abc123");
        api("POST", "/api/v2/songs/like", "{\"songs\":[\"57a0c0de00000000000000a5\"]}", server);
        String title = recording(server);
        Activity login = loginScreen();
        // A story favourite made on the phone before login, which should end up on the server.
        Screens.view(home, R.id.item_gallery_cardview_collect).performClick();
        type(login, R.id.activity_login_phone_num, phone);
        type(login, R.id.activity_login_pwd, "abc123");
        Screens.view(login, R.id.activity_login_ok_bt).performClick();
        assertTrue(Screens.waitFor(login::isFinishing, 5000));
        assertNotNull(cookie());
        assertEquals(phone, SugrKidApp.sugrSDKHelper.getUserMobile());
        // Login must broadcast the main screen's update action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.talsaro.android.login_updata_main".equals(i.getAction())));
        // The server's favourite is kept here, the phone's one goes to the server, the recording comes down.
        assertTrue(Screens.waitFor(() -> FavoriteManager.getInstance().isFavorite(2, "57a0c0de00000000000000a5")
                && RecordLog.getLogList().stream().anyMatch(r -> title.equals(r.r_text1)), 5000));
        // The server's story favourites must reach a total of two once the phone's favourite is
        // uploaded.
        assertTrue(Screens.waitFor(() -> {
            try {
                return api("GET", "/api/v2/favirotes?type=story", null, cookie()).contains("\"total\":2");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void loginWithWrongPasswordFails() throws Exception {
        String phone = phone(4);
        account(phone, "abc123");
        Activity login = loginScreen();
        type(login, R.id.activity_login_phone_num, phone);
        type(login, R.id.activity_login_pwd, "abc124");
        Screens.view(login, R.id.activity_login_ok_bt).performClick();
        // A refused login leaves no cookie and keeps the login screen open.
        assertTrue(Screens.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(cookie());
        assertTrue(!login.isFinishing());
    }

    /** Points the app at a port where nothing answers; returns the server address to restore. */
    static String offline() {
        // System.setProperty returns the old value, which callers restore in a finally block.
        return System.setProperty("storyhub.api", "http://127.0.0.1:9");
    }

    /**
     * Polls up to five seconds; only the latest toast counts, so an earlier identical toast
     * satisfies it immediately.
     */
    static boolean toast(String text) {
        return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    static boolean logsIn(String phone, String pwd) throws Exception {
        // Sends the MD5 hash, as signup did; success is any "true" in the reply body.
        return api("POST", "/api/v2/login", "mobile=" + phone + "&password=" + MD5Utils.md5(pwd), null).contains("true");
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        String phone = phone(5);
        account(phone, "abc123");
        Activity login = loginScreen();
        Screens.view(login, R.id.activity_login_forget).performClick();
        // The screen the first reset step opens directly; its result is used as the password
        // screen.
        Activity one = Screens.next(login, 2000);
        type(one, R.id.activity_forgetpwd_one_phone_num, phone);
        Screens.view(one, R.id.activity_forgetpwd_one_get_code_bt).performClick();
        assertTrue(toast("验证码已发送"));
        type(one, R.id.activity_forgetpwd_one_code, StandInServer.smsCode(phone));
        Screens.view(one, R.id.activity_forgetpwd_one_next_bt).performClick();
        Activity three = Screens.next(one, 2000);
        type(three, R.id.activity_forgetpwd3_pwd_1, "xyz789");
        type(three, R.id.activity_forgetpwd3_pwd_2, "xyz789");
        Screens.view(three, R.id.activity_forgetpwd3_ok_bt).performClick();
        assertTrue(toast("修改密码成功，请继续登录"));
        // The password screen closes on success, and the new password must log in on the server.
        assertTrue(three.isFinishing());
        assertTrue(logsIn(phone, "xyz789"));
    }

    @Test
    public void resetRefusals() throws Exception {
        Activity one = Screens.start(ForgetPwd1Activity.class, new Intent());
        type(one, R.id.activity_forgetpwd_one_phone_num, phone(6));
        Screens.view(one, R.id.activity_forgetpwd_one_get_code_bt).performClick();
        // A fresh number with no account gets this refusal before any code is sent.
        assertTrue(toast("该手机号尚未注册"));

        String phone = phone(7);
        account(phone, "abc123");
        // Issues a new code so that wrong differs from the code the server currently holds.
        api("POST", "/sms/code", "phone=" + phone, null);
        String wrong = String.valueOf((Integer.parseInt(StandInServer.smsCode(phone)) + 1) % 10000);
        // Starts the password screen directly with the phone number and the wrong code as extras,
        // skipping the first step.
        Activity three = Screens.start(ForgetPwd3Activity_.class,
                new Intent().putExtra("phoneNum", phone).putExtra("code", wrong));
        type(three, R.id.activity_forgetpwd3_pwd_1, "xyz789");
        type(three, R.id.activity_forgetpwd3_pwd_2, "xyz788");
        Screens.view(three, R.id.activity_forgetpwd3_ok_bt).performClick();
        assertTrue(toast("两次输入的密码不一致或少于6位"));
        type(three, R.id.activity_forgetpwd3_pwd_2, "xyz789");
        Screens.view(three, R.id.activity_forgetpwd3_ok_bt).performClick();
        // Gives the server's refusal time to arrive; the screen must stay open and the old
        // password still log in.
        Screens.idle(1500);
        assertTrue(!three.isFinishing() && logsIn(phone, "abc123"));
        String api = offline();
        try {
            Screens.view(three, R.id.activity_forgetpwd3_ok_bt).performClick();
            assertTrue(toast("网络超时，请重试"));
        } finally {
            System.setProperty("storyhub.api", api);
        }
    }
}
