/*
 * Tracks in-progress downloads in downloading_log, one row per download thread, keyed by downpath
 * and threadid, with downlength as that thread's progress. A download is started with one of the
 * saveLog overloads, progress is written with updateLog, and queryBydownpath rebuilds the
 * per-thread progress map so a download can resume. updateLog and updateStatu expect rows to exist
 * already, so saveLog must run first for a downpath. The delete helpers remove the rows and the
 * partial file named after the track name plus "[SugrKid].mp3.temp" in ConstantUtils.DOWNLOAD_DIR.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "downloading_log")
public class FileDownloadingLog extends Model {
    @Column(name = "downpath")
    public String downpath;
    @Column(name = "threadid")
    public int threadid;
    @Column(name = "downlength")
    public int downlength;
    @Column(name = "name")
    public String name;
    @Column(name = "singer")
    public String singer;
    @Column(name = "hash")
    public String hash;
    @Column(name = "mid")
    public String mid;
    @Column(name = "length")
    public int length;
    /**
     * Status code: every save and update here writes 0, and only updateStatu sets another value.
     */
    @Column(name = "statu")
    public int statu;

    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    public FileDownloadingLog() {
    }

    /**
     * 查询下载记录
     *
     * @param downpath
     * @return
     */
    public static Map<Integer, Integer> queryBydownpath(String downpath) {
        // Maps thread id to downloaded length; e.g. rows (1, 500) and (2, 300) give {1=500,
        // 2=300}. No rows gives an empty map, and a repeated thread id keeps the value of the last
        // row read.
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        List<FileDownloadingLog> list = new Select().from(FileDownloadingLog.class).where("downpath = ?", downpath).execute();
        for (FileDownloadingLog fdlog : list) {
            data.put(fdlog.threadid, fdlog.downlength);
        }
        return data;
    }

    public static List<FileDownloadingLog> queryAll() {
        return new Select().from(FileDownloadingLog.class).execute();
    }

    /**
     * 保存下载记录
     *
     * @param music
     */

    public static void saveLog(final MusicModel music) {
        // Single-thread start: one row with thread id 1 and downloaded length 0. text1 is left
        // unset.
        FileDownloadingLog log = new FileDownloadingLog();
        log.downpath = music.getUrl();
        log.threadid = 1;
        log.downlength = 0;
        log.name = music.getName();
        log.singer = music.getSinger();
        log.length = music.getFilesize();
        log.hash = music.getMD5();
        log.mid = music.getId();
        log.save();
    }

    /**
     * 保存下载记录
     *
     * @param downpath
     * @param map
     * @param imgurl   :专辑背景图片，存入text1
     */
    public static void saveLog(String downpath, Map<Integer, Integer> map, String name, String singer, int length, String hash, String mid, String imgurl) {
        // Writes one row per map entry, all with the same metadata. Existing rows for the downpath
        // are not removed, so calling this again adds more rows.
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            FileDownloadingLog log = new FileDownloadingLog();
            log.downpath = downpath;
            log.threadid = entry.getKey();
            log.downlength = entry.getValue();
            log.name = name;
            log.singer = singer;
            log.length = length;
            log.hash = hash;
            log.mid = mid;
            log.text1 = imgurl;
            log.statu = 0;
            log.save();
        }
    }

    /**
     * 更新线程已经下载的文件长度
     *
     * @param downpath
     * @param threadid
     * @param pos
     * @param imgurl   :专辑背景图片，存入text1
     */
    public static void updateLog(String downpath, int threadid, int pos, String name, String singer, int length, String hash, String mid, String imgurl) {
        // Precondition: a row for downpath and this thread id must already exist; only that row is
        // updated.
        FileDownloadingLog log = new Select().from(FileDownloadingLog.class).where("downpath = ? and threadid = ?", downpath, threadid).executeSingle();
        log.downpath = downpath;
        log.threadid = threadid;
        log.downlength = pos;
        log.length = length;
        log.name = name;
        log.singer = singer;
        log.hash = hash;
        log.mid = mid;
        log.text1 = imgurl;
        // Each progress update also resets the status to 0.
        log.statu = 0;
        log.save();
    }

    /**
     * 删除对应的下载记录
     *
     * @param downpath
     */
    public static void deleteBydownpath(String downpath) {
        // A null downpath does nothing.
        if (downpath != null) {
            FileDownloadingLog fileLog = new Delete().from(FileDownloadingLog.class)
                    .where("downpath = ?", downpath).executeSingle();
            // Any exception while locating or deleting the temp file is caught and ignored, so
            // this step never throws to the caller.
            try {
                File file = new File(ConstantUtils.DOWNLOAD_DIR, fileLog.name + "[SugrKid].mp3.temp");
                if (file.exists()) {
                    LogUtil.d("alien-delete:" + downpath);
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Works like deleteBydownpath but matches on the song id mid.
     */
    public static void deleteBySongId(String mid) {
        if (mid != null) {
            FileDownloadingLog fileLog = new Delete().from(FileDownloadingLog.class)
                    .where("mid = ?", mid).executeSingle();
            try {
                File file = new File(ConstantUtils.DOWNLOAD_DIR, fileLog.name + "[SugrKid].mp3.temp");
                if (file.exists()) {
                    LogUtil.d("alien-delete:" + mid);
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * query single
     *
     * @param downpath
     * @return
     */
    public static FileDownloadingLog querySingle(String downpath) {
        // When a downpath has several thread rows, returns one of them, or null when none match.
        return new Select().from(FileDownloadingLog.class)
                .where("downpath = ?", downpath).executeSingle();
    }

    /**
     * update statu
     *
     * @param statu
     */
    public static void updateStatu(String downpath, int statu) {
        // Only one row for the downpath is changed, so with several threads the other rows keep
        // their status. A row must already exist.
        FileDownloadingLog log = new Select().from(FileDownloadingLog.class).where("downpath = ?", downpath).executeSingle();
        log.statu = statu;
        log.save();
    }
}
