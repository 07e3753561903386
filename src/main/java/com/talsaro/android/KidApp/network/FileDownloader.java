package com.talsaro.android.KidApp.network;

import android.content.Intent;

import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.interfaces.DownloadProgressListener;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.FileDownloadingLog;
import com.talsaro.android.KidApp.receivers.DownloadStateReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads one file on the calling thread.
 * mode 0 (user download): saveDir/name[SugrKid].mp3, fetched into name[SugrKid].mp3.temp; the
 * position is kept in FileDownloadingLog so a later download resumes with a Range request, and
 * a finished file moves to FileDownloadedLog.
 * mode 1 (play cache): saveDir/name.cache, fetched into name.cache.temp, always from the start.
 * The threads argument is kept for the callers; one connection is used.
 */
public class FileDownloader {

    private static final int THREAD_ID = 1;

    private String url;
    private String name;
    private String singer;
    private String hash;
    private String songId;
    private String imageUrl;
    private int mode;
    private int fileSize;
    private File saveFile;
    private File tempFile;
    private volatile boolean exit = false;

    /**
     * Asks the server for the file size with a HEAD request; throws when it gives none.
     */
    public FileDownloader(String url, File saveDir, int threads, String name, String singer, String hash,
                          String songId, String imageUrl, int mode) throws IOException {
        this.url = url;
        this.name = name;
        this.singer = singer;
        this.hash = hash;
        this.songId = songId;
        this.imageUrl = imageUrl;
        this.mode = mode;
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        String fileName = mode == 0 ? name + "[SugrKid].mp3" : name + ".cache";
        saveFile = new File(saveDir, fileName);
        tempFile = new File(saveDir, fileName + ".temp");

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("HEAD");
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK || con.getContentLength() <= 0) {
                throw new IOException("no file size for " + url);
            }
            fileSize = con.getContentLength();
        } finally {
            con.disconnect();
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public void exit() {
        exit = true;
    }

    /**
     * Blocks until the file is complete or exit is set. The listener gets the number of bytes
     * held so far after every read; its last call, with the full size, comes after the file has
     * its final name.
     */
    public void download(DownloadProgressListener listener) throws IOException {
        int downloaded = 0;
        if (mode == 0) {
            Map<Integer, Integer> data = FileDownloadingLog.queryBydownpath(url);
            if (data.isEmpty()) {
                data.put(THREAD_ID, 0);
                FileDownloadingLog.saveLog(url, data, name, singer, fileSize, hash, songId, imageUrl);
            } else if (data.containsKey(THREAD_ID) && tempFile.exists()) {
                downloaded = data.get(THREAD_ID);
            }
        }

        if (downloaded < fileSize) {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (downloaded > 0) {
                con.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            RandomAccessFile out = null;
            InputStream in = null;
            try {
                if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // the server sent the whole file
                    downloaded = 0;
                }
                in = con.getInputStream();
                out = new RandomAccessFile(tempFile, "rw");
                out.setLength(downloaded);
                out.seek(downloaded);
                byte[] buffer = new byte[8192];
                int len;
                while (!exit && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    downloaded += len;
                    if (mode == 0) {
                        FileDownloadingLog.updateLog(url, THREAD_ID, downloaded, name, singer, fileSize, hash, songId, imageUrl);
                    }
                    if (downloaded < fileSize) {
                        listener.onDownloadSize(downloaded);
                    }
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                con.disconnect();
            }
        }

        if (exit) {
            return;
        }
        if (downloaded < fileSize) {
            throw new IOException("connection closed at " + downloaded + " of " + fileSize + " bytes");
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        if (!tempFile.renameTo(saveFile)) {
            throw new IOException("cannot rename " + tempFile);
        }
        if (mode == 0) {
            float sizeInM = (int) ((float) fileSize / (1024 * 1024) * 100) / 100f;
            long date = System.currentTimeMillis();
            FileDownloadedLog.saveFileDownloadedLog(url, saveFile.getAbsolutePath(), name, singer, sizeInM,
                    date, hash, songId, imageUrl);
            // The manager's list is the one mass edit deletes from by position.
            FileDownloadManager.getInstance().addFileDownloadedLog(url, saveFile.getAbsolutePath(), name, singer,
                    sizeInM, date, hash, songId);
            FileDownloadingLog.deleteBydownpath(url);
            SugrKidApp.applicationContext.sendBroadcast(new Intent(DownloadStateReceiver.ACTION_DOWNLOAD_FINISH));
        }
        listener.onDownloadSize(downloaded);
    }
}
