/*
 * Runs one music download on a worker thread. run first sends a HEAD request to the URL. If the
 * request succeeds, run builds a FileDownloader and starts it, and the downloader reports byte
 * counts to the listener, which updates downloadSize, beforeSize and downloadSpeed. If the request
 * fails, run broadcasts ACTITON with the song id and hash instead. The getters turn these byte
 * counts into megabytes, KB per report and percent. pause and exit act on the downloader only
 * after run has created it.
 */
package com.talsaro.android.KidApp.network;

import android.content.Intent;

import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.interfaces.DownloadProgressListener;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 负责根据下载信息启动子线程执行下载操作
 */
public class FileDownloadTask implements Runnable {
    /**
     * Broadcast when the HEAD check fails; the intent carries the extras "songId" and "hash".
     */
    public static final String ACTITON = "com.talsaro.android.KidApp.network.FileDownloadTask.URL_TIMEOUT";
    private String url;
    private String name;
    private String singer;
    private File saveDir;
    /**
     * Latest byte count reported by the downloader.
     */
    private int downloadSize;
    private int musicSize;
    /**
     * Byte count from the previous report; it drives the speed delta, isFinish and the progress
     * percent.
     */
    private int beforeSize = 0;
    /**
     * Bytes received between two consecutive reports, not a rate per second.
     */
    private int downloadSpeed;
    private int status = 2;
    /**
     * Stays null until run passes the URL check.
     */
    private FileDownloader downloader;
    private String hash;
    private String id;
    private String imageurl;
    private MusicModel musicModel;

    /**
     * imageurl stays null with this constructor, and the downloader is later created with that
     * null.
     */
    public FileDownloadTask(MusicModel musicModel, File saveFile) {
        this.musicModel = musicModel;
        this.url = musicModel.getUrl();
        this.name = musicModel.getName();
        this.singer = musicModel.getSinger();
        this.saveDir = saveFile;
        this.hash = musicModel.getMD5();
        this.id = musicModel.getId();
        this.musicSize = musicModel.getFilesize();
    }

    public FileDownloadTask(String url, String name,
                            String singer, File saveFile, String hash, String id,
                            int fileSize, String imageUrl) {
        this.url = url;
        this.name = name;
        this.singer = singer;
        this.saveDir = saveFile;
        this.hash = hash;
        this.id = id;
        this.musicSize = fileSize;
        this.imageurl = imageUrl;
    }


    public String getImageurl() {
        return imageurl;
    }

    public int getMusicSizeInt() {
        return musicSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String gethash() {
        return this.hash;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setMusicSize(int musicSize) {
        this.musicSize = musicSize;
    }

    public void setBeforeSize(int beforeSize) {
        this.beforeSize = beforeSize;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
    }

    public void setNewDownloadSize() {
        downloadSize = 0;
    }

    /**
     * Calls the downloader without a null check, so this must only be used after run has created
     * the downloader.
     */
    public void start() {
        downloader.setExit(false);
    }

    /**
     * Does nothing if run has not created a downloader yet.
     */
    public void pause() {
        if (downloader != null) {
            downloader.setExit(true);
        }
    }

    public void exit() {
        if (downloader != null) {
            downloader.exit();
        }
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public double getDownloadSize() {
        return byte2M(downloadSize);
    }

    public float getMusicSize() {
        return byte2M(musicSize);
    }

    /**
     * True once the last reported byte count equals the expected size.
     */
    public boolean isFinish() {
        return beforeSize == musicSize;
    }

    /**
     * 获取下载速度
     */
    public int getDownloadSpeed() {
        // Integer division by 1024 truncates: a delta of 5000 bytes gives 4.
        return Math.abs(downloadSpeed / 1024);
    }

    /**
     * 将字节转化为MB
     */
    public float byte2M(int size) {
        // Converts bytes to MB and truncates to two decimals: 5,000,000 gives 4.768..., then 476,
        // then 4.76.
        float result = (float) size / (1024 * 1024);
        result = (int) (result * 100) / 100f;
        return result;
    }

    public File getSaveFile() {
        if (downloader != null) {
            return downloader.getSaveFile();
        }
        // With no downloader yet, the download directory itself is returned instead of a file.
        return new File(ConstantUtils.DOWNLOAD_DIR);
    }

    public void setNewUrl(String url) {
        this.url = url;
    }

    /**
     * Percent done, truncated toward zero: 1,500,000 of 3,000,000 bytes gives 50. A zero size
     * returns 0 rather than dividing by zero.
     */
    public int getProgressBarDuration() {
        if (musicSize == 0) {
            return 0;
        }
        float bs = beforeSize;
        float ms = musicSize;
        float num = bs / ms;
        return (int) (num * 100);
    }

    @Override
    public void run() {
        // Any exception thrown while the downloader is built or run is swallowed, so a failed
        // download ends with no broadcast and no callback.
        try {
            if (checkUrl(url)) {
                downloader = new FileDownloader(url, saveDir, 1, name, singer, hash, id, imageurl, 0);
                // Replaces the size given to the constructor, so progress and isFinish are
                // measured against the size the downloader reports.
                musicSize = downloader.getFileSize();//获取文件大小
                downloader.download(downloadProgressListener);
                LogUtil.d("alien-task run:id:" + id + " url:" + url);
            } else {
                Intent intent = new Intent();
                intent.setAction(FileDownloadTask.ACTITON);
                intent.putExtra("songId", id);
                intent.putExtra("hash", hash);
                SugrKidApp.applicationContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only HTTP 200 counts as valid. Redirects are not followed, so a 3xx reply gives false, and
     * any exception also gives false.
     */
    private boolean checkUrl(final String URLName) {
        boolean result = false;
        try {
            LogUtil.d("alien-task:" + URLName);
            // setFollowRedirects is static and changes the default for every HttpURLConnection the
            // process creates afterwards.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(URLName)
                    .openConnection();
            con.setRequestMethod("HEAD");
            result = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            LogUtil.e("alien-task:exception-" + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The speed must be computed before beforeSize is overwritten; after that, all three fields
     * hold the same latest count.
     */
    DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

        @Override
        public void onDownloadSize(int size) {
            // calculate download speed
            downloadSpeed = size - beforeSize;
            downloadSize = size;
            beforeSize = size;
        }
    };

}
