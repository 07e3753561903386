/*
 * Keeps the app's play queue and current song, and drives playback through the shared Player.
 * playMusic records the song as recently played, starts caching it, starts the app service with
 * its image URL, then on a new thread plays either a cached file or the stream URL. next,
 * nextCircle and previous move through currentMusicList by position and call playMusic. In random
 * mode that list is shuffled in place, while musicList keeps the order it was given.
 * saveCurrentMusicInfo writes the queue and current song to the database, and the constructor
 * reads them back.
 */
package com.talsaro.android.KidApp.utils;

import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.MusicLog;
import com.talsaro.android.KidApp.models.entity.RecentlyPlayedLog;
import com.talsaro.android.KidApp.network.MusicCacheThread;
import com.talsaro.android.KidApp.service.SugrKidService_;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MusicUtils {

    /**
     * Values for currentPlayNum, which this class only stores and returns; RECENT is the starting
     * value.
     */
    public static final int LOCAL = 0xFF01;

    public static final int COLLECT = 0xFF02;

    public static final int ALBUM = 0xFF03;

    public static final int RECENT = 0xFF04;
    public static final int SEARCH = 0xFF05;

    //当前播放列表
    private List<MusicModel> currentMusicList = null;
    /**
     * Unshuffled copy of the last list given to setCurrentMusicList; shuffle() reorders only
     * currentMusicList.
     */
    private List<MusicModel> musicList = null;
    /**
     * Reused by downloadedLogs2MusicModels, so every call returns this same list object.
     */
    private List<MusicModel> tempMusicList = new ArrayList<MusicModel>();

    private List<MusicModel> shuffleMusicList = new ArrayList<MusicModel>();

    //当前播放的歌曲
    private MusicModel currenMusicModel = null;
    //当前播放的类型
    private int currentPlayNum = RECENT;
    private Player player;

    /**
     * Songs with a local cached file, matched by id in startPlay; stays null until setCacheList is
     * called.
     */
    private List<MusicModel> cacheList = null;
    private MusicCacheThread musicCacheThread = null;

    private static MusicUtils musicUtils;


    //初始化Music播放列表
    public MusicUtils() {
        currentMusicList = new ArrayList<MusicModel>();
        musicList = new ArrayList<>();
        // player must be set before setCurrentMusicList runs below, since that reads
        // player.playMode to decide whether to shuffle.
        player = Player.getInstance();
        // 4: 保存的播放列表, 5: 保存的当前歌曲
        List<MusicModel> mList = MusicLog.queryMusicModelList(4);
        if (mList.size() != 0) {
            setCurrentMusicList(MusicLog.queryMusicModelList(4));
            // The current song is restored only when a saved list exists; an empty saved list
            // leaves both at their defaults.
            if (MusicLog.queryMusicModel(5) != null) {
                currenMusicModel = MusicLog.queryMusicModel(5);
            }
        }
    }

    public static MusicUtils getInstance() {
        // The first call builds the instance, which loads the saved queue from the database.
        return musicUtils == null ? musicUtils = new MusicUtils() : musicUtils;
    }

    public void setCacheList(List<MusicModel> mList) {
        cacheList = mList;
        // A null argument becomes an empty list, so startPlay can still search it and fall back to
        // the URL.
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        LogUtil.e("cache =====" + cacheList.toString());
    }

    public List<MusicModel> getCacheList() {
        return cacheList;
    }

    public List<MusicModel> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<MusicModel> musicList) {
        this.musicList = musicList;
    }

    public void setCurrentPlayNum(int currentPlayNum) {
        this.currentPlayNum = currentPlayNum;
    }

    public int getCurrentPlayNum() {
        return currentPlayNum;
    }

    /**
     * The argument's items are copied into both lists, so later changes to the caller's list do
     * not reach the queue; in random mode only currentMusicList is then shuffled.
     */
    public void setCurrentMusicList(List<MusicModel> currentMusiclList) {
        currentMusicList.clear();
        currentMusicList.addAll(currentMusiclList);
        musicList.clear();
        musicList.addAll(currentMusicList);
        if(player.playMode == Player.Constant.RANDOM_PLAY_MODE){
            shuffle();
        }
    }

    public List<MusicModel> getCurrentMusiclList() {
        return currentMusicList;
    }

    //把音乐添加到播放列表
    public void addMusic(MusicModel musicModel) {
        // Inserted at index 0, so it becomes the first song of the queue; musicList is left
        // unchanged.
        currentMusicList.add(0, musicModel);
    }

    //获取当前播放模型
    public MusicModel getCurrenMusicModel() {
        return currenMusicModel;
    }

    public void setCurrenMusicModel(MusicModel currenMusicModel) {
        this.currenMusicModel = currenMusicModel;
    }

    /**
     * The current song, recently-played record, cache download and service start all happen on the
     * calling thread in this order; only startPlay moves to a new thread.
     */
    public void playMusic(final MusicModel musicModel) {
        setCurrenMusicModel(musicModel);
        RecentlyPlayedLog recentlyPlayedLog = new RecentlyPlayedLog(musicModel);
        recentlyPlayedLog.saveRecentlyPlayedLog();
        cacheCurMusic(musicModel);
        Intent intent = new Intent(SugrKidApp.applicationContext, SugrKidService_.class);
        intent.setFlags(1);
        intent.putExtra("imageurl", musicModel.getImageurl());
        SugrKidApp.applicationContext.startService(intent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                startPlay(musicModel);
            }
        }).start();
    }

    /**
     * A cached copy with the same id is played from its file name; otherwise the song streams from
     * its URL. Playback needs setCacheList, which SugrKidHelper.onInit calls: a null cacheList is
     * only replaced with an empty list, and nothing plays.
     */
    private void startPlay(MusicModel musicModel) {
        int cacheIndex = -1;
        if (cacheList != null) {
            for (int i = 0; i < cacheList.size(); i++) {
                MusicModel musicModelTemp = cacheList.get(i);
                // Each cached entry needs a non-null id for this comparison; the first match wins.
                if (musicModelTemp.getId().equals(musicModel.getId())) {
                    LogUtil.e("cache ------ 8888");
                    cacheIndex = i;
                    break;
                }
            }
            if (cacheIndex == -1) {

                player.start(musicModel.getUrl(), musicModel.getId());
                LogUtil.e("cache ------ 9999");
            } else {
                // The cached entry's filename goes to Player.start in place of the URL.
                player.start(cacheList.get(cacheIndex).getFilename(), cacheList.get(cacheIndex).getId());

            }
        } else {
            cacheList = new ArrayList<>();
        }
    }


    private void cacheCurMusic(MusicModel musicModel) {
        // Built on first use and then reused; each call points it at the new song and runs it on a
        // fresh Thread.
        if (musicCacheThread == null) {
            musicCacheThread = new MusicCacheThread();
        }
        musicCacheThread.resetMusicModel(musicModel);
        new Thread(musicCacheThread).start();

    }

    /**
     * In order and random modes the position wraps: at index 3 of 4, (3 + 1) % 4 = 0 plays the
     * first song. Random mode steps the same way because currentMusicList is already shuffled.
     * Single-cycle replays the current song; any other mode does nothing.
     */
    public void next() {
        if (player.playMode == Player.Constant.ORDER_PLAY_MODE || player.playMode == Player.Constant.RANDOM_PLAY_MODE) {
            int index = currentMusicList.indexOf(currenMusicModel);
            if (index != -1) {
                index = (index + 1) % currentMusicList.size();
                currenMusicModel = currentMusicList.get(index);
                playMusic(currenMusicModel);
            } else {
                // indexOf found no equal object, so the position is found by matching ids; with no
                // id match nothing plays.
                for (MusicModel model : currentMusicList) {
                    if (currenMusicModel.getId().equals(model.getId())) {
                        index = currentMusicList.indexOf(model);
                        index = (index + 1) % currentMusicList.size();
                        currenMusicModel = currentMusicList.get(index);
                        playMusic(currenMusicModel);
                        break;
                    }
                }

            }
        } else if (player.playMode == Player.Constant.SINGLE_CYCLE_MODE) {
            playMusic(currenMusicModel);
        }
    }

    /**
     * Steps like next's order mode whatever playMode is set, so in single-cycle mode it still
     * moves on.
     */
    public void nextCircle() {

        int index = currentMusicList.indexOf(currenMusicModel);
        if (index != -1) {
            index = (index + 1) % currentMusicList.size();
            currenMusicModel = currentMusicList.get(index);
            playMusic(currenMusicModel);
        } else {
            for (MusicModel model : currentMusicList) {
                if (currenMusicModel.getId().equals(model.getId())) {
                    index = currentMusicList.indexOf(model);
                    index = (index + 1) % currentMusicList.size();
                    currenMusicModel = currentMusicList.get(index);
                    playMusic(currenMusicModel);
                    break;
                }
            }
        }
    }




    public void previous() {
        // An empty queue makes get throw, and the catch below swallows it, so nothing plays.
        try {

            int index = currentMusicList.indexOf(currenMusicModel);
            if (index != -1) {
                // Index 0 wraps to the last song: with 4 songs, 0 becomes 3.
                index = (index == 0 ? currentMusicList.size() - 1 : index - 1);
            } else {
                // A current song not found by equality restarts at the first song; unlike next, no
                // id match is tried.
                index = 0;
            }
            currenMusicModel = currentMusicList.get(index);
            playMusic(currenMusicModel);

        } catch (Exception e) {

        }
    }

    public void playAll(List<MusicModel> currentMusiclList, int clickStartPosition) {
        // Empty lists are ignored; clickStartPosition must be a valid index into the given list.
        if (currentMusiclList.size() > 0) {
            setCurrentMusicList(currentMusiclList);
            playMusic(currentMusiclList.get(clickStartPosition));
        }
    }

    public void playAllRandom(List<MusicModel> currentMusiclList, int clickStartPosition) {
        if (currentMusiclList.size() > 0) {
            setCurrentMusicList(currentMusiclList);
            shuffle();
            // The song is taken from the caller's list, which keeps its order, so the clicked song
            // plays though the queue was reordered.
            playMusic(currentMusiclList.get(clickStartPosition));
        }
    }


    //把本地音乐数据转化为播放所需的数据类型
    public List<MusicModel> downloadedLogs2MusicModels(List<FileDownloadedLog> list) {
        // Clearing first means a list returned by an earlier call is emptied and refilled by this
        // one.
        tempMusicList.clear();
        for (FileDownloadedLog log : list) {
            MusicModel musicModel = new MusicModel();
            musicModel.setName(log.musicname);
            musicModel.setSinger(log.singer);
            // The local save path is stored as the url, so Player.start is given the file path for
            // these songs.
            musicModel.setUrl(log.savepath);
            musicModel.setMD5(log.hash);
            musicModel.setId(log.mid);
            musicModel.setImageurl(log.text1);
            tempMusicList.add(musicModel);
        }

        return tempMusicList;
    }


    public static String encodeFilePath(String path) {
        String encodeStr = "";
        try {
            // The whole path is encoded, separators included: a/b c becomes a%2Fb+c. UTF-8 is
            // always supported by Java, so the catch is not expected to run.
            encodeStr = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    public static String getUrl(String url) {
        return encodeFilePath(url);
    }


    public void shuffle() {
        shuffleMusicList=currentMusicList;
        // Shuffles currentMusicList in place; afterwards both fields point at that one list.
        Collections.shuffle(shuffleMusicList);
        currentMusicList=shuffleMusicList;
    }


    public void saveCurrentMusicInfo(){
        // Nothing is saved without a current song and a non-empty queue.
        if(currentMusicList.size()!=0&&currentMusicList!=null&&currenMusicModel!=null){
            // Old records are deleted and new ones written in one transaction; if a save throws,
            // endTransaction runs without setTransactionSuccessful, so the changes roll back and
            // the previous saved queue stays.
            ActiveAndroid.beginTransaction();
            MusicLog.deleteMainSongsLog(4);
            MusicLog.deleteMainSongsLog(5);
            try {
                // Key 5 holds the current song and key 4 each queue entry, matching what the
                // constructor reads.
                currenMusicModel.saveInDatabase(5);
                for(MusicModel model:currentMusicList){
                    model.saveInDatabase(4);
                }
                ActiveAndroid. setTransactionSuccessful();
            }finally {
                ActiveAndroid. endTransaction();
            }
        }

    }





}
