/*
 * Robolectric tests of the listening side, driven the way a user moves through it. They cover the
 * recommend page with its banners and shortcuts, the path from category grid to album list and
 * album detail, liking and playing an album, and mass editing its songs into favourites. setUp
 * starts the server, resets app state through Screens.newProcess, and gives every
 * ShadowMediaPlayer source a 1,200,000 ms duration with no preparation delay. Several tests count
 * live threads before and after a screen is opened or closed, to check that leaving a screen ends
 * the background threads it started. Home screens and network states come from PlayerTest and
 * DownloadTest.
 */
package com.talsaro.android.KidApp.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.Screens;
import com.talsaro.android.KidApp.StandInServer;
import com.talsaro.android.KidApp.activitys.MainActivity;
import com.talsaro.android.KidApp.activitys.PartnerActivity;
import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.fragments.AlbumInfoSingleFragment_;
import com.talsaro.android.KidApp.fragments.CfcFragment;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/** Recommend page, categories, album list and album detail, as a listener browses them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.newProcess();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
    }

    /** The screen on top: the last one opened over the main page, else the main page. */
    static View top(MainActivity home) {
        ViewGroup screens = home.findViewById(R.id.activity_main_fragment);
        // With no child in the container this is getChildAt(-1), which returns null.
        return screens.getChildAt(screens.getChildCount() - 1);
    }

    /** Taps the banner shown now; the fast-click guard needs a second between taps. */
    static void tapBanner(MainActivity home) {
        // 1100 ms leaves 100 ms of margin over the one-second guard; the 500 ms afterwards let the
        // tapped screen open.
        Screens.idle(1100);
        ViewPager banners = Screens.view(home, R.id.fragment_rcm_loop_vp);
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // for example, with 720 px pages and scrollX 1440, the child at left 1440 is clicked.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        Screens.idle(500);
    }

    @Test
    public void recommendPage() throws Exception {
        MainActivity home = PlayerTest.home();
        View page = home.getWindow().getDecorView();
        assertTrue(Screens.texts(page).containsAll(Arrays.asList("儿歌精选", "英文启蒙", "睡前音乐", "摇篮曲", "Counting Song", "小星星", "两只老虎")));
        // Two indicator dots, one for each banner the page received.
        assertEquals(2, Screens.<ViewGroup>view(home, R.id.fragment_rcm_loop_point_ll).getChildCount());

        // the first banner names an album, the second a web page
        ViewPager banners = Screens.view(home, R.id.fragment_rcm_loop_vp);
        // Rounds the current item down to an even index; for example, item 7 gives 6, and first +
        // 1 = 7 is then the second banner.
        int first = banners.getCurrentItem() - banners.getCurrentItem() % 2;
        banners.setCurrentItem(first, false);
        tapBanner(home);
        // The album banner must open a screen on top with the album's song and title; back pops
        // that screen before the second banner is tried.
        assertTrue(Screens.waitFor(() -> Screens.texts(top(home)).contains("两只老虎"), 5000));
        assertTrue(Screens.texts(top(home)).contains("儿歌精选"));
        home.onBackPressed();
        Screens.idle(300);
        banners.setCurrentItem(first + 1, false);
        tapBanner(home);
        // The web banner must start PartnerActivity with the page address in its url extra.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(PartnerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://content.example/activity/summer", web.getStringExtra("url"));

        Screens.idle(1100);
        // The second recommend image must open a screen showing its category title and both of its
        // song titles.
        Screens.tap(Screens.view(home, R.id.fragment_rcm_rcmd_iv2));
        assertTrue(Screens.waitFor(() -> Screens.texts(top(home)).containsAll(Arrays.asList("英文启蒙", "ABC Song", "Counting Song")), 5000));
        home.onBackPressed();

        Screens.idle(1100);
        // This entry must leave the listening screens for RecStoryFragmentActivity.
        Screens.tapText(home.getWindow().getDecorView(), "我的录音");
        assertEquals(RecStoryFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    static long bannerThreads() {
        // A snapshot of every thread's stack, counting those with a frame in any class whose name
        // contains AutoSwitchViewPager; threads that start or end during the call may be missed.
        return Thread.getAllStackTraces().values().stream()
                .filter(trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().contains("AutoSwitchViewPager"))).count();
    }

    @Test
    public void bannersCachedAndFetchedAdvanceOnePageAtATime() throws Exception {
        PlayerTest.home();
        Screens.idle(1000);
        // Baseline taken after the first home has settled; opening home again must add exactly one
        // such thread and still show two dots.
        long before = bannerThreads();
        // opened again: the banners come from the cache first, then from the server
        MainActivity again = PlayerTest.home();
        Screens.idle(1000);
        assertEquals(2, Screens.<ViewGroup>view(again, R.id.fragment_rcm_loop_point_ll).getChildCount());
        assertEquals(1, bannerThreads() - before);
    }

    @Test
    public void aClosedHomeStopsItsBannerThread() throws Exception {
        long before = bannerThreads();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // setup drives the activity to resumed; its banner thread must appear within 8 s and end
        // within 5 s of pause, stop and destroy.
        assertTrue(Screens.waitFor(() -> bannerThreads() == before + 1, 8000));
        home.pause().stop().destroy();
        assertTrue(Screens.waitFor(() -> bannerThreads() == before, 5000));
    }

    @Test
    public void categoryAlbumListAndAlbumDetail() throws Exception {
        MainActivity home = PlayerTest.home();
        // The header tab opens the category grid; choosing an age shows that age's albums, and
        // choosing an album opens its detail.
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_cfc));
        Screens.tapText(home.getWindow().getDecorView(), "0-2岁");
        assertTrue(Screens.waitFor(() -> Screens.texts(top(home)).containsAll(Arrays.asList("儿歌精选", "睡前音乐")), 5000));
        Screens.tapText(top(home), "睡前音乐");
        assertTrue(Screens.waitFor(() -> Screens.texts(top(home)).containsAll(Arrays.asList("摇篮曲", "小星星")), 5000));

        // The like toggle must check at once and put this album first in FavoriteManager's album
        // list.
        ToggleButton like = top(home).findViewById(R.id.fragment_album_info_liketoggle);
        Screens.tap(like);
        assertTrue(like.isChecked());
        assertEquals("睡前音乐", FavoriteManager.getInstance().getFavoriteAlbumList().get(0).getTitle());

        // Play all must queue both album songs and play the first; tapping a song switches to it
        // and puts its name in the bottom bar.
        Screens.tapText(top(home), "全部播放");
        assertTrue(Screens.waitFor(() -> PlayerTest.playing("song-lullaby.mp3"), 5000));
        assertEquals(2, MusicUtils.getInstance().getCurrentMusiclList().size());
        Screens.tapText(top(home), "小星星");
        assertTrue(Screens.waitFor(() -> PlayerTest.playing("song-star.mp3"), 5000));
        assertEquals("小星星", Screens.<android.widget.TextView>view(home, R.id.activity_main_bottom_name).getText().toString());

        // mass edit: both songs into my favourite songs
        Screens.tapText(top(home), "多选");
        Activity edit = Screens.next(home, 2000);
        // In mass edit, the root toggle and then button1 must add both songs to favourite music,
        // with playback still in PLAY_STATUS afterwards.
        Screens.tap(Screens.view(edit, R.id.fragment_mine_downed_togglebutton_root));
        Screens.tap(Screens.view(edit, R.id.activity_mass_edit_bottom_button1));
        assertEquals(2, FavoriteManager.getInstance().getFavoriteMusicModel().size());
        assertEquals(Player.Constant.PLAY_STATUS, Player.getInstance().playStatus);
    }

    static long volleyThreads() {
        // Counts live threads whose class is in the com.android.volley package, which includes
        // every request queue's cache and network dispatchers.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley")).count();
    }

    @Test
    public void aLeftAlbumLeavesNoRequestThreadsBehind() throws Exception {
        MainActivity home = PlayerTest.home();
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_cfc));
        Screens.tapText(home.getWindow().getDecorView(), "0-2岁");
        assertTrue(Screens.waitFor(() -> Screens.texts(top(home)).contains("睡前音乐"), 5000));
        // Idles first so the category screen's threads settle before the baseline; opening the
        // album must add Volley threads, and back must bring the count back down within 5 s.
        Screens.idle(500);
        long queues = volleyThreads();
        Screens.tapText(top(home), "睡前音乐");
        assertTrue(Screens.waitFor(() -> Screens.texts(top(home)).contains("小星星"), 5000));
        assertTrue(volleyThreads() > queues);
        home.onBackPressed();
        assertTrue(Screens.waitFor(() -> volleyThreads() == queues, 5000));
        // After back, the category grid with the age must be on top again.
        assertTrue(Screens.texts(top(home)).contains("0-2岁"));
    }

    @Test
    public void albumSongListShowsItsSongsOnceAfterItsViewIsMadeAgain() throws Exception {
        MainActivity home = PlayerTest.home();
        Fragment songs = new AlbumInfoSingleFragment_();
        Bundle args = new Bundle();
        // Places the album song list fragment directly with album_id 103; the list must show both
        // songs before its view is rebuilt.
        args.putInt("album_id", 103);
        songs.setArguments(args);
        home.replace(songs);
        assertTrue(Screens.waitFor(() -> Screens.texts(top(home)).containsAll(Arrays.asList("摇篮曲", "小星星")), 5000));
        // Detach then attach destroys and recreates only the fragment's view, reusing the same
        // fragment instance.
        home.getSupportFragmentManager().beginTransaction().detach(songs).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(songs).commitNow();
        ListView list = songs.getView().findViewById(R.id.fragment_album_info_single_list);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null, 5000));
        Screens.idle(500);
        // The assertion removes one row from the adapter's count, so the two songs must give a
        // count of 3, each song listed once.
        assertEquals(2, list.getAdapter().getCount() - 1);
        Screens.tapText(songs.getView(), "全部播放");
        assertEquals(2, MusicUtils.getInstance().getCurrentMusiclList().size());
    }

    @Test
    public void categoriesComeFromTheServerOverABadCacheAndStayOnAFailedReconnect() throws Exception {
        // A cached subcategory response whose result is one empty array; the grid must still show
        // the age that comes from the server.
        new SharedMethodUtils().saveSubCategoryResponse(RuntimeEnvironment.getApplication(), "{\"success\":true,\"result\":[[]]}");
        MainActivity home = PlayerTest.home();
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_cfc));
        assertTrue(Screens.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("0-2岁"), 5000));

        // a reconnect whose refetch fails keeps the grids as they were
        DownloadTest.network(ConnectivityManager.TYPE_WIFI);
        // Resets CfcFragment.flag to 0 and points the API at a local port the test expects to
        // refuse, so the refetch that follows the connectivity broadcast fails.
        CfcFragment.flag = 0;
        String api = System.getProperty("storyhub.api");
        System.setProperty("storyhub.api", "http://127.0.0.1:1");
        try {
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Screens.idle(500);
            // Forces a layout pass on the age grid after the failed refetch; the age must still
            // show, and finally puts the API property back.
            Screens.view(home, R.id.fragment_cfc_age).requestLayout();
            Screens.idle(300);
            assertTrue(Screens.texts(home.getWindow().getDecorView()).contains("0-2岁"));
        } finally {
            System.setProperty("storyhub.api", api);
        }
    }
}
