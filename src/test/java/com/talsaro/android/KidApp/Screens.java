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

    /**
     * As after a restart of the app's process: the app's singletons are dropped and the helper
     * loads its data again, as SugrKidApp.onCreate does in a new process. The database stays.
     */
    public static void newProcess() throws Exception {
        String[][] singletons = {{"utils.MusicUtils", "musicUtils"}, {"utils.Player", "player"},
                {"managers.FileDownloadManager", "instance"}};
        for (String[] f : singletons) {
            java.lang.reflect.Field field = Class.forName("com.talsaro.android.KidApp." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.talsaro.android.KidApp.views.adapters.MineDownloadingAdapter.statusb.clear();
        SugrKidApp.sugrSDKHelper = new SugrKidHelper();
        SugrKidApp.sugrSDKHelper.onInit(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** The visible view showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Taps the text, or the row of a list holding it, as a finger would; then lets the app work. */
    public static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!(v.getParent() instanceof android.widget.AdapterView) && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.AdapterView && !v.hasOnClickListeners()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
            idle(300);
        } else {
            tap(v);
        }
    }

    /** A finger down and up at the centre of the view, then the main looper runs. */
    public static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }
    /** Taps the view showing this text, or the nearest clickable parent of it. */
    public static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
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
