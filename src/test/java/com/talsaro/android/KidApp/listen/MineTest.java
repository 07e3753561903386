/*
 * Exercises the mine tab through the running UI: favourites and recently played filled from an
 * album page, then the settings page's back button and logout with a login stored before startup.
 * It borrows openAlbum and row from DownloadTest and home and playing from PlayerTest, with the
 * same setUp as those classes.
 */
package com.talsaro.android.KidApp.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.Screens;
import com.talsaro.android.KidApp.StandInServer;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/** The "mine" page: favourite songs and albums, recently played, settings back and logout. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.newProcess();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
    }

    /**
     * Opens the mine tab, then the entry whose text is item, searched in the whole window.
     */
    static void mine(MainActivity home, String item) {
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_mine));
        Screens.tapText(home.getWindow().getDecorView(), item);
    }

    @Test
    public void favouritesAndRecentlyPlayed() throws Exception {
        MainActivity home = PlayerTest.home();
        DownloadTest.openAlbum(home, R.id.fragment_rcm_rcmd_iv3, "摇篮曲");
        // The like toggle on the album page and the like button in the 小星星 row's expanded area
        // fill the two favourites checked later, the album (listed as 睡前音乐) and the song.
        Screens.tap(BrowseTest.top(home).findViewById(R.id.fragment_album_info_liketoggle));
        View row = DownloadTest.row(BrowseTest.top(home), "小星星");
        Screens.tap(row.findViewById(R.id.item_album_single_lv_expand));
        // The row is found again after the arrow tap instead of reusing row.
        Screens.tap(DownloadTest.row(BrowseTest.top(home), "小星星").findViewById(R.id.item_album_single_lv_ex_like_viewparent));
        Screens.tapText(BrowseTest.top(home), "摇篮曲");
        // Playing 摇篮曲 here, and 小星星 from the favourites below, is what puts both in recently
        // played.
        Screens.waitFor(() -> PlayerTest.playing("song-lullaby.mp3"), 5000);
        home.onBackPressed();

        mine(home, "我的收藏");
        View favourites = BrowseTest.top(home);
        assertTrue(Screens.texts(favourites).containsAll(Arrays.asList("小星星", "睡前音乐")));
        Screens.tapText(favourites, "小星星");
        assertTrue(Screens.waitFor(() -> PlayerTest.playing("song-star.mp3"), 5000));
        // 1100 ms pass before the second tap on the same page, the same pause openAlbum takes.
        Screens.idle(1100);
        Screens.tapText(favourites, "睡前音乐");
        // Opening the favourite album must lead to a page showing 月亮姐姐; the two backs then leave
        // that page and the favourites.
        assertTrue(Screens.waitFor(() -> Screens.texts(BrowseTest.top(home)).contains("月亮姐姐"), 5000));
        home.onBackPressed();
        home.onBackPressed();

        mine(home, "最近播放");
        View recent = BrowseTest.top(home);
        assertTrue(Screens.texts(recent).containsAll(Arrays.asList("摇篮曲", "小星星")));
        Screens.tapText(recent, "摇篮曲");
        assertTrue(Screens.waitFor(() -> PlayerTest.playing("song-lullaby.mp3"), 5000));
    }

    @Test
    public void settingsBackAndLogout() throws Exception {
        // logged in in an earlier session
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("cookie", "sid=earlier").putString("mobile", "13800000007").commit();
        // The preferences are committed synchronously before the restart, so the app starts
        // already holding the cookie and the phone number.
        Screens.newProcess();
        MainActivity home = PlayerTest.home();
        mine(home, "设置");
        Screens.tap(BrowseTest.top(home).findViewById(R.id.fragment_back_header_backicon));
        // Going back from settings must leave one child in the main container, and the mine page
        // shows the stored phone number.
        assertEquals(1, Screens.<android.view.ViewGroup>view(home, R.id.activity_main_fragment).getChildCount());
        assertTrue(Screens.texts(home.getWindow().getDecorView()).contains("13800000007"));

        mine(home, "设置");
        Screens.tapText(BrowseTest.top(home), "退出登录");
        // Logout must bring up "未登录", leave one child in the container and clear the SDK helper's
        // cookie.
        assertTrue(Screens.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("未登录"), 5000));
        assertEquals(1, Screens.<android.view.ViewGroup>view(home, R.id.activity_main_fragment).getChildCount());
        assertNull(SugrKidApp.sugrSDKHelper.getCookie());
    }
}
