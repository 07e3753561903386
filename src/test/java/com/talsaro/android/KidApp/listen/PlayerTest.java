package com.talsaro.android.KidApp.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static MainActivity home() {
        MainActivity home = Screens.start(MainActivity.class, new Intent());
        Screens.waitFor(() -> Screens.find(home.getWindow().getDecorView(), "小星星") != null, 8000);
        return home;
    }

    /** True while the player plays this file of the server, or this local path. */
    static boolean playing(String source) {
        Player player = Player.getInstance();
        String url = source.startsWith("/") ? source : System.getProperty("storyhub.api") + "/media/" + source;
        return player.mediaPlayer.isPlaying() && DataSource.toDataSource(url).equals(shadowOf(player.mediaPlayer).getDataSource());
    }

    @Test
    public void firstSongTappedPlaysAndTheBarFollows() throws Exception {
        MainActivity home = home();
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
        Screens.tapText(home.getWindow().getDecorView(), "两只老虎");
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        Screens.waitFor(() -> playing("song-star.mp3"), 5000);

        Screens.tap(Screens.view(home, R.id.activity_main_bottom));
        Activity play = Screens.next(home, 2000);
        assertTrue(Screens.texts(play.getWindow().getDecorView()).contains("小星星"));

        ToggleButton playToggle = Screens.view(play, R.id.fragment_play_play_iv);
        Screens.tap(playToggle);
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
        assertEquals(Player.Constant.SINGLE_CYCLE_MODE, Player.getInstance().playMode);
        Screens.tap(Screens.view(play, R.id.fragment_play_replay_iv));
        assertEquals(Player.Constant.RANDOM_PLAY_MODE, Player.getInstance().playMode);
        Screens.tap(Screens.view(play, R.id.fragment_play_replay_iv));
        assertEquals(Player.Constant.ORDER_PLAY_MODE, Player.getInstance().playMode);

        // the seek bar reports the duration once a second; then a tap at its middle seeks there
        Screens.waitFor(() -> !"0:00".equals(Screens.<android.widget.TextView>view(play, R.id.fragment_play_duration).getText().toString()), 4000);
        Screens.tap(Screens.view(play, R.id.fragment_play_seekbar));
        int position = Player.getInstance().mediaPlayer.getCurrentPosition();
        assertTrue("at " + position, position >= 25000 && position <= 35000);
    }

    @Test
    public void likeDownloadAndShareTheSongPlaying() throws Exception {
        MainActivity home = home();
        Screens.tapText(home.getWindow().getDecorView(), "小星星");
        Screens.waitFor(() -> playing("song-star.mp3"), 5000);
        Screens.tap(Screens.view(home, R.id.activity_main_bottom));
        Activity play = Screens.next(home, 2000);
        String id = MusicUtils.getInstance().getCurrenMusicModel().getId();

        ToggleButton like = Screens.view(play, R.id.fragment_play_like_togglebutton);
        Screens.tap(like);
        assertTrue(like.isChecked());
        assertTrue(FavoriteManager.getInstance().isFavorite(0, id));
        Screens.tap(like);
        assertFalse(like.isChecked());
        assertFalse(FavoriteManager.getInstance().isFavorite(0, id));

        Screens.tap(Screens.view(play, R.id.fragment_play_download_iv));
        assertTrue(Screens.waitFor(() -> com.talsaro.android.KidApp.models.entity.FileDownloadedLog.querySingleByDownpath(
                MusicUtils.getInstance().getCurrenMusicModel().getUrl()) != null, 8000));

        UMSocialService.lastShared = null;
        Screens.tap(Screens.view(play, R.id.fragment_play_share_iv));
        android.app.DialogFragment board = null;
        for (android.app.Fragment f : play.getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment) {
                board = (android.app.DialogFragment) f;
            }
        }
        android.widget.GridView cells = board.getDialog().findViewById(R.id.share_board_lv);
        cells.performItemClick(null, 1, 1);
        Screens.idle(300);
        assertNotNull(UMSocialService.lastShared);
        assertTrue(UMSocialService.lastShared, UMSocialService.lastShared.contains("小星星"));
    }
}
