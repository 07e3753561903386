/*
 * Caches the selected song into the cache directory, but only while Wi-Fi is connected.
 * resetMusicModel sets the song and clears isFinish, then run or getStart does the work. If the
 * previous song did not finish, its download is stopped and its ".cache.temp" file is deleted. A
 * song not yet cached is then either taken from a finished download record or downloaded. When a
 * song completes, it is saved, appended to the shared cache list and the oldest entries are
 * evicted until the total is within 300 MB.
 */
package com.talsaro.android.KidApp.network;

import com.talsaro.android.KidApp.interfaces.DownloadProgressListener;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.MusicLog;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;

import java.io.File;
import java.util.Iterator;

public class MusicCacheThread implements Runnable {
    FileDownloader downloader;
    private MusicModel musicModel;
    private File file = null;
    /**
     * Set to true when the current song has been cached, either from an existing download or when
     * its download completes.
     */
    private boolean isFinish = false;// 是否处理完成的标志
    private MusicUtils musicUtils = null;
    /**
     * 300 MB, that is 314,572,800 bytes, summed over the file sizes in the cache list.
     */
    private final long CacheSize = 300 * 1024 * 1024;// 设置最大缓存空间
    /**
     * Name of the last song whose download started, used to find its partial ".cache.temp" file.
     */
    private String beforeName = null;// 保存之前的下载文件名

    public MusicCacheThread() {
        musicUtils = MusicUtils.getInstance();
        file = new File(ConstantUtils.CACHE_DIR);
    }

    /**
     * 重新设置缓存的musicModel
     *
     * @param musicModel
     */
    public void resetMusicModel(MusicModel musicModel) {
        LogUtil.e("cache ------ 3");
        this.musicModel = musicModel;
        isFinish = false;
    }

    /**
     * 查看某首歌曲是否已经缓存完毕
     *
     * @return 缓存完毕，返回true；没有缓存完成，返回false
     */
    private boolean getCurrentFinish() {
        return isFinish;
    }

    /**
     * 查找本地歌曲缓存文件中是否已经下载啦该url对应的歌曲
     *
     * @return true 已经下载，返回true；反之，返回false
     */
    private boolean isDownloaded() {
        // A finished download of the same URL is reused by pointing the model at its saved path,
        // so nothing is downloaded.
        FileDownloadedLog musicLog = FileDownloadedLog.querySingleByDownpath(musicModel.getUrl());
        if (musicLog != null) {
            musicModel.setFilename(musicLog.savepath);
            musicModel.saveInDatabase(6);
            musicUtils.getCacheList().add(musicModel);
            isFinish = true;
            delete2lessthan300();
            return true;
        }
        return false;
    }

    private boolean isCached() {
        if (MusicLog.isCached(musicModel.getUrl())) {// 已缓存
            return true;
        } else {// 未被缓存
            return false;
        }
    }

    /**
     * 缓存总大小超过上限时，从缓存列表头部依次删除歌曲
     */
    private void deleteUnCached() {
        // Evicts from index 0, the oldest appended entry, recomputing the total each time. With
        // 320 MB cached and a first entry of 30 MB, one removal leaves 290 MB and the loop stops.
        long cacheSize = getCacheSize();
        while (cacheSize > CacheSize) {
            MusicLog.deleteCacheByUrl(musicUtils.getCacheList().get(0).getUrl());
            musicUtils.getCacheList().remove(0);
            cacheSize = getCacheSize();
        }
    }

    /**
     * 将当前正在下载的任务暂停
     */
    private void pause() {
        // Assumes a downloader exists; getStart checks this before calling.
        downloader.exit();
    }

    private void delete2lessthan300() {
        deleteUnCached();
    }

    /**
     * 获取目前已经缓存的歌曲总大小
     */
    private long getCacheSize() {
        long result = 0;
        Iterator<MusicModel> iterator = musicUtils.getCacheList().iterator();
        while (iterator.hasNext()) {
            MusicModel musicModel = iterator.next();
            result += musicModel.getFilesize();
        }
        return result;
    }

    private void download() {
        // Recorded before the download starts so that a later getStart can delete this song's temp
        // file if it is interrupted.
        beforeName = musicModel.getName();
        try {
            downloader = new FileDownloader(musicModel.url, file, 1, musicModel.getName(), musicModel.getSinger(),
                    musicModel.getMD5(), musicModel.getId(), musicModel.getImageurl(), 1);
            downloader.download(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DownloadProgressListener listener = new DownloadProgressListener() {

        @Override
        public void onDownloadSize(int size) {
            // Completion is detected when the reported count equals the downloader's file size;
            // the file is then expected at the name plus ".cache".
            if (downloader.getFileSize() == size) {
                musicModel.setFilename(ConstantUtils.CACHE_DIR + "/" + musicModel.getName() + ".cache");
                musicModel.setFilesize(size);
                musicModel.saveInDatabase(6);
                musicUtils.getCacheList().add(musicModel);
                delete2lessthan300();
                isFinish = true;
            }
        }
    };

    @Override
    public void run() {
        getStart();
    }

    public void getStart() {
        // Without Wi-Fi the call does nothing: no download is stopped and nothing is cached.
        if (NetWorkStateReceiver.isWifiConneted()) {
            LogUtil.e("cache ------ 4");
            if (!getCurrentFinish()) {// 当前被滑过的歌曲没有被确保一定缓存完毕
                LogUtil.e("cache ------ 5");
                if (downloader != null) {
                    LogUtil.e("cache ------ 6");
                    pause();
                }
                // Removes the previous song's partial file; any exception during the delete is
                // ignored.
                if (beforeName != null) {
                    try {
                        File file = new File(ConstantUtils.CACHE_DIR, beforeName + ".cache.temp");
                        if (file.exists()) {
                            file.delete();
                            LogUtil.e("cache ------ 7");
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // A song already recorded as cached needs no further work.
            if (!isCached()) {
                LogUtil.e("cache ------ 8");
                if (isDownloaded()) {
                    LogUtil.e("cache ------ 9");
                } else {/*********** 如果缓存队列中没有这条歌曲，则将该歌曲下载进缓存队列中 ************/
                    LogUtil.e("cache ------ 10");
                    download();
                }
            }
        }
    }
}
