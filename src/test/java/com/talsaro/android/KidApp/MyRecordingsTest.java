/*
 * Tests the my-recordings list and its play screen on records made by recording(): a copied MP3, a
 * 2x2 red cover PNG and a RecordLog row marked compounded, followed by retRecordList on the SDK
 * helper. Each test starts with StandInServer.url(), Screens.logOut() and the network on, and
 * keeps Screens.players() so playback can be checked. Uploads are followed by a record's r_status
 * reaching 2, and the server side is read through Screens.get. Other checks cover deletes by menu
 * and by long press, delete failures that must close the dialog and keep the row, and a play
 * screen closed mid-upload.
 */
package com.talsaro.android.KidApp;

import static com.talsaro.android.KidApp.Screens.view;
import static com.talsaro.android.KidApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.talsaro.android.KidApp.activitys.MineRecordListActivity_;
import com.talsaro.android.KidApp.activitys.RecordPlayActivity_;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.views.dialog.RecordDeleteDialog;
import com.talsaro.android.KidApp.views.dialog.ShareBoardDialogFragment;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Job 7: my recordings, played, uploaded and shared, deleted on the phone and on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordingsTest {
    /**
     * MediaPlayer instances created during the test, taken from Screens.players() in setUp and
     * searched by Screens.playing.
     */
    List<MediaPlayer> players;

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.logOut();
        Screens.network(true);
        players = Screens.players();
    }

    /** A finished free recording with a cover, as the record jobs leave it. */
    private static String recording(String title, long time) throws Exception {
        // The time in ms becomes the uid that names uid.mp3 and uidcover.png under RECORD_PATH;
        // callers pass distinct times, and the tests below expect the list to show newer times
        // first.
        String uid = String.valueOf(time);
        new File(ConstantUtils.RECORD_PATH).mkdirs();
        // REPLACE_EXISTING lets a repeated uid overwrite the earlier copy.
        Files.copy(new File("stubs/server/media/story-fish.mp3").toPath(), new File(ConstantUtils.RECORD_PATH, uid + ".mp3").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        File cover = new File(ConstantUtils.RECORD_PATH, uid + "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecordLog.saveLog(null, title, cover.getPath(), null, uid, null);
        // The log is saved, reloaded by uid to set r_text8 to the uid, saved again, and only then
        // marked compounded.
        RecordLog log = RecordLog.getLogByUid(uid);
        log.r_text8 = uid;
        log.save();
        RecordLog.updateStatus(uid, RecordLog.R_STATUS_COMPOUNDED);
        // Called last, once the row is complete.
        SugrKidApp.sugrSDKHelper.retRecordList();
        return uid;
    }

    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    @Test
    public void aRecordingPlaysUploadsSharesAndIsDeletedOnTheServer() throws Exception {
        // 138 followed by up to eight digits of nanoTime gives each run a different phone number
        // to log in with.
        Screens.logIn("138" + System.nanoTime() % 100000000);
        String uid = recording("小船", System.currentTimeMillis());
        Activity list = Screens.start(MineRecordListActivity_.class, new Intent());
        ListView rows = view(list, R.id.fragment_myrecord_listview);
        // Position 0 is the only row, and clicking it must open RecordPlayActivity_ within 3 s.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity play = Screens.next(list, 3000);
        assertTrue(play instanceof RecordPlayActivity_);
        assertTrue(texts(play).contains("小船"));
        // The root's background becomes a BitmapDrawable once the cover is loaded, within 5 s.
        assertTrue(waitFor(() -> view(play, R.id.activity_record_play_root).getBackground() instanceof BitmapDrawable, 5000));
        view(play, R.id.activity_record_play_play_icon).performClick();
        Screens.idle(300);
        // Playback must use the recording's own MP3 path.
        assertTrue(Screens.playing(players, ConstantUtils.RECORD_PATH + File.separator + uid + ".mp3"));

        // Clicking the upload root must lead within 10 s to the share board, by which time
        // r_status is 2 and r_text4 holds the server's story id.
        view(play, R.id.activity_record_play_upload_progressbar_root).performClick();
        assertTrue(waitFor(() -> play.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareBoardDialogFragment), 10000));
        assertEquals(2, RecordLog.getLogByUid(uid).r_status);
        String storyId = RecordLog.getLogByUid(uid).r_text4;
        assertTrue(Screens.get("/api/v2/mystories").contains("小船"));
        android.app.Fragment board = play.getFragmentManager().getFragments().stream().filter(f -> f instanceof ShareBoardDialogFragment).findFirst().get();
        ((GridView) board.getView().findViewById(R.id.share_board_lv)).performItemClick(null, 1, 1);
        assertTrue(UMSocialService.lastShared, UMSocialService.lastShared.startsWith("platform=WEIXIN "));
        assertTrue(UMSocialService.lastShared.contains("我正在用自己的声音给孩子讲故事小船"));
        assertTrue(UMSocialService.lastShared.contains("https://app.example/stories/" + storyId));

        Screens.idle(300);
        // The row's expand icon reveals the delete action, which is tapped by its text; the row,
        // the server's mystories entry and the log row must all go.
        rows.getChildAt(0).findViewById(R.id.item_myrecord_story_expand_icon_root).performClick();
        Screens.idle(300);
        Screens.tap(list, "删除");
        assertTrue(waitFor(() -> !texts(list).contains("小船"), 5000));
        assertFalse(Screens.get("/api/v2/mystories").contains("小船"));
        assertNull(RecordLog.getLogByUid(uid));
    }

    @Test
    public void aPlayScreenClosedDuringItsUploadShowsNoShareBoardAndStopsItsRequestThreads() throws Exception {
        Screens.logIn("138" + System.nanoTime() % 100000000);
        String uid = recording("小桥", System.currentTimeMillis());
        long before = requestThreads();
        // Built with an ActivityController rather than Screens.start so the test can run pause,
        // stop and destroy itself after finishing the screen mid-upload; position 0 picks the only
        // recording.
        ActivityController<RecordPlayActivity_> c = Robolectric.buildActivity(RecordPlayActivity_.class,
                new Intent().putExtra(RecordManager.KEY_RECORDLIST_POSITION, 0)).setup();
        Activity play = c.get();
        view(play, R.id.activity_record_play_upload_progressbar_root).performClick();
        play.finish();
        // The upload still reaches status 2 after finish, yet no share board may be added to the
        // finished screen.
        assertTrue(waitFor(() -> RecordLog.getLogByUid(uid).r_status == 2, 10000));
        Screens.idle(300);
        assertTrue(play.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ShareBoardDialogFragment));
        c.pause().stop().destroy();
        // The number of Volley NetworkDispatcher threads, counted before the screen existed, must
        // come back within 3 s of destroy.
        assertTrue(waitFor(() -> requestThreads() == before, 3000));
    }

    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void afterAListRefreshALongPressDeletesTheRecordingShown() throws Exception {
        long now = System.currentTimeMillis();
        String older = recording("旧故事", now - 60000), newer = recording("新故事", now);
        Activity list = Screens.start(MineRecordListActivity_.class, new Intent());
        // The list-update broadcast reloads the list, after which the older recording sits at
        // position 1 below the newer.
        list.sendBroadcast(new Intent("com.talsaro.android.record_list_update"));
        Screens.idle(300);
        ListView rows = view(list, R.id.fragment_myrecord_listview);
        assertEquals("旧故事", ((RecordLog) rows.getItemAtPosition(1)).r_text1);
        // The long-press listener is called directly for position 1, then the delete dialog's
        // button is pressed; with no login this is a phone-only delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        Screens.dialogButton(list, R.id.view_record_delete_dialog_delete);
        assertFalse(texts(list).contains("旧故事"));
        assertTrue(texts(list).contains("新故事"));
        assertNull(RecordLog.getLogByUid(older));
        // Only the older one goes, and the newer MP3 stays on disk.
        assertTrue(new File(ConstantUtils.RECORD_PATH, newer + ".mp3").exists());
    }

    @Test
    public void anUploadMarksItsOwnRecordingWhenARowAboveIsDeletedMeanwhile() throws Exception {
        Screens.logIn("138" + System.nanoTime() % 100000000);
        long now = System.currentTimeMillis();
        // Offsets of 120 s, 60 s and 0 s put 河里 at row 0, 山上 at row 1 and 海边 at row 2.
        String oldest = recording("海边", now - 120000), middle = recording("山上", now - 60000), newest = recording("河里", now);
        Activity list = Screens.start(MineRecordListActivity_.class, new Intent());
        ListView rows = view(list, R.id.fragment_myrecord_listview);
        // the upload of 山上 starts, and before it ends the row above it is deleted on the phone
        rows.getChildAt(1).findViewById(R.id.item_myrecord_story_expand_icon_root).performClick();
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // Runs the pending transaction so the RecordDeleteDialog fragment exists before the loop
        // looks for it.
        list.getFragmentManager().executePendingTransactions();
        for (android.app.Fragment f : list.getFragmentManager().getFragments()) {
            if (f instanceof RecordDeleteDialog) {
                f.getView().findViewById(R.id.view_record_delete_dialog_delete).performClick();
            }
        }
        assertNull(RecordLog.getLogByUid(newest));
        // The upload must mark the recording it began with, 山上, as 2 within 15 s, while 海边, which
        // moved up into row 1 after the delete, keeps status 1.
        assertTrue(waitFor(() -> RecordLog.getLogByUid(middle).r_status == 2, 15000));
        assertEquals(1, RecordLog.getLogByUid(oldest).r_status);
    }

    @Test
    public void aDeleteTheServerRefusesOrCannotReachClosesItsDialogAndSaysSo() throws Exception {
        Screens.logIn("138" + System.nanoTime() % 100000000);
        String uid = recording("小船", System.currentTimeMillis());
        // uploaded once, but no longer on the server
        RecordLog.updateStatus(uid, RecordLog.R_STATUS_UPLOADED);
        RecordLog.updateObjectIdAndResourceUrl(uid, "https://app.example/gone.mp3", "gone");
        SugrKidApp.sugrSDKHelper.retRecordList();
        FragmentActivity list = Screens.start(MineRecordListActivity_.class, new Intent());
        ListView rows = view(list, R.id.fragment_myrecord_listview);
        rows.getChildAt(0).findViewById(R.id.item_myrecord_story_expand_icon_root).performClick();
        Screens.idle(300);
        String api = System.getProperty("storyhub.api");
        for (String server : new String[]{api, "http://127.0.0.1:1"}) {
            // Reset so the toast waited for comes from this round.
            ShadowToast.reset();
            System.setProperty("storyhub.api", server);
            try {
                Screens.tap(list, "删除");
                assertTrue(waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
            } finally {
                System.setProperty("storyhub.api", api);
            }
            // After either failure the record_delete dialog must be gone and the row still listed.
            assertNull(list.getSupportFragmentManager().findFragmentByTag("record_delete"));
            assertTrue(texts(list).contains("小船"));
        }
    }
}
