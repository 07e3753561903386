/*
 * Robolectric tests of the recording studio. A story's pages are recorded one by one, joined into
 * result.pcm, encoded to an MP3 and listed; a draft saved on back resumes at the page not yet
 * recorded; a studio opened with a uid that has no log closes without leaving Volley dispatcher
 * threads; and a released recorder is reported with a toast. setUp starts the server, logs out,
 * turns the network on, prepares the microphone through Screens and captures the players list.
 * Files are checked under ConstantUtils.RECORD_PATH, named by song id or by the recording uid kept
 * in a RecordLog's r_text9.
 */
package com.talsaro.android.KidApp;

import static com.talsaro.android.KidApp.Screens.view;
import static com.talsaro.android.KidApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.talsaro.android.KidApp.activitys.MainRecordActivity_;
import com.talsaro.android.KidApp.activitys.MineRecordListActivity_;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 5: record along a story page by page, finish into an MP3, save a draft and resume it. */
@RunWith(RobolectricTestRunner.class)
public class StoryRecordTest {
    /**
     * RABBIT is recorded to a finished MP3 and its title must appear in the list, APPLE is the
     * saved draft, and BIRD is opened and left or used for the failure cases.
     */
    static final String RABBIT = "57a0c0de00000000000000a2", APPLE = "57a0c0de00000000000000a4", BIRD = "57a0c0de00000000000000a5";
    List<MediaPlayer> players;

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.logOut();
        Screens.network(true);
        Screens.microphone();
        // Captured in setUp so that Screens.playing can later find the player started for a page
        // audition.
        players = Screens.players();
    }

    /**
     * Waits up to 15 s for three signs that the story has loaded: play is enabled, the loading
     * layout is not visible, and the file named song id plus bgm.pcm exists.
     */
    private static Activity studio(String song, String uid) {
        Activity studio = Screens.start(MainRecordActivity_.class, new Intent().putExtra("KEY_RESULT_SONGID", song).putExtra("KEY_RESULT_UID", uid));
        assertTrue(waitFor(() -> view(studio, R.id.activity_main_record_play).isEnabled()
                && view(studio, R.id.activity_main_record_loading_root_ll).getVisibility() != View.VISIBLE
                && new File(ConstantUtils.RECORD_PATH, song + "bgm.pcm").exists(), 15000));
        return studio;
    }

    /**
     * One page: play starts recording, it runs for 800 ms, pause ends it, and 200 ms more lets the
     * pause take effect.
     */
    private static void recordPage(Activity studio) {
        view(studio, R.id.activity_main_record_play).performClick();
        Screens.idle(800);
        view(studio, R.id.activity_main_record_pause_iv).performClick();
        Screens.idle(200);
    }

    @Test
    public void pagesAreJoinedMixedWithTheBgmAndMadeAnMp3() throws Exception {
        Activity studio = studio(RABBIT, null);
        // Page 0's background file, song id plus 0bgm.pcm, must already hold data before anything
        // is recorded.
        assertTrue(new File(ConstantUtils.RECORD_PATH, RABBIT + "0bgm.pcm").length() > 0);
        recordPage(studio);
        view(studio, R.id.activity_main_record_audition_myself_bt).performClick();
        Screens.idle(300);
        // The recording's uid is read from r_text9 of the first status-0 RecordLog; page files are
        // the uid plus the page index, so page 0's audition is uid0.wav.
        String uid = RecordLog.getLogByStatus(0).get(0).r_text9;
        assertTrue(Screens.playing(players, ConstantUtils.RECORD_PATH + "/" + uid + "0.wav"));
        view(studio, R.id.activity_main_record_audition_return_bt).performClick();
        view(studio, R.id.activity_main_record_reset_bt).performClick();
        // Reset re-records the current page: the toast must confirm it, and recording then runs
        // 800 ms before the pause.
        assertEquals("已开始重录", ShadowToast.getTextOfLatestToast());
        Screens.idle(800);
        view(studio, R.id.activity_main_record_pause_iv).performClick();

        view(studio, R.id.activity_main_record_next).performClick();
        recordPage(studio);
        // Total length of the two page PCM files, read before finishing; result.pcm must come out
        // exactly this long, so the join neither adds nor drops bytes.
        long voice = new File(ConstantUtils.RECORD_PATH, uid + "0.pcm").length() + new File(ConstantUtils.RECORD_PATH, uid + "1.pcm").length();
        Screens.tap(studio, "完成录制");
        // The second dialog button confirms finishing; the next activity must be the recording
        // list.
        Screens.dialogButton(studio, R.id.dialog_two_button_button2);
        Activity list = Screens.next(studio, 3000);
        assertTrue(list instanceof MineRecordListActivity_);
        File result = new File(ConstantUtils.RECORD_PATH, uid + "result.pcm");
        // Polls up to 20 s for the uid's log to reach r_status 1; after that the list must show
        // the finished text.
        assertTrue(waitFor(() -> RecordLog.getLogByUid(uid).r_status == 1, 20000));
        Screens.idle(300);
        assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("处理完成"));
        assertEquals(voice, result.length());
        byte[] mp3 = Files.readAllBytes(new File(ConstantUtils.RECORD_PATH, uid + ".mp3").toPath());
        // Requires more than 1000 bytes and an MPEG frame sync at the start, the first 11 bits all
        // set; for example, bytes 0xFF 0xFB pass because 0xFB & 0xE0 is 0xE0.
        assertTrue(mp3.length > 1000 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
        assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("小兔子乖乖"));
    }

    @Test
    public void aSavedDraftResumesAtTheFirstPageNotRecorded() throws Exception {
        Activity studio = studio(APPLE, null);
        recordPage(studio);
        // Back in the middle of recording brings up the two-button dialog; pressing button2 must
        // lead to the list offering the resume text.
        studio.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        Screens.dialogButton(studio, R.id.dialog_two_button_button2);
        Activity list = Screens.next(studio, 3000);
        assertTrue(waitFor(() -> Screens.texts(list.getWindow().getDecorView()).contains("继续录制"), 3000));

        // Leaving another story unrecorded clears its own files and keeps the draft's takes.
        File take = new File(ConstantUtils.RECORD_PATH, RecordLog.getLogByStatus(3).get(0).r_text9 + "0.pcm");
        assertTrue(take.exists());
        Activity other = studio(BIRD, null);
        // Reads BIRD's private uid field by reflection and creates its page-0 file by hand;
        // backing out must delete that file while the draft's take survives.
        File own = new File(ConstantUtils.RECORD_PATH, ReflectionHelpers.getField(other, "uid") + "0.pcm");
        own.createNewFile();
        other.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(waitFor(() -> !own.exists(), 3000));
        Screens.idle(200);
        assertTrue(take.exists());

        Screens.tap(list, "继续录制");
        Activity resumed = Screens.next(list, 3000);
        // The resumed studio must land on the page counter "2 / 2", one page past the page already
        // recorded.
        assertTrue(waitFor(() -> "2 / 2".equals(((android.widget.TextView) view(resumed, R.id.activity_main_record_pager_tv)).getText().toString()), 15000));
        recordPage(resumed);
        Screens.tap(resumed, "完成录制");
        Screens.dialogButton(resumed, R.id.dialog_two_button_button2);
        Activity done = Screens.next(resumed, 3000);
        // Exactly one RecordLog may reach status 1, the draft finished after resuming.
        assertTrue(waitFor(() -> RecordLog.getLogByStatus(1).size() == 1, 20000));
        Screens.idle(300);
        assertTrue(Screens.texts(done.getWindow().getDecorView()).contains("处理完成"));
    }

    @Test
    public void aUidWithoutALogOpensTheStudioAndClosingItStopsItsRequestThreads() {
        // Counts live NetworkDispatcher threads before the studio starts; after back and destroy,
        // the count must return to this baseline within 3 s.
        long before = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
        ActivityController<MainRecordActivity_> c = Robolectric.buildActivity(MainRecordActivity_.class,
                new Intent().putExtra("KEY_RESULT_SONGID", BIRD).putExtra("KEY_RESULT_UID", "1")).setup();
        assertTrue(waitFor(() -> view(c.get(), R.id.activity_main_record_play).isEnabled(), 15000));
        // With uid "1", back must finish the activity straight away, and isFinishing confirms it
        // before the lifecycle is run down.
        c.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertTrue(waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count() == before, 3000));
    }

    @Test
    public void aBusyMicrophoneIsReported() {
        Activity studio = studio(BIRD, null);
        // Reaches the AudioRecord through the recordComponent, sugrKidRecord and audioRecord
        // fields by reflection and releases it, so tapping play must show the busy-microphone
        // toast.
        Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(studio, "recordComponent"), "sugrKidRecord");
        ((android.media.AudioRecord) ReflectionHelpers.getField(recorder, "audioRecord")).release();
        view(studio, R.id.activity_main_record_play).performClick();
        assertEquals("录音资源被占用,请关闭相关应用!", ShadowToast.getTextOfLatestToast());
    }
}
