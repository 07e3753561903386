/*
 * Records finished downloads in downloaded_log, each row linking a source URL (downpath) to a
 * saved file (savepath), and keeps rows and files in step. queryAll returns the records newest
 * first by date and removes any row whose file is gone, so reading the list also cleans the table.
 * Both deleteByDownpath overloads delete the saved file and then every row with that downpath.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Table(name = "downloaded_log")
public class FileDownloadedLog extends Model {

    /**
     * Sort key for queryAll, highest value first.
     */
    @Column(name = "date")
    public long date;

    @Column(name = "downpath")
    public String downpath;

    @Column(name = "savepath")
    public String savepath;

    @Column(name = "name")
    public String musicname;

    @Column(name = "singer")
    public String singer;

    @Column(name = "hash")
    public String hash;

    @Column(name = "mid")
    public String mid;

    @Column(name = "length")
    public float length;

    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    public FileDownloadedLog() {
    }

    /**
     * Sets the fields in memory only; text1 stays null and nothing is saved.
     */
    public FileDownloadedLog(String downpath, String savepath, String musicname, String singer, float length, long date, String hash, String mid) {
        this.downpath = downpath;
        this.savepath = savepath;
        this.musicname = musicname;
        this.singer = singer;
        this.length = length;
        this.date = date;
        this.hash = hash;
        this.mid = mid;
    }

    public static void saveFileDownloadedLog(String downpath, String savepath, String musicname, String singer, float length, long date, String hash, String mid, String imageurl) {
        FileDownloadedLog log = new FileDownloadedLog();
        log.date = date;
        log.downpath = downpath;
        log.length = length;
        log.savepath = savepath;
        log.musicname = musicname;
        log.singer = singer;
        log.hash = hash;
        log.mid = mid;
        // text1 holds the image URL for this download.
        log.text1 = imageurl;
        log.save();
    }


    private static List<FileDownloadedLog> queryAllLogs() {
        return new Select().from(FileDownloadedLog.class).orderBy("date desc").execute();
    }

    public static List<FileDownloadedLog> queryAll() {
        List<FileDownloadedLog> list = new ArrayList<>();
        List<FileDownloadedLog> data = queryAllLogs();
        // Each savepath must be non-null, since new File(null) throws. Example: a row whose file
        // was removed is left out of the result and passed to deleteByDownpath, which finds no
        // file to delete and clears the row.
        for (FileDownloadedLog log : data) {
            File file = new File(log.savepath);
            if (file.exists()) {
                list.add(log);
            } else {
                deleteByDownpath(log.downpath);
            }
        }
        return list;
    }

    public static FileDownloadedLog querySingleByDownpath(String downpath) {
        return new Select().from(FileDownloadedLog.class).where("downpath = ?", downpath).executeSingle();
    }

    public static void deleteByDownpath(List<String> paths) {
        for (String downpath : paths) {
            // Paths with no row are skipped. The file deleted is the savepath of the one row
            // found, and then all rows for that downpath are removed.
            FileDownloadedLog fileLog = querySingleByDownpath(downpath);
            if (fileLog == null) {
                continue;
            }
            File file = new File(fileLog.savepath);
            if (file.exists()) {
                file.delete();
            }
            new Delete().from(FileDownloadedLog.class).where("downpath = ?", downpath).execute();
        }
    }

    /**
     * Single-path form of the list overload; a path with no row does nothing.
     */
    public static void deleteByDownpath(String downpath) {
        FileDownloadedLog fileLog = querySingleByDownpath(downpath);
        if (fileLog != null) {
            File file = new File(fileLog.savepath);
            if (file.exists()) {
                file.delete();
            }
            new Delete().from(FileDownloadedLog.class).where("downpath = ?", downpath).execute();
        }
    }

}
