package com.talsaro.android.KidApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app's screens as a user would: starts, waits, follows started activities. */
public final class Screens {

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper and lets real threads (network, files) work until done() or timeout. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Starts the activity the given one asked for, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from, long millis) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        if (next[0] == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return start(cls, next[0]);
    }

    /** The texts of every visible TextView on the screen. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static <V extends View> V view(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    /** On the guide's last page: picks a girl, a birthday (2020-06-01) and taps Enter. */
    public static void fillGuide(Activity guide) {
        ((android.support.v4.view.ViewPager) view(guide, R.id.activity_guide_vp)).setCurrentItem(3, false);
        idle(300);
        view(guide, R.id.guide_page_4_girl_ll).performClick();
        idle(300);
        view(guide, R.id.guide_page_4_birthday_ll).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 5, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        view(guide, R.id.guide_page_4_enter_ll).performClick();
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public static File png(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
    /** Signs a new account up with the server (SMS code, then signup) and keeps its cookie as RegisterActivity does. */
    public static String logIn(String phone) throws Exception {
        post("/sms/code", "phone=" + phone);
        java.net.HttpURLConnection c = post("/api/v2/signup", "mobile=" + phone + "&password="
                + com.talsaro.android.KidApp.utils.MD5Utils.md5("secret1") + "&code=" + StandInServer.smsCode(phone) + "&zone=86&type=a");
        String cookie = c.getHeaderField("Set-Cookie");
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        new com.talsaro.android.KidApp.utils.SharedMethodUtils().setStringSharedValue(app, "userinfo", "cookie", cookie);
        new com.talsaro.android.KidApp.utils.SharedMethodUtils().setStringSharedValue(app, "userinfo", "mobile", phone);
        com.talsaro.android.KidApp.SugrKidApp.sugrSDKHelper.setCookie(cookie);
        return cookie;
    }

    /** Forgets any session, as after a logout. */
    public static void logOut() {
        new com.talsaro.android.KidApp.utils.SharedMethodUtils().clearSharedValue(org.robolectric.RuntimeEnvironment.getApplication(), "userinfo");
        com.talsaro.android.KidApp.SugrKidApp.sugrSDKHelper.setCookie(null);
    }

    /** A form POST to the stand-in server (with the app's cookie when logged in); the answer is read. */
    public static java.net.HttpURLConnection post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        c.getInputStream().readAllBytes();
        return c;
    }

    /** A GET to the stand-in server with the app's session cookie, as text. */
    public static String get(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.url() + path).openConnection();
        String cookie = com.talsaro.android.KidApp.SugrKidApp.sugrSDKHelper.getCookie();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie.split(";")[0]);
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
    /** The first visible TextView on the screen showing exactly this text, or null. */
    public static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text, or the nearest clickable parent of it. */
    public static void tap(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(300);
    }

    /** Turns Wi-Fi and mobile data off (or on) as the app's network checks see them. */
    public static void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
        }
    }
    /** The microphone hears a 440 Hz tone (16-bit stereo, 11025 Hz), delivered at real-time pace. */
    public static void microphone() {
        long[] frame = {0};
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 3 < offset + size; i += 4, frame[0]++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame[0] / 11025.0));
                    data[i] = data[i + 2] = (byte) v;
                    data[i + 1] = data[i + 3] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Every data source plays (one second long); returns the media players the app creates from now on. */
    public static List<android.media.MediaPlayer> players() {
        List<android.media.MediaPlayer> players = java.util.Collections.synchronizedList(new ArrayList<>());
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        return players;
    }

    /** Whether one of these players is playing this file or URL. */
    public static boolean playing(List<android.media.MediaPlayer> players, String source) {
        synchronized (players) {
            return players.stream().anyMatch(p -> org.robolectric.shadows.util.DataSource.toDataSource(source)
                    .equals(shadowOf(p).getDataSource()) && p.isPlaying());
        }
    }
    /** Taps a button of the dialog fragment the activity shows (DialogTwoButton and the like). */
    public static void dialogButton(Activity a, int id) {
        idle(200);
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) {
                f.getView().findViewById(id).performClick();
                idle(300);
                return;
            }
        }
        throw new AssertionError("no dialog with that button");
    }
}
