/*
 * Walks the settings and about-us screens opened from the home screen's slide menu. It checks
 * toasts, helper flags, files on disk, dialogs and loaded URLs. fromMenu starts the home activity,
 * clicks a menu entry and starts whatever activity that click requested. Tests then click views by
 * id and reach dialogs through ShadowDialog. Tests that need the server out of reach change the
 * storyhub.api system property and restore it in a finally block.
 */
package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.managers.TimerManager;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: settings and about us, from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void fresh() throws Exception {
        // Reuses AccountTest's setup by calling its fresh method on a new instance.
        new AccountTest().fresh();
    }

    /** Stops the timer and lets replies to this test's requests land before the next test. */
    @After
    public void settle() {
        // Cancels the timer singleton, so a countdown set by sleepTimer does not carry into later
        // tests.
        TimerManager.getInstance().cancel();
        Screens.idle(1000);
    }

    /** Home screen, menu, the given entry: the screen it opens. */
    static Activity fromMenu(int entry) throws Exception {
        Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
        // Waits a second so the home screen finishes loading before the menu entry is clicked.
        Screens.idle(1000);
        Screens.view(home, entry).performClick();
        // Waits up to 2 s for a started activity; if none was requested, next returns null and so
        // does this method.
        Activity next = Screens.next(home, 2000);
        Screens.idle(300);
        return next;
    }

    static void tapRow(Activity a, int list, int row) {
        AbsListView lv = Screens.view(a, list);
        // Builds a fresh row view from the adapter rather than using the one on screen. The row
        // index is passed as both position and id, so a listener reading either sees the same
        // value.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    @Test
    public void onlyWifiDownloadAndScreenLockSwitches() throws Exception {
        Activity settings = fromMenu(R.id.slidemenu_config);
        Screens.view(settings, R.id.fragment_mine_config_download_setting).performClick();
        assertTrue(AccountTest.toast("仅WiFi下载"));
        Screens.view(settings, R.id.fragment_mine_config_screenlock_setting).performClick();
        assertTrue(AccountTest.toast("关闭糖豆锁屏"));
        // Both toggles are checked through the helper's flags after both clicks, not only through
        // their toasts.
        assertTrue(SugrKidApp.sugrSDKHelper.isOnlyWifiDownload());
        assertFalse(SugrKidApp.sugrSDKHelper.isOpenScreenLock());
        Screens.view(settings, R.id.fragment_back_header_backicon).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearCache() throws Exception {
        // setLength makes a file of 3 × 1024 × 1024 = 3,145,728 bytes without writing data; the
        // settings screen should report it as "3M".
        File bgm = new File(ConstantUtils.RECORD_PATH, "story_bgm.mp3");
        bgm.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(bgm, "rw")) {
            f.setLength(3 * 1024 * 1024);
        }
        Activity settings = fromMenu(R.id.slidemenu_config);
        TextView size = Screens.view(settings, R.id.fragment_mine_config_item_cache_size);
        assertEquals("3M", size.getText().toString());
        Screens.view(settings, R.id.fragment_mine_config_cachesize).performClick();
        Screens.idle(300);
        // Taps the second button of the latest two-button dialog. The test then expects the size
        // to drop to "0M" within 3 s and the file to be gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_button2).performClick();
        assertTrue(Screens.waitFor(() -> "0M".equals(size.getText().toString()), 3000));
        assertFalse(bgm.exists());
    }

    static Activity feedback() throws Exception {
        Activity settings = fromMenu(R.id.slidemenu_config);
        Screens.view(settings, R.id.fragment_mine_config_item_feedback).performClick();
        return Screens.next(settings, 2000);
    }

    @Test
    public void sendFeedback() throws Exception {
        Activity form = feedback();
        ((EditText) Screens.view(form, R.id.fragment_mine_aboutus_config_feedback_email_edt)).setText("mum@example.com");
        ((EditText) Screens.view(form, R.id.fragment_mine_aboutus_config_feedback_content_edt)).setText("更多睡前故事");
        Screens.view(form, R.id.fragment_back_header_right_tv).performClick();
        assertTrue(AccountTest.toast("感谢您的反馈！"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackNeedsEmailAndContent() throws Exception {
        // Clicks send three times. First with no email, expecting one toast. Then with no content,
        // expecting another toast while the form stays open. Finally with both filled but the
        // server out of reach.
        Activity form = feedback();
        ((EditText) Screens.view(form, R.id.fragment_mine_aboutus_config_feedback_content_edt)).setText("更多睡前故事");
        Screens.view(form, R.id.fragment_back_header_right_tv).performClick();
        assertTrue(AccountTest.toast("请输入您的邮箱"));
        ((EditText) Screens.view(form, R.id.fragment_mine_aboutus_config_feedback_content_edt)).setText("");
        ((EditText) Screens.view(form, R.id.fragment_mine_aboutus_config_feedback_email_edt)).setText("mum@example.com");
        Screens.view(form, R.id.fragment_back_header_right_tv).performClick();
        assertTrue(AccountTest.toast("请输入您宝贵的意见"));
        assertFalse(form.isFinishing());
        ((EditText) Screens.view(form, R.id.fragment_mine_aboutus_config_feedback_content_edt)).setText("更多睡前故事");
        // AccountTest.offline hands back the previous storyhub.api value, which the finally block
        // writes back so later tests reach the server again.
        String api = AccountTest.offline();
        try {
            Screens.view(form, R.id.fragment_back_header_right_tv).performClick();
            assertTrue(AccountTest.toast("发送失败！"));
        } finally {
            System.setProperty("storyhub.api", api);
        }
    }

    @Test
    public void sleepTimer() throws Exception {
        Activity settings = fromMenu(R.id.slidemenu_config);
        Screens.view(settings, R.id.fragment_mine_config_item_timing).performClick();
        Activity timer = Screens.next(settings, 2000);
        // Row 1 sets the timer directly. The last row opens a picker dialog, which is confirmed
        // with its ok button.
        tapRow(timer, R.id.activity_timer_lv, 1);
        assertTrue(AccountTest.toast("设置成功！"));
        tapRow(timer, R.id.activity_timer_lv, ((AbsListView) Screens.view(timer, R.id.activity_timer_lv)).getCount() - 1);
        Screens.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_timerpicker_ok).performClick();
        assertTrue(AccountTest.toast("设置成功"));
        // Besides the toast, the timer singleton must report that a countdown was set up.
        assertTrue(TimerManager.getInstance().isInitTimerCount());
        // Back in the settings the countdown shows.
        Activity again = fromMenu(R.id.slidemenu_config);
        TextView counting = Screens.view(again, R.id.fragment_mine_config_item_timing_counting);
        // Waits up to 3 s for text such as "12:05", which is digits, a colon and two digits.
        assertTrue(Screens.waitFor(() -> counting.getText().toString().matches("\\d+:\\d\\d"), 3000));
        assertEquals(View.VISIBLE, counting.getVisibility());
    }

    @Test
    public void shareTheApp() throws Exception {
        // Clearing lastShared first means the check below cannot pass on a share left by an
        // earlier test.
        UMSocialService.lastShared = null;
        Activity settings = fromMenu(R.id.slidemenu_config);
        Screens.view(settings, R.id.fragment_mine_config_item_share).performClick();
        Screens.idle(300);
        AbsListView board = ShadowDialog.getLatestDialog().findViewById(R.id.share_board_lv);
        board.performItemClick(board.getAdapter().getView(1, null, board), 1, 1);
        // String.valueOf turns a still-null value into "null", so the check simply stays false
        // until a share arrives.
        assertTrue(Screens.waitFor(() -> String.valueOf(UMSocialService.lastShared).contains("http://share.example"), 3000));
    }

    @Test
    public void logout() throws Exception {
        String cookie = AccountTest.account(AccountTest.phone(9), "abc123");
        // The cookie is stored both in the "userinfo" preferences and on the helper, matching the
        // state a logged-in app holds.
        new SharedMethodUtils().setStringSharedValue(RuntimeEnvironment.getApplication(), "userinfo", "cookie", cookie);
        SugrKidApp.sugrSDKHelper.setCookie(cookie);
        Activity settings = fromMenu(R.id.slidemenu_config);
        Screens.view(settings, R.id.fragment_mine_config_logout).performClick();
        assertTrue(Screens.waitFor(settings::isFinishing, 5000));
        assertNull(SugrKidApp.sugrSDKHelper.getCookie());
        assertNull(AccountTest.cookie());
        // Logout must also send a broadcast with the action com.talsaro.logout.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.talsaro.logout".equals(i.getAction())));
    }

    @Test
    public void logoutWithTheServerOutOfReachClosesItsDialog() throws Exception {
        String cookie = AccountTest.account(AccountTest.phone(8), "abc123");
        new SharedMethodUtils().setStringSharedValue(RuntimeEnvironment.getApplication(), "userinfo", "cookie", cookie);
        SugrKidApp.sugrSDKHelper.setCookie(cookie);
        Activity settings = fromMenu(R.id.slidemenu_config);
        String api = System.getProperty("storyhub.api");
        // Points the API at port 1 on the loopback address, so requests to it fail to connect.
        System.setProperty("storyhub.api", "http://127.0.0.1:1");
        try {
            // Clears recorded dialogs, so the wait below sees only the one the logout opens; it
            // passes once that dialog has been dismissed.
            ShadowDialog.reset();
            Screens.view(settings, R.id.fragment_mine_config_logout).performClick();
            assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        } finally {
            System.setProperty("storyhub.api", api);
        }
    }

    @Test
    public void aboutUsPages() throws Exception {
        Activity about = fromMenu(R.id.slidemenu_about_tangdou);
        Screens.view(about, R.id.fragment_mine_aboutus_copyright).performClick();
        Activity page = Screens.next(about, 2000);
        assertEquals("版权说明", ((TextView) Screens.view(page, R.id.fragment_back_header_title)).getText().toString());
        WebView web = Screens.view(page, R.id.activity_partner_webview);
        assertEquals("http://website.example/copyright", shadowOf(web).getLastLoadedUrl());
    }
}
