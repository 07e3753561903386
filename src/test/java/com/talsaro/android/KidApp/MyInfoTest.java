/*
 * Tests the my-info screen reached from the home menu: avatar via camera or photo picker followed
 * by crop and upload, nickname edit, child gender and birthday, and logout. Each result is checked
 * both in the views and in the account profile read back through AccountTest.api. Before each test
 * a MediaStoreStandIn provider is registered for the media store authority and a fresh account is
 * made. Its cookie goes into the userinfo preferences and onto SugrKidApp.sugrSDKHelper, and
 * external storage is marked mounted. Robolectric does not run activities started for a result, so
 * tests start them or write their output file themselves and feed results back with receiveResult.
 * Two tests switch to AccountTest.offline() and restore storyhub.api in finally.
 */
package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talsaro.android.KidApp.activitys.EditUserInfoActivity_;
import com.talsaro.android.KidApp.activitys.PhotoPickerActivity;
import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 9: my info (avatar, nickname, child birthday and gender, logout) from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    /**
     * The fresh account's session cookie, sent by profile() and compared in the failed-logout
     * test.
     */
    String cookie;

    /** Logged in as a fresh account, as LoginActivity leaves it. */
    /** The phone's media store: it keeps the file:// address a camera request names (as targetSdk 22 asks). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Answers every call the same way, whatever method is named, wrapping arg as a file Uri
         * under EXTRA_STREAM; the other overrides return null, 0 or true and carry no behaviour.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Lets replies to this test's requests (e.g. the home screen's reload) land before the next test. */
    @After
    public void settle() {
        Screens.idle(1000);
    }

    @Before
    public void loggedIn() throws Exception {
        // Registered first, so any call to the MediaStore authority during the test reaches
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        new AccountTest().fresh();
        // The account is made with AccountTest.phone(8) and password abc123, and the cookie it
        // returns is the one the app is given below.
        cookie = AccountTest.account(AccountTest.phone(8), "abc123");
        // The cookie goes both to the userinfo preference and to the SDK helper, the two places
        // the logout test later expects to be cleared.
        new SharedMethodUtils().setStringSharedValue(RuntimeEnvironment.getApplication(), "userinfo", "cookie", cookie);
        SugrKidApp.sugrSDKHelper.setCookie(cookie);
        // Marks external storage as mounted for the photo and crop files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Home screen, menu, "my info". */
    static Activity myInfo() throws Exception {
        Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
        // Idling 1 s lets the home screen settle before the menu item is clicked; the activity
        // that click starts within 2 s is returned after another 300 ms.
        Screens.idle(1000);
        Screens.view(home, R.id.slidemenu_my_info).performClick();
        Activity info = Screens.next(home, 2000);
        Screens.idle(300);
        return info;
    }

    String profile() throws Exception {
        // An empty POST to the profile endpoint with this test's cookie; callers search the raw
        // reply text for the fields they expect.
        return AccountTest.api("POST", "/api/v2/account/profile", "", cookie);
    }

    /**
     * Writes an 8x8 PNG of one ARGB colour, creating parent directories, and returns the bytes as
     * written to disk so a caller can compare their length with a later download.
     */
    static byte[] png(File file, int colour) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /** Taps a button of the latest "take a photo / pick one" choice. */
    static void choose(Activity info, int button) {
        Screens.view(info, R.id.fragment_userinfo_cover_ll).performClick();
        // The button is looked up on the latest alert dialog's window, so this must run right
        // after the click that opened that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(button).performClick();
    }

    /** The crop app writes its square to the given output; the avatar then goes up and is kept. */
    void cropAndUpload(Activity info) throws Exception {
        // The crop request is the next activity started for a result after the camera or picker
        // result was fed back, and its output extra names where the cropped image must be written.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        byte[] square = png(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 0xff2288ee);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // String.valueOf turns a still-null picture into text; the test waits up to 8 s for the
        // picture address to point under /uploads/avatar/.
        assertTrue(Screens.waitFor(() -> String.valueOf(SugrKidApp.sugrSDKHelper.getUserPicture()).contains("/uploads/avatar/"), 8000));
        String url = SugrKidApp.sugrSDKHelper.getUserPicture();
        assertTrue(url, profile().contains(url));
        // Downloading the avatar must return exactly as many bytes as the square written above.
        assertEquals(square.length, new URL(url).openStream().readAllBytes().length);
    }

    @Test
    public void avatarFromCamera() throws Exception {
        Activity info = myInfo();
        choose(info, R.id.dialog_photo_picker_select_button1);
        // The camera request names its output Uri in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A red PNG written there acts as the camera's picture.
        png(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xffee2222);
        // RESULT_OK is fed back with no data intent, after which cropAndUpload expects the crop
        // request.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndUpload(info);
    }

    @Test
    public void avatarFromPhotoPicker() throws Exception {
        // Written before the screen opens, so the picker grid has an item at position 0.
        png(new File(ConstantUtils.LOCALDIR, "images/kid.png"), 0xff22ee22);
        Activity info = myInfo();
        choose(info, R.id.dialog_photo_picker_select_button2);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The pick intent is started here by hand, and the result code and intent the picker sets
        // on the item click are handed back to the info screen.
        Activity picker = Screens.start(PhotoPickerActivity.class, pick.intent);
        GridView grid = Screens.view(picker, R.id.activity_photo_picker_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        cropAndUpload(info);
    }

    @Test
    public void nickname() throws Exception {
        Activity info = myInfo();
        Screens.view(info, R.id.fragment_userinfo_child).performClick();
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity editor = Screens.start(EditUserInfoActivity_.class, edit);
        ((EditText) Screens.view(editor, R.id.activity_edit_user_info_nick_et)).setText("豆豆");
        // The header's right text view saves, and the editor must be finishing at once before its
        // result is fed back.
        Screens.view(editor, R.id.fragment_back_header_right_tv).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TextView name = Screens.view(info, R.id.fragment_userinfo_name);
        assertTrue(Screens.waitFor(() -> "豆豆".equals(name.getText().toString()), 5000));
        // The server profile must hold the new name as a JSON field.
        assertTrue(profile().contains("\"name\":\"豆豆\""));
    }

    @Test
    public void childGenderAndBirthday() throws Exception {
        Activity info = myInfo();
        TextView birth = Screens.view(info, R.id.fragment_userinfo_child_birth_tv);
        TextView gender = Screens.view(info, R.id.fragment_userinfo_child_gender_tv);
        // The birthday view's colour while unset is recorded, so the gender change can be shown
        // not to restyle it.
        int unset = birth.getCurrentTextColor();
        Screens.view(info, R.id.fragment_userinfo_child_gender_ll).performClick();
        // button2 of the gender dialog must show 女 on screen and save female on the server.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_gender_picker_select_button2).performClick();
        assertTrue(Screens.waitFor(() -> "女".equals(gender.getText().toString()), 5000));
        // Choosing a gender leaves the unset birthday as it was.
        assertEquals(unset, birth.getCurrentTextColor());
        Screens.idle(200);
        Screens.view(info, R.id.fragment_userinfo_child_birth_ll).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(2019, 2, 3) means 3 March 2019, shown as
        // 2019-03-03.
        picker.updateDate(2019, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "2019-03-03".equals(birth.getText().toString()), 5000));
        String baby = profile();
        // The server keeps the birthday as a midnight UTC timestamp.
        assertTrue(baby, baby.contains("\"birthday\":\"2019-03-03T00:00:00.000Z\"") && baby.contains("\"gender\":\"female\""));
        // offline() returns the previous storyhub.api value, which finally puts back so later
        // tests reach the server again.
        String api = AccountTest.offline();
        try {
            Screens.view(info, R.id.fragment_userinfo_child_gender_ll).performClick();
            // button1 picks the other gender, and with the server unreachable the screen must show
            // the sync-failure toast.
            ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_gender_picker_select_button1).performClick();
            assertTrue(AccountTest.toast("同步失败"));
        } finally {
            System.setProperty("storyhub.api", api);
        }
    }

    @Test
    public void logout() throws Exception {
        Activity info = myInfo();
        Screens.view(info, R.id.fragment_userinfo_logout).performClick();
        Screens.idle(300);
        // button1 of the two-button dialog confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_button1).performClick();
        assertTrue(Screens.waitFor(info::isFinishing, 5000));
        // Both cookie copies must be null, a com.talsaro.logout broadcast must have gone out, and
        // the server must now answer the old cookie with login required.
        assertNull(SugrKidApp.sugrSDKHelper.getCookie());
        assertNull(AccountTest.cookie());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.talsaro.logout".equals(i.getAction())));
        assertTrue(profile().contains("login required"));
    }

    @Test
    public void aFailedLogoutClosesItsDialog() throws Exception {
        Activity info = myInfo();
        String api = AccountTest.offline();
        try {
            Screens.view(info, R.id.fragment_userinfo_logout).performClick();
            Screens.idle(300);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_button1).performClick();
            // Passes once a latest dialog exists and is no longer showing, within 5 s; the cookie
            // must be unchanged because the logout never reached the server.
            assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 5000));
            assertEquals(cookie, SugrKidApp.sugrSDKHelper.getCookie());
        } finally {
            System.setProperty("storyhub.api", api);
        }
    }
}
