/*
 * Plays songs through the screens a listener uses and checks the outcome on the Player singleton's
 * MediaPlayer under Robolectric shadows. home() starts MainActivity and waits until the recommend
 * page has loaded; playing() is the common check, matching both the playing state and the data
 * source. Time-driven behaviour such as the sleep timer, the lock-screen clock and the seek bar is
 * checked by advancing the main looper or by waiting with Screens.waitFor. The last test builds
 * its own Player through newInstance to check pausing while preparing and calls after destory,
 * without any screen.
 */
package com.talsaro.android.KidApp.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.Screens;
import com.talsaro.android.KidApp.StandInServer;
import com.talsaro.android.KidApp.activitys.MainActivity;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Player;
import com.umeng.socialize.controller.UMSocialService;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.talsaro.android.KidApp.activitys.ScreenLockActivity;
import com.talsaro.android.KidApp.service.SugrKidService_;
import com.talsaro.android.KidApp.utils.ConstantUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player: bottom bar, player screen and its play list, as a listener uses them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.newProcess();
        // The seek test relies on this duration: a tap in the middle of the bar lands near 600,000
        // ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
    }

    static MainActivity home() {
        // The wait allows up to 8 s for the loop indicator to get children and for all three texts
        // to appear.
        MainActivity home = Screens.start(MainActivity.class, new Intent());
        // banners, promoted albums, new songs (which set the bar's song) and hot songs arrive apart;
        // "Counting Song" is only in the new songs, as 摇篮曲 is a hot song too
        Screens.waitFor(() -> Screens.<android.view.ViewGroup>view(home, R.id.fragment_rcm_loop_point_ll).getChildCount() > 0
                && Screens.texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("儿歌精选", "Counting Song", "小星星")), 8000);
        return home;
    }

    /** True while the player plays this file of the server, or this local path. */
    static boolean playing(String source) {
        Player player = Player.getInstance();
        // A source beginning with "/" is a local path used as is; anything else is a file name
        // under the server's /media/, whose base comes from the storyhub.api property.
        String url = source.startsWith("/") ? source : System.getProperty("storyhub.api") + "/media/" + source;
        // Both conditions must hold, so a paused player, or one playing another song, gives false.
        return player.mediaPlayer.isPlaying() && DataSource.toDataSource(url).equals(shadowOf(player.mediaPlayer).getDataSource());
    }

    @Test
    public void firstSongTappedPlaysAndTheBarFollows() throws Exception {
        MainActivity home = home();
        // Tapping the song starts it, and the bottom bar takes its name and a checked play toggle;
        // a tap on that toggle pauses playback and unchecks it.
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        assertTrue(Screens.waitFor(() -> playing("song-star.mp3"), 5000));
        assertEquals("小星星", Screens.<android.widget.TextView>view(home, R.id.activity_main_bottom_name).getText().toString());
        ToggleButton barPlay = Screens.view(home, R.id.activity_main_bottom_play);
        assertTrue(barPlay.isChecked());

        Screens.tap(barPlay);
        assertFalse(Player.getInstance().mediaPlayer.isPlaying());
        assertFalse(barPlay.isChecked());
    }

    @Test
    public void playerScreenControls() throws Exception {
        MainActivity home = home();
        // Tapping 两只老虎 and then 小星星 leaves 小星星 playing with 两只老虎 after it, as the next button then
        // shows.
        Screens.tapText(home.getWindow().getDecorView(), "两只老虎");
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        Screens.waitFor(() -> playing("song-star.mp3"), 5000);

        Screens.tap(Screens.view(home, R.id.activity_main_bottom));
        Activity play = Screens.next(home, 2000);
        assertTrue(Screens.texts(play.getWindow().getDecorView()).contains("小星星"));

        ToggleButton playToggle = Screens.view(play, R.id.fragment_play_play_iv);
        Screens.tap(playToggle);
        // One tap pauses and moves the status to PAUSE_STATUS; a second tap plays again.
        assertEquals(Player.Constant.PAUSE_STATUS, Player.getInstance().playStatus);
        assertFalse(Player.getInstance().mediaPlayer.isPlaying());
        Screens.tap(playToggle);
        assertTrue(Player.getInstance().mediaPlayer.isPlaying());

        Screens.tap(Screens.view(play, R.id.fragment_play_next_iv));
        assertTrue(Screens.waitFor(() -> playing("song-tigers.mp3"), 5000));
        assertEquals("两只老虎", Screens.<android.widget.TextView>view(play, R.id.fragment_play_name).getText().toString());
        Screens.tap(Screens.view(play, R.id.fragment_play_pre_iv));
        assertTrue(Screens.waitFor(() -> playing("song-star.mp3"), 5000));

        // order -> single cycle: next plays the same song again
        Screens.tap(Screens.view(play, R.id.fragment_play_replay_iv));
        // The replay button cycles ORDER to SINGLE_CYCLE to RANDOM and back to ORDER, so three
        // taps end in the starting mode.
        assertEquals(Player.Constant.SINGLE_CYCLE_MODE, Player.getInstance().playMode);
        Screens.tap(Screens.view(play, R.id.fragment_play_replay_iv));
        assertEquals(Player.Constant.RANDOM_PLAY_MODE, Player.getInstance().playMode);
        Screens.tap(Screens.view(play, R.id.fragment_play_replay_iv));
        assertEquals(Player.Constant.ORDER_PLAY_MODE, Player.getInstance().playMode);

        // the seek bar reports the duration once a second; then a tap at its middle seeks there
        Screens.waitFor(() -> !"0:00".equals(Screens.<android.widget.TextView>view(play, R.id.fragment_play_duration).getText().toString()), 4000);
        // The tap lands at the bar's middle: half of 1,200,000 ms is 600,000, and the check allows
        // 100,000 either way.
        Screens.tap(Screens.view(play, R.id.fragment_play_seekbar));
        int position = Player.getInstance().mediaPlayer.getCurrentPosition();
        assertTrue("at " + position, position >= 500000 && position <= 700000);
    }

    @Test
    public void likeDownloadAndShareTheSongPlaying() throws Exception {
        MainActivity home = home();
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        Screens.waitFor(() -> playing("song-star.mp3"), 5000);
        Screens.tap(Screens.view(home, R.id.activity_main_bottom));
        Activity play = Screens.next(home, 2000);
        // The id is read before the like taps, and FavoriteManager is checked with it after each
        // tap.
        String id = MusicUtils.getInstance().getCurrenMusicModel().getId();

        ToggleButton like = Screens.view(play, R.id.fragment_play_like_togglebutton);
        Screens.tap(like);
        assertTrue(like.isChecked());
        assertTrue(FavoriteManager.getInstance().isFavorite(0, id));
        Screens.tap(like);
        assertFalse(like.isChecked());
        assertFalse(FavoriteManager.getInstance().isFavorite(0, id));

        // The download button must lead, within 8 s, to a downloaded entry for the current song's
        // URL.
        Screens.tap(Screens.view(play, R.id.fragment_play_download_iv));
        assertTrue(Screens.waitFor(() -> com.talsaro.android.KidApp.models.entity.FileDownloadedLog.querySingleByDownpath(
                MusicUtils.getInstance().getCurrenMusicModel().getUrl()) != null, 8000));

        // lastShared is cleared first, so the non-null check proves that this share set it.
        UMSocialService.lastShared = null;
        Screens.tap(Screens.view(play, R.id.fragment_play_share_iv));
        android.app.DialogFragment board = null;
        // The board is taken as the last android.app.DialogFragment in the list.
        for (android.app.Fragment f : play.getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment) {
                board = (android.app.DialogFragment) f;
            }
        }
        android.widget.GridView cells = board.getDialog().findViewById(R.id.share_board_lv);
        // Item 1 of the share grid is clicked; after 300 ms the shared text must contain the
        // song's name.
        cells.performItemClick(null, 1, 1);
        Screens.idle(300);
        assertNotNull(UMSocialService.lastShared);
        assertTrue(UMSocialService.lastShared, UMSocialService.lastShared.contains("小星星"));
    }

    @Test
    public void coverFromTheServiceAndThePlayListPanel() throws Exception {
        for (String name : new String[]{"cover", "thumbnail_cover", "blur"}) {
            // Deleting the three cached images first means the existence checks can only pass on
            // files written during this test.
            new File(ConstantUtils.PHONE_CACHE_PATH, name + ".png").delete();
        }
        MainActivity home = home();
        Screens.tapText(home.getWindow().getDecorView(), "两只老虎");
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        Screens.waitFor(() -> playing("song-star.mp3"), 5000);
        // Robolectric runs no service by itself: run what the app started, the last one for 小星星
        Intent cover = null;
        // The loop drains every started service intent and keeps the last one, which belongs to
        // 小星星 because it was tapped last.
        for (Intent i; (i = shadowOf(home.getApplication()).getNextStartedService()) != null; ) {
            cover = i;
        }
        // The service is created and then given that intent with flags 0 and start id 1.
        Robolectric.buildService(SugrKidService_.class, cover).create().startCommand(0, 1);
        for (String name : new String[]{"cover", "thumbnail_cover", "blur"}) {
            File file = new File(ConstantUtils.PHONE_CACHE_PATH, name + ".png");
            assertTrue(name, Screens.waitFor(file::exists, 8000));
        }

        // The play list panel is a support DialogFragment found by its tag; tapping a row in it
        // switches the song, and the bottom bar follows.
        Screens.tap(Screens.view(home, R.id.activity_main_bottom_list));
        DialogFragment panel = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MainPlayList");
        View rows = panel.getDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(rows).containsAll(java.util.Arrays.asList("小星星", "两只老虎")));
        Screens.tapText(rows, "两只老虎");
        assertTrue(Screens.waitFor(() -> playing("song-tigers.mp3"), 5000));
        assertEquals("两只老虎", Screens.<TextView>view(home, R.id.activity_main_bottom_name).getText().toString());
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        MainActivity home = home();
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        Screens.waitFor(() -> playing("song-star.mp3"), 5000);
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_mine));
        Screens.tapText(home.getWindow().getDecorView(), "设置");
        Screens.tapText(home.getWindow().getDecorView(), "定时关闭");
        Activity timer = Screens.next(home, 2000);
        Screens.tapText(timer.getWindow().getDecorView(), "10分钟后");
        timer.finish();
        // The timer was set to 10 minutes: after nine minutes of looper time the song still plays,
        // and the tenth minute stops it and unchecks the bar's toggle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(Player.getInstance().mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(Player.getInstance().mediaPlayer.isPlaying());
        assertFalse(Screens.<ToggleButton>view(home, R.id.activity_main_bottom_play).isChecked());
    }

    static long clocks() {
        // Counts the live ScreenLockActivity.TimeThread threads among all JVM threads, so the
        // tests compare counts before and after rather than expecting zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ScreenLockActivity.TimeThread).count();
    }

    @Test
    public void screenOffWhilePlayingShowsTheLockPlayerWhenSetOn() throws Exception {
        MainActivity home = home();
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        Screens.waitFor(() -> playing("song-star.mp3"), 5000);
        // Exactly one clock must start with the lock player, and finishing the lock player must
        // bring the count back within 2 s.
        long before = clocks();
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity lock = Screens.next(home, 2000);
        assertTrue(lock instanceof ScreenLockActivity);
        assertEquals(1, clocks() - before);
        assertTrue(Screens.texts(lock.getWindow().getDecorView()).contains("小星星"));
        Screens.tap(Screens.view(lock, R.id.activity_screen_lock_play));
        assertFalse(Player.getInstance().mediaPlayer.isPlaying());
        Screens.tap(Screens.view(lock, R.id.activity_screen_lock_play));
        assertTrue(Player.getInstance().mediaPlayer.isPlaying());
        lock.finish();
        // a finished lock player's clock stops
        assertTrue(Screens.waitFor(() -> clocks() == before, 2000));

        // the setting switched off in the settings: no lock player
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_mine));
        Screens.tapText(home.getWindow().getDecorView(), "设置");
        // The tap switches the lock player setting off, so a second screen-off starts no activity
        // within 1 s.
        Screens.tap(Screens.view(home, R.id.fragment_mine_config_screenlock_setting));
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(Screens.next(home, 1000));
    }

    @Test
    public void aPauseWhilePreparingHoldsAndAReleasedPlayerIgnoresPlayAndPause() {
        // newInstance gives a Player apart from the one the screens use; pause is called while it
        // is still preparing.
        Player player = Player.newInstance();
        player.start(System.getProperty("storyhub.api") + "/media/song-star.mp3", null);
        player.pause();
        // Once prepared, the player stays paused with PAUSE_STATUS, so the early pause was kept;
        // play then starts it.
        assertTrue(Screens.waitFor(player::getPrepared, 5000));
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(Player.Constant.PAUSE_STATUS, player.playStatus);
        player.play();
        assertTrue(player.mediaPlayer.isPlaying());

        // After destory, pause and play must change nothing: the status stays PLAY_STATUS, where
        // play() left it.
        player.destory();
        player.pause();
        player.play();
        assertEquals(Player.Constant.PLAY_STATUS, player.playStatus);
    }
}
