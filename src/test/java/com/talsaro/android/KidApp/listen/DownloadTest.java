/*
 * Drives the app's download features under Robolectric and checks the results in the download log
 * tables, in files under ConstantUtils.DOWNLOAD_DIR and in toasts. Each test starts from setUp.
 * Several tests call Screens.newProcess() partway through, so the later half must find its songs
 * from what the first half stored. MineTest reuses the static helpers openAlbum and row. Two tests
 * build MineDownloadingAdapter directly and steer it through its static statusb list instead of
 * going through the screens.
 */
package com.talsaro.android.KidApp.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.DataSetObserver;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.Screens;
import com.talsaro.android.KidApp.StandInServer;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.MainActivity;
import com.talsaro.android.KidApp.fragments.MineDownloadFragment;
import com.talsaro.android.KidApp.fragments.MineDownloadingFragment;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.FileDownloadingLog;
import com.talsaro.android.KidApp.network.FileDownloadTask;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.views.adapters.MineDownloadingAdapter;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Downloads: the checks before one, the downloading and downloaded lists, across a restart. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.newProcess();
        // Every media source reports a duration of 1,200,000 ms (20 minutes) and a preparation
        // delay of 0, so preparing never waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
    }

    /** Only this network is connected: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are written on every call, so a network connected by an earlier call never
        // lingers; with -1 neither type matches and both end up disconnected.
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // The arguments are detailed state, type, subtype 0, available true and state, and the
            // two states always agree for each type.
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(
                    t == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true,
                    t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** The list row showing this text. */
    static View row(View screen, String text) {
        View v = Screens.find(screen, text);
        // Climbs from the matched text view to the view whose parent is the ListView, which is the
        // row itself, so ids inside the row can be found from it.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** On an album's song list: the row's arrow, then its download button. */
    static void downloadRow(MainActivity home, String song) {
        Screens.tap(row(BrowseTest.top(home), song).findViewById(R.id.item_album_single_lv_expand));
        // The row is looked up again for the second tap instead of reusing the first result, so
        // the download button is searched in whatever row shows the song after the arrow was
        // tapped.
        Screens.tap(row(BrowseTest.top(home), song).findViewById(R.id.item_album_single_lv_ex_download_viewparent));
    }

    static void openAlbum(MainActivity home, int promoted, String song) {
        // Lets 1100 ms pass before the tap, the same pause MineTest leaves between two taps on one
        // page.
        Screens.idle(1100);
        Screens.tap(Screens.view(home, promoted));
        // Waiting for the song title shows that the album's song list has loaded, not merely that
        // the page opened.
        Screens.waitFor(() -> Screens.texts(BrowseTest.top(home)).contains(song), 5000);
    }

    /**
     * Returns home with the "我的下载" page on top; the first test reads downloaded titles from it
     * without switching tabs.
     */
    static MainActivity myDownloads() {
        MainActivity home = PlayerTest.home();
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_mine));
        Screens.tapText(home.getWindow().getDecorView(), "我的下载");
        return home;
    }

    @Test
    public void downloadedSongsPlayAndAreDeletedAfterARestart() throws Exception {
        MainActivity home = PlayerTest.home();
        openAlbum(home, R.id.fragment_rcm_rcmd_iv1, "拔萝卜");
        // The multi-select screen opens as its own activity; its root toggle and second bottom
        // button together queue three songs, as the wait for three downloaded log entries shows.
        Screens.tapText(BrowseTest.top(home), "多选");
        Activity edit = Screens.next(home, 2000);
        Screens.tap(Screens.view(edit, R.id.fragment_mine_downed_togglebutton_root));
        Screens.tap(Screens.view(edit, R.id.activity_mass_edit_bottom_button2));
        assertTrue(Screens.waitFor(() -> FileDownloadedLog.queryAll().size() == 3, 8000));

        // After the restart the downloaded list can only come from the stored logs.
        Screens.newProcess();
        home = myDownloads();
        View downloads = BrowseTest.top(home);
        assertTrue(Screens.texts(downloads).containsAll(Arrays.asList("小星星", "两只老虎", "拔萝卜")));
        Screens.tapText(downloads, "两只老虎");
        // playing() treats a path starting with "/" as local, so this checks that the downloaded
        // copy plays rather than the server URL.
        File tigers = new File(ConstantUtils.DOWNLOAD_DIR, "两只老虎[SugrKid].mp3");
        assertTrue(Screens.waitFor(() -> PlayerTest.playing(tigers.getAbsolutePath()), 5000));

        Screens.tapText(downloads, "多选");
        edit = Screens.next(home, 2000);
        Screens.tapText(edit.getWindow().getDecorView(), "两只老虎");
        // The first bottom button deletes the selected song: its file and its log entry, which is
        // keyed by the server URL it came from, while the other two entries stay.
        Screens.tap(Screens.view(edit, R.id.activity_mass_edit_bottom_button1));
        assertFalse(tigers.exists());
        assertEquals(2, FileDownloadedLog.queryAll().size());
        assertNull(FileDownloadedLog.querySingleByDownpath(System.getProperty("storyhub.api") + "/media/song-tigers.mp3"));
    }

    @Test
    public void aQueuedDownloadIsThereAfterARestartAndResumes() throws Exception {
        PlayerTest.home();
        MusicModel lullaby = MusicUtils.getInstance().getCurrenMusicModel();
        // The song the bar was given during startup is the one queued below; checking its name
        // makes the test fail early if startup picked another.
        assertEquals("摇篮曲", lullaby.getName());
        // queued as the download button does, then the app was ended before it ran
        FileDownloadingLog.saveLog(lullaby);

        // No task ran for the queued entry, so after the restart the downloading tab can show it
        // only from storage, with the waiting status.
        Screens.newProcess();
        MainActivity home = myDownloads();
        Screens.tap(Screens.view(home, R.id.fragment_mine_downing_bt));
        View waiting = row(BrowseTest.top(home), "摇篮曲");
        assertTrue(Screens.texts(waiting).contains("等待下载"));
        // Tapping the status toggle starts the download; the wait allows up to 8 s for the
        // downloaded entry, and the downloaded tab must then list the song.
        Screens.tap(waiting.findViewById(R.id.item_downloading_status));
        assertTrue(Screens.waitFor(() -> FileDownloadedLog.querySingleByDownpath(lullaby.getUrl()) != null, 8000));
        Screens.tap(Screens.view(home, R.id.fragment_mine_downed_bt));
        assertTrue(Screens.waitFor(() -> Screens.texts(BrowseTest.top(home)).contains("摇篮曲"), 3000));
    }

    @Test
    public void aRecycledDownloadingRowActsOnlyOnItsOwnDownload() throws Exception {
        // Neither task is ever run here; only their rows are bound.
        List<FileDownloadTask> tasks = new ArrayList<>();
        for (String name : new String[]{"小星星", "摇篮曲"}) {
            tasks.add(new FileDownloadTask("http://127.0.0.1:1/" + name, name, "", new File(ConstantUtils.DOWNLOAD_DIR), "", name, 0, ""));
        }
        // statusb is a static list with one flag per task index; the final assertion compares it
        // whole, so it must be empty when the test begins.
        MineDownloadingAdapter.statusb.addAll(Arrays.asList(false, true));
        MineDownloadingAdapter adapter = new MineDownloadingAdapter(tasks, RuntimeEnvironment.getApplication());
        // Passing row as convertView for position 1 rebinds the same views; the toggle must take
        // entry 1's value, and binding must not write into entry 0.
        View row = adapter.getView(0, null, null);
        // scrolled off and back for the waiting download: the running one stays running
        adapter.getView(1, row, null);
        assertTrue(((ToggleButton) row.findViewById(R.id.item_downloading_status)).isChecked());
        assertEquals(Arrays.asList(false, true), MineDownloadingAdapter.statusb);
    }

    @Test
    public void startingADownloadAtTheLimitStopsTheOneItDisplaces() throws Exception {
        // Its length is sent as Content-length so that a HEAD request learns the full size without
        // a body.
        byte[] song = Files.readAllBytes(new File("stubs/server/media/song-star.mp3").toPath());
        CountDownLatch rest = new CountDownLatch(1);
        // a server that sends the first part of the song, and the rest only when let go
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-length", String.valueOf(song.length));
            // For HttpServer a response length of -1 means no body, which is used for HEAD; a GET
            // gets the first 1000 bytes flushed, then blocks on the latch until the test counts it
            // down, then gets the remainder.
            ex.sendResponseHeaders(200, ex.getRequestMethod().equals("HEAD") ? -1 : song.length);
            if (!ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseBody().write(song, 0, 1000);
                ex.getResponseBody().flush();
                try {
                    rest.await();
                } catch (InterruptedException e) {
                }
                ex.getResponseBody().write(song, 1000, song.length - 1000);
            }
            ex.close();
        });
        slow.start();
        List<FileDownloadTask> tasks = new ArrayList<>();
        for (String name : new String[]{"小星星", "两只老虎", "拔萝卜", "摇篮曲", "数字歌"}) {
            // Only the first task points at the slow server; the other four are never run, only
            // listed.
            String url = tasks.isEmpty() ? "http://127.0.0.1:" + slow.getAddress().getPort() + "/star" : "http://127.0.0.1:1/" + name;
            tasks.add(new FileDownloadTask(url, name, "", new File(ConstantUtils.DOWNLOAD_DIR), "", name, 0, ""));
        }
        Thread star = new Thread(tasks.get(0));
        star.start();
        // A progress value above zero shows the first 1000 bytes arrived, so the task is held
        // mid-download.
        assertTrue(Screens.waitFor(() -> tasks.get(0).getProgressBarDuration() > 0, 5000));
        // four are running; the user starts the fifth
        MineDownloadingAdapter.statusb.addAll(Arrays.asList(false, false, false, false, true));
        View row = new MineDownloadingAdapter(tasks, RuntimeEnvironment.getApplication()).getView(4, null, null);
        ((ToggleButton) row.findViewById(R.id.item_downloading_status)).setChecked(false);
        assertEquals(Arrays.asList(true, false, false, false, false), MineDownloadingAdapter.statusb);
        // Releasing the latch lets the server send the rest and the join waits up to 5 s; the
        // absent file shows that the displaced task did not finish into DOWNLOAD_DIR.
        rest.countDown();
        star.join(5000);
        slow.stop(0);
        assertFalse(new File(ConstantUtils.DOWNLOAD_DIR, "小星星[SugrKid].mp3").exists());
    }

    @Test
    public void noNetworkOnlyWifiOnMobileDataAndAlreadyDownloaded() throws Exception {
        MainActivity home = PlayerTest.home();
        // only Wi-Fi downloads, set in the settings
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_mine));
        Screens.tapText(home.getWindow().getDecorView(), "设置");
        Screens.tap(Screens.view(home, R.id.fragment_mine_config_download_setting));
        // The tap turns wifi-only on, which is confirmed before any download is tried.
        assertTrue(SugrKidApp.sugrSDKHelper.isOnlyWifiDownload());
        Screens.tap(BrowseTest.top(home).findViewById(R.id.fragment_back_header_backicon));
        Screens.tap(Screens.view(home, R.id.fragment_header_tv_rcm));
        openAlbum(home, R.id.fragment_rcm_rcmd_iv3, "摇篮曲");

        // With no network the download is refused by a toast and nothing is queued in the
        // downloading log.
        network(-1);
        downloadRow(home, "摇篮曲");
        assertEquals("网络不可用！", ShadowToast.getTextOfLatestToast());
        assertTrue(FileDownloadingLog.queryAll().isEmpty());

        network(ConnectivityManager.TYPE_MOBILE);
        downloadRow(home, "摇篮曲");
        // On mobile data with wifi-only set, a DialogTwoButton is shown under this tag; choosing
        // "继续下载" clears the setting, and the download then goes through to one downloaded entry.
        DialogTwoButton ask = (DialogTwoButton) home.getFragmentManager().findFragmentByTag("SetOnlyWifiDownloadDialog");
        View dialog = ask.getDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).contains(home.getString(R.string.na_only_wifi_download_tip)));
        Screens.tapText(dialog, "继续下载");
        assertFalse(SugrKidApp.sugrSDKHelper.isOnlyWifiDownload());
        assertTrue(Screens.waitFor(() -> FileDownloadedLog.queryAll().size() == 1, 8000));

        // After the restart the same song is recognised from the stored log, so a second download
        // is refused by a toast and the count stays at 1.
        Screens.newProcess();
        home = PlayerTest.home();
        openAlbum(home, R.id.fragment_rcm_rcmd_iv3, "摇篮曲");
        downloadRow(home, "摇篮曲");
        assertEquals("该歌曲已下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FileDownloadedLog.queryAll().size());
    }

    @Test
    public void aWifiOnlyDeviceCountsItsWifiAsUsable() {
        network(ConnectivityManager.TYPE_WIFI);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // no mobile radio: no network info for mobile data at all
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With the mobile info null, the receiver must still judge the connected Wi-Fi usable when
        // it handles the connectivity broadcast.
        new NetWorkStateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(NetWorkStateReceiver.isNetworkUsalbe());
    }

    @Test
    public void theDownloadingPageRedrawsOnceEach200msAfterItsViewIsMadeAgain() throws Exception {
        MainActivity home = myDownloads();
        Screens.tap(Screens.view(home, R.id.fragment_mine_downing_bt));
        // 300 ms lets the downloading page settle before its fragment is fetched.
        Screens.idle(300);
        // The downloading page is a child fragment of MineDownloadFragment, so it is found through
        // that fragment's child manager.
        FragmentManager pages = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineDownloadFragment).findFirst().get().getChildFragmentManager();
        Fragment downloading = pages.getFragments().stream()
                .filter(f -> f instanceof MineDownloadingFragment).findFirst().get();
        // Two detach and attach rounds, each run synchronously by commitNow, make its view three
        // times in all.
        for (int i = 0; i < 2; i++) {
            pages.beginTransaction().detach(downloading).commitNow();
            pages.beginTransaction().attach(downloading).commitNow();
        }
        // The observer goes on the adapter of the latest view only, so it counts the redraws that
        // reach that list.
        int[] redraws = {0};
        ((ListView) downloading.getView().findViewById(R.id.fragment_downing_lv)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 1000 ms at one redraw per 200 ms gives 5, or 4 if the first tick falls at the edge of
        // the window; any count outside 4 to 5 fails, which rules out, for example, three
        // schedules running together (about 15).
        assertTrue(String.valueOf(redraws[0]), redraws[0] >= 4 && redraws[0] <= 5);
    }
}
