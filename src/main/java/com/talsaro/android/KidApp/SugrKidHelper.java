/*
 * Holds the app-wide state in memory: the cookie, user info, home-page lists and per-category
 * lists. It copies chosen values to named shared-value groups ("userinfo", "Config", "read_point")
 * through SharedMethodUtils and to the stored logs reached through SugrKidModel. onInit must run
 * first: it creates the model, the shared-value helper, the download manager and the JSON helper,
 * then restores the cookie, play index and repeat timer, loads saved records into RecordManager
 * and hands the music cache and download logs to their managers. The banner, promoted and song
 * getters load from the logs on their first call and keep the result, and the matching setters
 * update memory and write through to the logs.
 */
package com.talsaro.android.KidApp;

import android.content.Context;

import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.managers.TimerManager;
import com.talsaro.android.KidApp.models.Banners;
import com.talsaro.android.KidApp.models.MainSongs;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.Partners;
import com.talsaro.android.KidApp.models.Promoted;
import com.talsaro.android.KidApp.models.Record;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.UserInfo;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.FileDownloadingLog;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.network.FileDownloadTask;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.JsonFileUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SugrKidHelper {

    /**
     * Set only in onInit; every shared-value accessor passes it, so before onInit they pass null.
     */
    private Context context;
    /**
     * Created in onInit; setBanners and getBanners also create it from
     * SugrKidApp.applicationContext when it is still null, but the promoted, song and download
     * methods use it without that check and so need onInit first.
     */
    private SugrKidModel sugrKidModel;

    private boolean isEditChildInfoInGuidePage = false;

    /**首页的故事列表**/
    public List<RecordStorys.ResultsEntity> main_record = new ArrayList<>();

    public List<RecordStorys.ResultsEntity> getMain_record() {
        return main_record;
    }

    /**各个分类包含的专辑列表**/
    public Map<String, List<RecordStorys.ResultsEntity>> classifyFragment = null;

    /**
     * The map is created on the first put; storing a list under an existing key replaces the
     * earlier list.
     */
    public void setClassifyFragment(String key, List<RecordStorys.ResultsEntity> list) {
        if(classifyFragment == null) {
            classifyFragment = new HashMap<>();
        }
        classifyFragment.put(key, list);
    }

    /**
     * Returns null both when nothing was ever stored and when the key is absent, so callers cannot
     * tell these two cases apart.
     */
    public List<RecordStorys.ResultsEntity> getClassifyFragment(String key) {
        if(classifyFragment == null) {
            return null;
        }

        return classifyFragment.get(key);
    }


    /**
     * Filled from the stored "cookie" value in onInit; setCookie changes only this field, not the
     * stored value.
     */
    private String cookie = null;
    private UserInfo userInfo;

    private Partners partners;
    private Banners banners;
    private Promoted promoted;

    /**
     * 推荐的新兔洛风
     */
    private MainSongs newSongs;
    /**
     * 推荐的爸妈读吧
     */
    private MainSongs parentSongs;

    private SharedMethodUtils sharedMethodUtils;
    private FileDownloadManager downloadManager;

    public JsonFileUtils jsonFileUtils;

    /**
     * SDK初始化标志
     **/
    private boolean isInit = false;

    /**
     * Gate for getIsShowReadPoint: while it is true the stored flag is read, and once
     * setShowReadPoint clears it the getter returns false until onInit sets it to true again.
     */
    private boolean isShowrReadPoint = true;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Partners getPartners() {
        return partners;
    }

    public void setPartners(Partners partners) {
        this.partners = partners;
    }

    /**
     * The result list is written to the banner log so getBanners can rebuild it in a later
     * session; a null argument throws NullPointerException at getResult, after the field has
     * already been set.
     */
    public void setBanners(Banners banners) {
        this.banners = banners;
        if (sugrKidModel == null) {
            sugrKidModel = new SugrKidModel(SugrKidApp.applicationContext);
        }
        sugrKidModel.setBannerLog(banners.getResult());
    }

    public void setEditChildInfoInGuidePage(boolean isEdit) {
        isEditChildInfoInGuidePage = isEdit;
    }

    public boolean isEditChildInfoInGuidePage() {
        return isEditChildInfoInGuidePage;
    }

    /**
     * On the first call it builds a new Banners and fills its result from the log, and any read
     * failure is swallowed, so it never returns null; later calls return the cached object.
     */
    public Banners getBanners() {
        if (banners == null) {
            banners = new Banners();
            if (sugrKidModel == null) {
                sugrKidModel = new SugrKidModel(SugrKidApp.applicationContext);
            }
            try {
                banners.setResult(sugrKidModel.getBannerLog());
            } catch (Exception e) {
            }
        }
        return banners;
    }

    /**
     * Write-through like setBanners: the field is set first, then the result list is saved to the
     * promoted log.
     */
    public void setPromoted(Promoted promoted) {
        this.promoted = promoted;
        if (sugrKidModel == null) {
            sugrKidModel = new SugrKidModel(SugrKidApp.applicationContext);
        }
        sugrKidModel.setPromotedLog(promoted.getResult());
    }

    /**
     * Loaded from the log on the first call and then cached; unlike getBanners, it neither creates
     * the model nor catches errors.
     */
    public Promoted getPromoted() {
        if (promoted == null) {
            promoted = new Promoted();
            promoted.setResult(sugrKidModel.getPromotedLog());
        }
        return promoted;
    }

    /**
     * The first call reads the song list stored with type 0 in SugrKidModel; later calls return
     * the cached object.
     */
    public MainSongs getNewSongs() {
        if (newSongs == null) {
            newSongs = new MainSongs();
            newSongs.setResult(sugrKidModel.getTlfMainSongsLog());
        }
        return newSongs;
    }

    /**
     * Replaces the cached list and saves its result list under type 0, the same list getNewSongs
     * reads back.
     */
    public void setNewSongs(MainSongs songs) throws Exception {
        this.newSongs = songs;
        sugrKidModel.setTlfMainSongsLog(songs.getResult());
    }

    /**
     * Same lazy load as getNewSongs, but reads the list stored with type 1.
     */
    public MainSongs getParentSongs() {
        if (parentSongs == null) {
            parentSongs = new MainSongs();
            parentSongs.setResult(sugrKidModel.getPzMainSongsLog());
        }
        return parentSongs;
    }

    public void setParentSongs(MainSongs songs) throws Exception {
        this.parentSongs = songs;
        sugrKidModel.setPzMainSongsLog(songs.getResult());
    }

    /**
     * Synchronized, so concurrent calls run one at a time. The order matters: getDataFromShared
     * needs context and sharedMethodUtils, and the download-log steps need downloadManager and
     * sugrKidModel, all assigned at the top. The elapsed milliseconds are logged.
     */
    public synchronized void onInit(Context context) {
        this.context = context;
        long startTime = System.currentTimeMillis();
        sugrKidModel = new SugrKidModel(context);
        sharedMethodUtils = new SharedMethodUtils();
        downloadManager = FileDownloadManager.getInstance();
        jsonFileUtils = new JsonFileUtils();
        getDataFromShared();
        initRecordData();
        // Songs cached for playback and the downloads of earlier sessions.
        setMusicCacheList();
        // The in-progress tasks are handed over first, then the finished logs; both replace the
        // download manager's current lists.
        setFileDownloadingLogList();
        setFileDownloadedLogList();
        LogUtil.e("helper count " + (System.currentTimeMillis() - startTime));
        // Set last, so isInit() reports true only after every loading step above has finished.
        isInit = true;
        isShowrReadPoint = true;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Creates the story folder when it is absent; mkdir makes only the last path segment, so the
     * parent folder must already exist.
     */
    private void initRecordData() {
        retRecordList();
        File file = new File(ConstantUtils.STORY_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Reads the saved record logs and hands them to RecordManager; any exception leaves
     * RecordManager's list as it was. It is public, so callers can use it to reload the list
     * later.
     */
    public void retRecordList() {
        try {
            List<RecordLog> list = RecordLog.getLogList();
            RecordManager.getInstance().setRecordLogList(list);
        } catch (Exception e) {
        }
    }

    /**
     * Saves one RecordLog per non-null entry, built from its id, file URL, first picture URL (or
     * ""), title and a time string; a null record or result list saves nothing.
     */
    public void setRecordList(Record record) {
        if (record != null && record.getResult() != null) {
            List<Record.ResultEntity> listRecord = record.getResult();
            if (Utils.judgeList(listRecord)) {
                for (int i = 0; i < listRecord.size(); i++) {
                    if (listRecord.get(i) != null) {
                        // Defaults to the current time in milliseconds, as a string, when the
                        // entry has no usable creation time.
                        String time = String.valueOf(new Date().getTime());
                        if (Utils.judgeString(listRecord.get(i).getCreatedAt())) {
                            // The creation time must match the pattern with a literal 'Z', which
                            // is matched as text rather than read as a zone; Utils.date2TimeStamp
                            // turns it into a timestamp string.
                            time = Utils.date2TimeStamp(listRecord.get(i).getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        }
                        String id = listRecord.get(i).get_id();
                        // A null file on any entry throws NullPointerException here and stops the
                        // loop; entries saved before it stay saved.
                        String url = listRecord.get(i).getFile().getUrl();
                        String picture = "";
                        if (Utils.judgeList(listRecord.get(i).getPictures())) {
                            // Only the first picture is kept; an empty or missing picture list
                            // leaves the empty string.
                            picture = listRecord.get(i).getPictures().get(0).getUrl();
                        }
                        String name = listRecord.get(i).getTitle();

                        RecordLog.saveLog(id, url, picture, name, time);
                    }
                }
            }
        }
    }

    /**
     * Gives the MusicUtils singleton the cache list read through SugrKidModel.
     */
    private void setMusicCacheList() {
        MusicUtils.getInstance().setCacheList(sugrKidModel.getMusicCacheList());
    }

    /**
     * The cookie is applied only when a value is stored. A stored play number of 0 looks the same
     * as no value, so MusicUtils keeps its own default. When repeat is true, the timer is set to
     * the stored "time" value and started at once.
     */
    private void getDataFromShared() {
        //获取cookie
        String cookie = sharedMethodUtils.getStringSharedValue(context, "userinfo", "cookie");
        if (cookie != null) {
            setCookie(cookie);
        }
        int playnum = sharedMethodUtils.getIntegerSharedValue(context, "userinfo", "playNum");
        if (playnum != 0) {
            MusicUtils.getInstance().setCurrentPlayNum(playnum);
        }
        boolean restore_repeat = sharedMethodUtils.getBooleanSharedValue(context, "Config", "repeat");
        TimerManager.getInstance().setRepeat(restore_repeat);
        if (restore_repeat) {
            TimerManager.getInstance().initTime(sharedMethodUtils.getIntegerSharedValue(context, "Config", "time"));
            TimerManager.getInstance().start();
        }
    }

    /**
     * Each write has its own try, so a failure saving the play number does not stop the
     * downloading flag from being saved; before onInit both writes fail and are swallowed.
     */
    public void saveDataInShare() {
        try {
            sharedMethodUtils.setIntegerSharedValue(context, "userinfo", "playNum", MusicUtils.getInstance().getCurrentPlayNum());
        } catch (Exception e) {
        }
        try {
            sharedMethodUtils.setBooleanSharedValue(context, "userinfo", "hasdownloading", FileDownloadManager.getInstance().checkHasDownloading());
        } catch (Exception e) {
        }
    }

    /**
     * Stores isShow, but clears the in-memory gate whatever isShow is, so getIsShowReadPoint
     * returns false for the rest of the session even after isShow true.
     */
    public void setShowReadPoint(boolean isShow) {
        isShowrReadPoint = false;
        if(sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        sharedMethodUtils.setBooleanSharedValue(context, "read_point", "is_show_read_point", isShow);
    }

    /**
     * While the gate is open, it returns the stored flag, which is false when nothing was ever
     * stored.
     */
    public boolean getIsShowReadPoint() {
        if(sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        boolean isFist = isShowrReadPoint;
        if(isFist) {
            isFist = sharedMethodUtils.getBooleanSharedValue(context, "read_point", "is_show_read_point", false);
        }
        return isFist;
    }

    /**
     * This and the user accessors below create SharedMethodUtils when needed, but they still rely
     * on the context that only onInit sets.
     */
    public String getUserMobile() {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        return sharedMethodUtils.getStringSharedValue(context, "userinfo", "mobile");
    }

    /**
     * Returns the age that setUserChildBirthDay derived, or -1 when the last birthday string could
     * not be parsed.
     */
    public int getUserChildAge() {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        return sharedMethodUtils.getIntegerSharedValue(context, "userinfo", "childage");
    }

    /**
     * The raw string is stored before parsing, so it is kept even when parsing fails. Because 'Z'
     * is matched as text, the time is read in the device's default time zone, and Utils.getAge
     * turns the resulting date into the stored age.
     */
    public void setUserChildBirthDay(String birthDay) {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        sharedMethodUtils.setStringSharedValue(context, "userinfo", "birthday", birthDay);

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date date = simpleDateFormat.parse(birthDay);
            sharedMethodUtils.setIntegerSharedValue(context, "userinfo", "childage", Utils.getAge(date));
        } catch (Exception e) {
            // The -1 tells callers of getUserChildAge that the birthday string could not be
            // parsed.
            sharedMethodUtils.setIntegerSharedValue(context, "userinfo", "childage", -1);
            e.printStackTrace();
        }

    }

    public String getUserChildeBirthDay() {
        if(sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        return sharedMethodUtils.getStringSharedValue(context, "userinfo", "birthday");
    }

    public void setUserChildGender(String gender) {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        sharedMethodUtils.setStringSharedValue(context, "userinfo", "gender", gender);
    }

    public String getUserChildGender() {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        return sharedMethodUtils.getStringSharedValue(context, "userinfo", "gender");
    }

    public void setUserName(String username) {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        sharedMethodUtils.setStringSharedValue(context, "userinfo", "username", username);
    }

    public String getUserName() {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        return sharedMethodUtils.getStringSharedValue(context, "userinfo", "username");
    }

    public void setUserPicture(String picture) {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        sharedMethodUtils.setStringSharedValue(context, "userinfo", "picture", picture);
    }

    public String getUserPicture() {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        return sharedMethodUtils.getStringSharedValue(context, "userinfo", "picture");
    }

    //配置信息
    public void setConfigOnlyWifiDownload(boolean isChecked) {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        sharedMethodUtils.setBooleanSharedValue(context, "Config", "onlyWifiDownload", isChecked);
    }

    public void setConfigOpenScreenLock(boolean isChecked) {
        if (sharedMethodUtils == null) {
            sharedMethodUtils = new SharedMethodUtils();
        }
        sharedMethodUtils.setBooleanSharedValue(context, "Config", "openScreenLock", isChecked);
    }

    /**
     * Defaults to false; the NullPointerException catch covers calls made before onInit, when
     * sharedMethodUtils is still null, since this getter does not create it.
     */
    public boolean isOnlyWifiDownload() {
        boolean result = false;
        try {
            result = sharedMethodUtils.getBooleanSharedValue(context, "Config", "onlyWifiDownload");
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * Defaults to true, both when the flag was never stored and when this is called before onInit.
     */
    public boolean isOpenScreenLock() {
        boolean result = true;
        try {
            result = sharedMethodUtils.getBooleanSharedValue(context, "Config", "openScreenLock", true);
        } catch (NullPointerException e) {
        }
        return result;
    }

    ////////////////////////////////音乐相关////////////////////////////////////////////
    public void setLastPlayMusicModel(MusicModel musicModel) {
        // Any failure in the model is printed and not passed on, so callers cannot see whether the
        // save worked.
        try {
            sugrKidModel.saveLastPlayMusicModel(musicModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////下载相关////////////////////////////////////////////
    public void setFileDownloadTasks() {
        // Builds the tasks from the in-progress logs without restoring their saved byte counts,
        // unlike setFileDownloadingLogList, and sets them on the FileDownloadManager singleton.
        List<FileDownloadingLog> listFileDownloading = sugrKidModel.getFileDownloadingLogList();

        List<FileDownloadTask> listTasks = new ArrayList<>();
        File dir = new File(ConstantUtils.DOWNLOAD_DIR);
        for (FileDownloadingLog log : listFileDownloading) {
            FileDownloadTask task = new FileDownloadTask(log.downpath, log.name, log.singer, dir, log.hash, log.mid, log.length, log.text1);
            listTasks.add(task);
        }
        FileDownloadManager.getInstance().setFileDownloadTasks(listTasks);
    }

    /**
     * Replaces the manager's finished-download list with a fresh query of the downloaded logs.
     */
    public void setFileDownloadedLogList() {
        downloadManager.setFileDownloadedLogs(sugrKidModel.getDownloadedLogList());
    }

    /**
     * Queries the logs on every call; nothing is cached.
     */
    public List<FileDownloadedLog> getFileDownloadedLogList() {
        return sugrKidModel.getDownloadedLogList();
    }

    public void setFileDownloadingLogList() {
        List<FileDownloadingLog> fileDownloadingLogList = sugrKidModel.getFileDownloadingLogList();
        List<FileDownloadTask> listTask = new ArrayList<>();
        for (FileDownloadingLog fileDownloadingLog : fileDownloadingLogList) {
            FileDownloadTask fileDownloadTask = new FileDownloadTask(fileDownloadingLog.downpath, fileDownloadingLog.name, fileDownloadingLog.singer, new File(ConstantUtils.DOWNLOAD_DIR), fileDownloadingLog.hash, fileDownloadingLog.mid, fileDownloadingLog.length, fileDownloadingLog.text1);
            // The saved byte count is copied into both size fields and length becomes the total,
            // so a log with downlength 2000 and length 5000 gives a task that reports 2000 of
            // 5000.
            fileDownloadTask.setBeforeSize(fileDownloadingLog.downlength);
            fileDownloadTask.setDownloadSize(fileDownloadingLog.downlength);
            fileDownloadTask.setMusicSize(fileDownloadingLog.length);
            listTask.add(fileDownloadTask);
        }
        downloadManager.setFileDownloadTasks(listTask);
    }

    //////////////////////////////////////////////////////////////////////////////////////

    //动画文件相关
    public void setStoriesJson(String obejctId, String stringJson) {
        // Created here when missing, so this can run before onInit; any error while saving the
        // JSON is swallowed.
        if (jsonFileUtils == null) {
            jsonFileUtils = new JsonFileUtils();
        }
        try {
            jsonFileUtils.setStoriesJson(obejctId, stringJson);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike setStoriesJson, this does not create jsonFileUtils, so it needs onInit or an earlier
     * setStoriesJson call first.
     */
    public String getStoriesJson(String objectId) {
        return jsonFileUtils.getStoriesJson(objectId);
    }

}
