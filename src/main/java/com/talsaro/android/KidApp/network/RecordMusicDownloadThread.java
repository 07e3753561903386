/*
 * Downloads one file on its own thread to a path chosen by type. The data is streamed in 8 KB
 * chunks, and the running byte count is reported through IRecordMusicDownload. cancel clears go,
 * which stops the loop and suppresses the finish callback.
 */
package com.talsaro.android.KidApp.network;

import android.os.Looper;

import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RecordMusicDownloadThread extends Thread {

    private String url;
    private String filename;
    private IRecordMusicDownload iRecordMusicDownload;
    private int type;
    /**
     * Checked once per chunk; cancel sets it to false.
     */
    private boolean go = true;
    /**
     * Offset added to each progress value: with hasDown 1000, the first 8192-byte chunk reports
     * 9192.
     */
    private int hasDown;

    public RecordMusicDownloadThread(String url, String filename, IRecordMusicDownload iRecordMusicDownload, int type) {
        this.url = url;
        this.filename = filename;
        this.iRecordMusicDownload = iRecordMusicDownload;
        this.type = type;
    }

    public RecordMusicDownloadThread(String url, String filename, IRecordMusicDownload iRecordMusicDownload, int type, int hasDown) {
        this.url = url;
        this.filename = filename;
        this.iRecordMusicDownload = iRecordMusicDownload;
        this.type = type;
        this.hasDown = hasDown;
    }

    @Override
    public void run() {
        File file = new File(ConstantUtils.RECORD_PATH + File.separator);
        if (!file.exists())
            file.mkdirs();

        File fileBg = new File(ConstantUtils.BLANCK_RECORD_BGM_PATH + File.separator);
        if (!fileBg.exists())
            fileBg.mkdir();

        File cacheFile = null;
        // Types 0 and 1 both write "<filename>bgm.mp3" under the record path, 2 writes a PNG to
        // the phone cache, and 3 writes an MP3 to the blank-record BGM path. Any other type leaves
        // cacheFile null, and the next line throws.
        if (type == 0) {
            cacheFile = new File(ConstantUtils.RECORD_PATH + File.separator + filename + "bgm.mp3");
        } else if (type == 1) {
            cacheFile = new File(ConstantUtils.RECORD_PATH + File.separator + filename + "bgm.mp3");
        } else if (type == 2) {
            cacheFile = new File(ConstantUtils.PHONE_CACHE_PATH + File.separator + filename + ".png");
        } else if (type == 3) {
            cacheFile = new File(ConstantUtils.BLANCK_RECORD_BGM_PATH + File.separator + filename + ".mp3");
        }
        // An older file with the same name is removed before the download starts.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        URL u = null;
        // A null url ends the run silently, with no callback.
        if (url != null) {
            try {
                LogUtil.e(url);
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                iRecordMusicDownload.error();
                LogUtil.e("url");
                return;
            }
            try {
                URLConnection uc = u.openConnection();
                // URLConnection returns -1 when the length is unknown, and that -1 is then passed
                // as max to progress and to finish.
                int contentLength = uc.getContentLength();
                InputStream in = uc.getInputStream();

                byte[] data = new byte[8192];
                int bytesRead = 0;
                int offset = 0;
                LogUtil.e("contentLength:---------------" + contentLength);
                OutputStream out = new FileOutputStream(cacheFile);
                // The read happens before go is checked, so after cancel the chunk just read is
                // dropped without being written.
                while ((bytesRead = in.read(data)) != -1 && go) {
                    offset += bytesRead;
                    iRecordMusicDownload.progress(offset + hasDown, contentLength);
                    out.write(data, 0, bytesRead);
                }
                // Prepares a Looper on this thread so that the finish callback can use APIs that
                // need one; it runs even after a cancel.
                Looper.prepare();
                if (go)
                    iRecordMusicDownload.finish(filename, contentLength);
                out.close();
                in.close();
            } catch (IOException e) {
                iRecordMusicDownload.error();
                LogUtil.e("download error:" + e.toString());
            }
        }
    }

    /**
     * All three callbacks run on the download thread, not on the main thread.
     */
    public interface IRecordMusicDownload {
        public void progress(int progress, int max);

        public void finish(String fileName, int contentLength);

        public void error();
    }

    public void cancel() {
        go = false;
    }
}
