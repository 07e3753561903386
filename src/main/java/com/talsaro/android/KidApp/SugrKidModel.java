/*
 * Gives SugrKidHelper one place to read and write the stored logs: each method forwards to a
 * static method of a log entity class and keeps no data of its own. Both home-page song lists
 * share MusicLog and are told apart by a type argument, 0 for the Tlf list and 1 for the Pz list.
 */
package com.talsaro.android.KidApp;

import android.content.Context;

import com.talsaro.android.KidApp.models.Banners;
import com.talsaro.android.KidApp.models.MainSongs;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.Promoted;
import com.talsaro.android.KidApp.models.entity.BannersLog;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.FileDownloadingLog;
import com.talsaro.android.KidApp.models.entity.MusicLog;
import com.talsaro.android.KidApp.models.entity.PromotedLog;

import java.util.List;

public class SugrKidModel {

    Context context;
    public SugrKidModel(Context context) {
        this.context = context;
    }

    /**最后播放的播放列表 成功返回true**/
    public boolean saveLastPlayList(List<MusicModel> list) {
        return true;
    }

    /**最后播放的播放列表**/
    public List<MusicModel> getLastPlayList() {
        return null;
    }

    public boolean saveLastPlayMusicModel(MusicModel musicModel) throws Exception {
        return true;
    }

    public MusicModel getLastPlayMusicModel() {
        return null;
    }

    /**
     * Runs a fresh query on every call; SugrKidHelper turns the result into download tasks.
     */
    public List<FileDownloadingLog> getFileDownloadingLogList() {
        return FileDownloadingLog.queryAll();
    }

    public List<FileDownloadedLog> getDownloadedLogList() {
        return FileDownloadedLog.queryAll();
    }

    public List<Banners.ResultEntity> getBannerLog() {
        return BannersLog.getBannersList();
    }

    /**
     * The list is passed to BannersLog unchanged; SugrKidHelper.getBanners reads it back through
     * getBannerLog.
     */
    public void setBannerLog(List<Banners.ResultEntity> list) {
        BannersLog.saveBannersLog(list);
    }

    public void setPromotedLog(List<Promoted.ResultEntity> list) {
        PromotedLog.setPromotedLog(list);
    }

    public List<Promoted.ResultEntity> getPromotedLog() {
        return PromotedLog.getPromotedList();
    }

    /**
     * Type 0 must match the value getTlfMainSongsLog reads with, or the saved list will not be
     * found.
     */
    public void setTlfMainSongsLog(List<MainSongs.ResultEntity> list) {
        MusicLog.saveMainSongslist(list, 0);
    }

    public List<MainSongs.ResultEntity> getTlfMainSongsLog() {
        return MusicLog.getMainSongsList(0);
    }

    /**
     * Type 1 keeps this list separate from the Tlf list in the same MusicLog storage.
     */
    public void setPzMainSongsLog(List<MainSongs.ResultEntity> list) {
        MusicLog.saveMainSongslist(list, 1);
    }

    public List<MainSongs.ResultEntity> getPzMainSongsLog() {
        return MusicLog.getMainSongsList(1);
    }

    /**
     * Read once in SugrKidHelper.onInit and handed to MusicUtils as its cache list.
     */
    public List<MusicModel> getMusicCacheList() {
        return MusicLog.queryMusicModelList(6);
    }
}
