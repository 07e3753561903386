/*
 * Exercises the local store under the app's jobs: favourites, recording and download logs,
 * background-music logs, search history, music rows and shared preferences. Each test writes
 * through a class's own static or instance helpers and reads back through its query helpers,
 * checking toggling, status filtering, per-type separation and defaults. The favourite tests clear
 * the cookie first so FavoriteManager works logged out and keeps everything on the phone.
 */
package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.entity.BlankRecordBgmLog;
import com.talsaro.android.KidApp.models.entity.FileDownloadingLog;
import com.talsaro.android.KidApp.models.entity.MusicLog;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.models.entity.SearchLog;
import com.talsaro.android.KidApp.models.entity.StoryLog;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local store the jobs rest on: entity logs through their own helpers, and preferences. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void favouriteTogglesLocallyWhenLoggedOut() {
        // No cookie means logged out, so favourites stay local.
        SugrKidApp.sugrSDKHelper.setCookie(null);
        FavoriteManager favorites = FavoriteManager.getInstance();
        favorites.addFavorite(2, "story-1");
        assertTrue(favorites.isFavorite(2, "story-1"));
        // Favourites are kept per type: the same id under type 0 is not a favourite.
        assertFalse(favorites.isFavorite(0, "story-1"));
        favorites.addFavorite(2, "story-1");
        // A second add of the same favourite removes it.
        assertFalse(favorites.isFavorite(2, "story-1"));
    }

    @Test
    public void recordingMovesThroughItsStatuses() {
        RecordLog.saveLog("song-7", "Bear", "cover.png", "bgm.mp3", "uid-1", "song-7");
        // a recording still being made is not listed
        assertTrue(RecordLog.getLogList().isEmpty());
        RecordLog.updateStatus("uid-1", RecordLog.R_STATUS_DRAFT);
        List<RecordLog> shown = RecordLog.getLogByStatus(RecordLog.R_STATUS_COMPOUNDED, RecordLog.R_STATUS_DRAFT);
        assertEquals(1, shown.size());
        // The recording's file path is built from its uid.
        assertTrue(shown.get(0).r_record.endsWith("uid-1.mp3"));
        RecordLog.updateObjectIdAndResourceUrl("uid-1", "http://x/a.mp3", "server-9");
        // Deleting by the server id set just before removes the row that was found by uid.
        RecordLog.deleteLogBy_id("server-9");
        assertNull(RecordLog.getLogByUid("uid-1"));
    }

    @Test
    public void pcmPathsAndEachThreadsProgressKeepTheirOwnPlace() {
        RecordLog.saveLog("song-8", "Fish", "cover.png", "bgm.mp3", "uid-2", "song-8");
        RecordLog.updatePCMpath("uid-2", "a.pcm,b.pcm");
        assertEquals("a.pcm,b.pcm", RecordLog.getLogByUid("uid-2").r_pcmPathList);
        // Updating the PCM paths leaves the other text columns untouched.
        assertNull(RecordLog.getLogByUid("uid-2").r_text4);

        // Maps thread number to bytes downloaded; updating thread 2 to 500 must leave thread 1 at
        // 0.
        Map<Integer, Integer> threads = new HashMap<>();
        threads.put(1, 0);
        threads.put(2, 0);
        FileDownloadingLog.saveLog("http://x/s.mp3", threads, "Stars", "", 1000, "h", "12", "");
        FileDownloadingLog.updateLog("http://x/s.mp3", 2, 500, "Stars", "", 1000, "h", "12", "");
        threads.put(2, 500);
        assertEquals(threads, FileDownloadingLog.queryBydownpath("http://x/s.mp3"));
    }

    @Test
    public void clearingBackgroundMusicEmptiesItsFolder() throws Exception {
        File folder = new File(ConstantUtils.BLANCK_RECORD_BGM_PATH);
        folder.mkdirs();
        File song = new File(folder, "h1.mp3");
        assertTrue(song.createNewFile());
        BlankRecordBgmLog log = new BlankRecordBgmLog();
        log.hash = "h1";
        log.path = song.getPath();
        log.save();
        // Removes both the log rows and the files in the folder.
        BlankRecordBgmLog.clearBlankLogAndFile();
        assertFalse(song.exists());
        assertTrue(BlankRecordBgmLog.getBlanckBgmLogList().isEmpty());
    }

    @Test
    public void aFavouriteStoryWithoutPicturesIsStillSynced() {
        SugrKidApp.sugrSDKHelper.setCookie(null);
        RecordStorys.ResultsEntity story = new RecordStorys.ResultsEntity();
        story.set__id("story-2");
        story.setTitle("Moon");
        // An empty picture list must not stop the story being saved.
        story.setPictures(new ArrayList<RecordStorys.ResultsEntity.PicturesEntity>());
        FavoriteManager.getInstance().setFavoriteStories(Arrays.asList(story));
        assertTrue(FavoriteManager.getInstance().isFavorite(2, "story-2"));
        assertEquals("Moon", StoryLog.queryLog(0, "story-2").s_title);
    }

    @Test
    public void searchHistoryIsNewestFirstWithoutRepeats() throws Exception {
        for (String word : new String[]{"bear", "fish", "bear"}) {
            new SearchLog(word).saveSearchLog();
            Thread.sleep(5);
        }
        // The repeated "bear" moves ahead of "fish" instead of adding a second row.
        assertEquals(Arrays.asList("bear", "fish"), SearchLog.queryAllKeyWords());
        SearchLog.deleteKeyWord("bear");
        assertEquals(Arrays.asList("fish"), SearchLog.queryAllKeyWords());
    }

    @Test
    public void musicModelSavesAndDeletesItsRowByType() {
        MusicModel song = new MusicModel();
        song.setId("12");
        song.setName("Stars");
        song.setUrl("http://x/stars.mp3");
        song.setFilename("/cache/stars.cache");
        song.saveInDatabase(3);
        // The same song is saved once under type 3 and once under type 4.
        song.saveInDatabase(4);
        List<MusicModel> liked = MusicLog.queryMusicModelList(3);
        assertEquals(1, liked.size());
        assertEquals("Stars", liked.get(0).getName());
        assertEquals("/cache/stars.cache", liked.get(0).getFilename());
        // Deleting under type 3 must leave the type 4 row.
        song.deleteInDatebase(3);
        assertTrue(MusicLog.queryMusicModelList(3).isEmpty());
        assertEquals(1, MusicLog.queryMusicModelList(4).size());
    }

    @Test
    public void preferencesDefaultAndClear() {
        Context c = RuntimeEnvironment.getApplication();
        SharedMethodUtils prefs = new SharedMethodUtils();
        // Missing values read as -1 for ints, false for booleans without a default, the given
        // default otherwise, and null for strings.
        assertEquals(-1, prefs.getIntegerSharedValue(c, "userinfo", "childage"));
        assertFalse(prefs.getBooleanSharedValue(c, "Config", "onlyWifiDownload"));
        assertTrue(prefs.getBooleanSharedValue(c, "Config", "openScreenLock", true));
        assertNull(prefs.getStringSharedValue(c, "userinfo", "cookie"));
        assertEquals("", prefs.getSubCategoryResponse(c));
        prefs.setStringSharedValue(c, "userinfo", "cookie", "sid=1");
        // Clears the whole "userinfo" file, so the cookie reads null again.
        prefs.clearSharedValue(c, "userinfo");
        assertNull(prefs.getStringSharedValue(c, "userinfo", "cookie"));
    }
}
