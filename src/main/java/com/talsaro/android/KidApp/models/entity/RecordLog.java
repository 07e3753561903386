/*
 * Persists the user's recordings in record_log and tracks each one through four statuses: not yet
 * compounded, compounded, uploaded and draft. A local recording is first saved with its uid and
 * then updated by uid as it gains a title, cover, mp3 path, pcm path list and server ids. Uploaded
 * items are saved with status uploaded and also appended to RecordManager's in-memory list. List
 * queries sort by r_text8 descending, and queryUnUpdate and deleteLogFromServer pass their results
 * on to RecordManager.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.utils.ConstantUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Table(name = "record_log")
public class RecordLog extends Model {
    public static final String KEY_RESULT_STATUS = "KEY_RESULT_STATUS";
    public static final String KEY_RESULT_COVER_URL = "KEY_RESULT_COVER_URL";
    public static final String KEY_RESULT_NAME = "KEY_RESULT_NAME";
    public static final String KEY_RESULT_PATH = "KEY_RESULT_PATH";
    public static final String KEY_RESULT_UID = "KEY_RESULT_UID";
    public static final String KEY_RESULT_SONGID = "KEY_RESULT_SONGID";
    /**
     * Status values stored in r_status; getLogList hides rows still at R_STATUS_NOT_COMPOUND.
     */
    public static final int R_STATUS_NOT_COMPOUND = 0;
    public static final int R_STATUS_COMPOUNDED = 1;
    public static final int R_STATUS_UPLOADED = 2;
    public static final int R_STATUS_DRAFT = 3;

    @Column(name = "r_id")
    public String r_id;
    @Column(name = "r_record")
    public String r_record;// record pathname
    @Column(name = "r_bgm")
    public String r_bgm;// bgm path name
    @Column(name = "r_text3")
    public String r_pcmPathList;//pcm path list
    @Column(name = "r_text1")
    public String r_text1;//song title
    @Column(name = "r_text2")
    public String r_text2;//image url
    @Column(name = "r_text4")
    public String r_text4;//object id
    @Column(name = "r_text6")
    public String r_text6;//audio url
    @Column(name = "r_text8")
    public String r_text8;//date
    @Column(name = "r_text9")
    public String r_text9;//uid
    @Column(name = "r_text7")
    public String r_text7;
    @Column(name = "r_text5")
    public String r_draft_page;
    @Column(name = "r_status")
    public int r_status;

    /**
     * Starts a local recording at status not compounded, with record as r_id and uid as r_text9,
     * the key the update methods use later; date goes into r_text7, while list ordering reads
     * r_text8, which only the other overload fills.
     */
    public static void saveLog(String record, String name, String image, String bgm, String uid, String date) {
        RecordLog recordLog = new RecordLog();
        recordLog.r_bgm = bgm;
        recordLog.r_id = record;
        recordLog.r_text1 = name;
        recordLog.r_text2 = image;
        recordLog.r_text9 = uid;
        recordLog.r_text7 = date;
        recordLog.r_status = R_STATUS_NOT_COMPOUND;
        recordLog.save();
    }

    public static void saveLog(String _id, String fileurl, String imageurl, String name, String time) {
        RecordLog recordLog = new RecordLog();
        recordLog.r_status = R_STATUS_UPLOADED;
        recordLog.r_text4 = _id;
        recordLog.r_text2 = imageurl;
        recordLog.r_text6 = fileurl;
        recordLog.r_text1 = name;
        recordLog.r_text8 = time;
        // Added to RecordManager's list before the save, so the in-memory list holds the entry
        // even though nothing has re-read the table.
        RecordManager.getInstance().getRecordLogList().add(recordLog);
        recordLog.save();
    }

    public static void updateStatus(String r_uid, int status) {
        RecordLog recordLog = getLogByUid(r_uid);
        if (recordLog != null) {
            recordLog.r_status = status;
            // Besides the status, this sets the record path to RECORD_PATH/<uid>.mp3, e.g. uid abc
            // gives RECORD_PATH + separator + "abc.mp3".
            recordLog.r_record = ConstantUtils.RECORD_PATH + File.separator + r_uid + ".mp3";
            recordLog.save();
        }
    }

    public static void updateTitle(String r_uid, String title) {
        RecordLog recordLog = getLogByUid(r_uid);
        if (recordLog != null) {
            recordLog.r_text1 = title;
            recordLog.save();
        }
    }

    public static void updateImageUrl(String r_uid, String imageurl) {
        RecordLog recordLog = getLogByUid(r_uid);
        if (recordLog != null) {
            recordLog.r_text2 = imageurl;
            recordLog.save();
        }
    }

    /**
     * Unlike the updates above, this and updatePCMpath require a row for r_uid to exist, since the
     * lookup result is used without a null check.
     */
    public static void updateObjectIdAndResourceUrl(String r_uid, String resourceUrl, String objectId) {
        RecordLog recordLog = getLogByUid(r_uid);
        recordLog.r_text6 = resourceUrl;
        recordLog.r_text4 = objectId;
        recordLog.save();
    }

    public static void updatePCMpath(String r_uid, String pcmPathList) {
        RecordLog recordLog = getLogByUid(r_uid);
        recordLog.r_pcmPathList = pcmPathList;
        recordLog.save();
    }

    public static RecordLog getLog(String id) {
        return new Select().from(RecordLog.class).where("r_id = ?", id).executeSingle();
    }

    /**
     * executeSingle returns the first matching row, or null when no row has this uid.
     */
    public static RecordLog getLogByUid(String r_uid) {
        return new Select().from(RecordLog.class).where("r_text9 = ?", r_uid).executeSingle();
    }

    public static List<RecordLog> getLogByStatus(int status) {
        return new Select().from(RecordLog.class).where("r_status = ?", status).orderBy("r_text8 desc").execute();
    }

    public static List<RecordLog> getLogByStatus(int status1, int status2) {
        // Matches either of two statuses in one query; queryUnUpdate uses it to load drafts and
        // compounded recordings.
        return new Select().from(RecordLog.class).where("r_status = ? or r_status = ?", status1, status2).orderBy("r_text8 desc").execute();
    }

    public static List<RecordLog> getLogList() {
        List<RecordLog> newRecordLogs = new ArrayList<>();
        List<RecordLog> recordLogs = new Select().from(RecordLog.class).orderBy("r_text8 desc").execute();
        for (int i = 0; i < recordLogs.size(); i++) {
            if (recordLogs.get(i).r_status != R_STATUS_NOT_COMPOUND) {
                newRecordLogs.add(recordLogs.get(i));
            }
        }
        return newRecordLogs;
    }

    public static RecordLog deleteLogById(String id) {
        return new Delete().from(RecordLog.class).where("r_id = ?", id).executeSingle();
    }

    public static RecordLog deleteLogByPath(String path) {
        return new Delete().from(RecordLog.class).where("r_record = ?", path).executeSingle();
    }

    public static void deleteLogByUid(String r_uid) {
        new Delete().from(RecordLog.class).where("r_text9 = ?", r_uid).executeSingle();
    }

    public static void deleteLogBy_id(String _id) {
        new Delete().from(RecordLog.class).where("r_text4 = ?", _id).executeSingle();
    }

    public static void deleteLogFromServer() {
        try {
            List<RecordLog> recordLogs = getLogList();
            for (int i = 0; i < recordLogs.size(); i++) {
                // Only uploaded rows are removed locally before RecordManager.deleteFromServer
                // runs; any exception along the way is swallowed, so the caller gets no sign of
                // failure.
                if (recordLogs.get(i).r_status == R_STATUS_UPLOADED) {
                    recordLogs.get(i).delete();
                }
            }
            RecordManager.getInstance().deleteFromServer();
        } catch (Exception e) {

        }
    }

    public static void queryUnUpdate() {
        try {
            List<RecordLog> recordLogs = getLogByStatus(R_STATUS_DRAFT, R_STATUS_COMPOUNDED);
            // Replaces RecordManager's list with the stored drafts and compounded recordings,
            // newest r_text8 first.
            RecordManager.getInstance().setRecordLogList(recordLogs);
        } catch (Exception e) {

        }
    }

    public static boolean isExsit(String id) {
        RecordLog log = getLog(id);
        return log != null;
    }

}
