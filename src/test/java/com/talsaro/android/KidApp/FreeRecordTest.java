/*
 * Walks the free-recording job through Robolectric screens against StandInServer: choose a server
 * bgm, record, title it, pick and crop a cover, then find the recording saved and listed. setUp
 * logs out, turns the network on and prepares the microphone and players before any screen starts.
 * The second test taps the entrance while another card is current and checks that the bgm fetch
 * only restores the button label, with no crash on any thread and no screen opened.
 */
package com.talsaro.android.KidApp;

import static com.talsaro.android.KidApp.Screens.view;
import static com.talsaro.android.KidApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talsaro.android.KidApp.activitys.EditStoryInfoActivity;
import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 6: free recording over a bgm from the server, title and cover, saved in my recordings. */
@RunWith(RobolectricTestRunner.class)
public class FreeRecordTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.logOut();
        Screens.network(true);
        Screens.microphone();
        Screens.players();
    }

    @Test
    public void freeRecordingOverABgmIsSavedWithTitleAndCover() throws Exception {
        Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
        ViewPager pager = view(home, R.id.activity_rec_story_galleryview);
        // The gallery's adapter appears only after the home data loads, so the test waits up to
        // ten seconds.
        assertTrue(waitFor(() -> pager.getAdapter() != null, 10000));
        // Card 0 holds the free-recording entrance.
        pager.setCurrentItem(0, false);
        Screens.idle(300);
        view(home, R.id.fragment_freedom_record_entrance_button).performClick();
        // Waits up to 15 seconds, since the bgm list comes from the server.
        Activity select = Screens.next(home, 15000);
        assertTrue(Screens.texts(select.getWindow().getDecorView()).containsAll(java.util.List.of("摇篮", "森林", "大海")));
        GridView grid = view(select, R.id.activity_story_bgm_select_gv);
        // each circle in its own bgm's colour, not all in the last one's
        assertEquals(Color.parseColor("#5f3dc4"),
                ((GradientDrawable) grid.getChildAt(0).findViewById(R.id.item_bgm_select_circle_fl).getBackground()).getColor().getDefaultColor());
        // Chooses the second bgm before going on.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Screens.tap(select, "下一步");

        Activity free = Screens.next(select, 3000);
        view(free, R.id.activity_freedom_record_start_iv).performClick();
        // Records for a second before pausing.
        Screens.idle(1000);
        view(free, R.id.activity_freedom_record_pause_iv).performClick();
        // This button ends the recording and opens the edit screen.
        view(free, R.id.activity_freedom_record_reset_bt_in).performClick();

        Activity edit = Screens.next(free, 3000);
        assertTrue(edit instanceof EditStoryInfoActivity);
        Screens.tap(edit, "下一步");
        // Going on without a title is refused with this toast.
        assertEquals("请填写故事名字", ShadowToast.getTextOfLatestToast());

        File photo = new File(ConstantUtils.FILE_PIC_SCREENSHOT, "beach.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2×2 blue PNG in the screenshot folder, so the photo picker has an image to list.
            Bitmap.createBitmap(new int[]{Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((android.view.View) view(edit, R.id.activity_edit_story_info_cover_iv).getParent()).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_photo_picker_select_button2).performClick();
        // peek leaves the intent recorded, so it can be matched when results come back.
        Intent pick = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Activity picker = Screens.next(edit, 1000);
        GridView photos = view(picker, R.id.activity_photo_picker_gv);
        int i = ((android.widget.Adapter) photos.getAdapter()).getCount() - 1;
        // Picks the grid's last entry.
        photos.performItemClick(null, i, i);
        // A phone with no crop screen keeps the edit screen open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The same result again with checks off, so the crop request is recorded this time.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is copied to the crop's output path, standing for the cropped image the crop
        // screen would write there.
        java.nio.file.Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

        ((EditText) view(edit, R.id.activity_edit_story_info_story_name_et)).setText("海边的故事");
        Screens.tap(edit, "下一步");
        Activity list = Screens.next(edit, 3000);
        // Status 1 appears only once the recording is mixed and converted, which can take up to 20
        // seconds.
        assertTrue(waitFor(() -> RecordLog.getLogByStatus(1).size() == 1, 20000));
        RecordLog log = RecordLog.getLogByStatus(1).get(0);
        assertEquals("海边的故事", log.r_text1);
        // The cover stored is the cropped file, not the picked photo.
        assertEquals(cropped.getPath(), log.r_text2);
        assertTrue(new File(log.r_record).length() > 1000);
        Screens.idle(300);
        assertNotNull(Screens.find(list.getWindow().getDecorView(), "海边的故事"));
    }

    @Test
    public void bgmFetchedWhileAnotherCardShowsOnlyRestoresTheLabel() throws Exception {
        List<Throwable> thrown = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler given = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread, including background fetches, and is restored in
        // the finally block.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
            ViewPager pager = view(home, R.id.activity_rec_story_galleryview);
            assertTrue(waitFor(() -> pager.getAdapter() != null, 10000));
            // Card 1 is current, so the free-recording card is not the one showing when its button
            // is tapped.
            pager.setCurrentItem(1, false);
            Screens.idle(300);
            TextView label = view(home, R.id.fragment_freedom_record_entrance_button_tv);
            view(home, R.id.fragment_freedom_record_entrance_button).performClick();
            String idle = home.getString(R.string.freedom_record_story);
            // The label first changes while the bgm is fetched, then must return to its idle text
            // within 15 seconds.
            assertTrue(waitFor(() -> !idle.equals(label.getText().toString()), 3000));
            assertTrue(waitFor(() -> idle.equals(label.getText().toString()), 15000));
            Screens.idle(300);
            assertEquals(Collections.emptyList(), thrown);
            // No screen may open when the fetch finishes while another card shows.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(given);
        }
    }
}
