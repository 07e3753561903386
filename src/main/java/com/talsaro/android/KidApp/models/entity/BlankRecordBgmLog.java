/*
 * Keeps a record of background music tracks for blank recordings, each tied to a local mp3 named
 * after its hash under BLANCK_RECORD_BGM_PATH. saveBlankBgmLog stores the metadata and the
 * expected file path but writes no file. getBlanckBgmLogList returns only rows whose file exists
 * and deletes the rest, so reading the list also prunes the table. The hash is the key both for
 * the file name and for deleting rows.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.models.BlankRecordBgm;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 留白记录背景音乐
 */
@Table(name = "blank_record_bgm_log")
public class BlankRecordBgmLog extends Model {
    @Column(name = "title")
    public String title;
    @Column(name = "hash")
    public String hash;
    @Column(name = "size")
    public String size;
    @Column(name = "url")
    public String url;
    @Column(name = "color")
    public String color;
    @Column(name = "path")
    public String path;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    public static void saveBlankBgmLog(BlankRecordBgm.ResultsEntity bgmResults) {
        BlankRecordBgmLog blankRecordBgmLog = new BlankRecordBgmLog();
        blankRecordBgmLog.title = bgmResults.getTitle();
        // Size is kept as text, e.g. 2048 becomes "2048".
        blankRecordBgmLog.size = String.valueOf(bgmResults.getFile().getSize());
        blankRecordBgmLog.url = bgmResults.getFile().getUrl();
        blankRecordBgmLog.hash = bgmResults.getFile().getHash();
        // The path is derived, not checked: hash abc gives BLANCK_RECORD_BGM_PATH/abc.mp3 whether
        // or not the file has been downloaded.
        blankRecordBgmLog.path = ConstantUtils.BLANCK_RECORD_BGM_PATH + File.separator + bgmResults.getFile().getHash() + ".mp3";
        // Falls back to "#ffdddd" when Utils.judgeString rejects the server color.
        blankRecordBgmLog.color = Utils.judgeString(bgmResults.getBgcolor()) ? bgmResults.getBgcolor() : "#ffdddd";
        // No lookup by hash comes first, so saving the same track twice inserts two rows.
        blankRecordBgmLog.save();

    }

    public static List<BlankRecordBgmLog> getBlanckBgmLogList() {
        List<BlankRecordBgmLog> blanckBgmLogs = new Select().from(BlankRecordBgmLog.class).execute();
        List<BlankRecordBgmLog> blancks = new ArrayList<>();
        if (Utils.judgeList(blanckBgmLogs)) {
            for (int i = 0; i < blanckBgmLogs.size(); i++) {
                File file = new File(blanckBgmLogs.get(i).path);
                if (!file.exists()) {
                    // Deletes every row sharing this hash, not only the current one.
                    new Delete().from(BlankRecordBgmLog.class).where("hash=?", blanckBgmLogs.get(i).hash).execute();
                } else {
                    blancks.add(blanckBgmLogs.get(i));
                }
            }
        }
        return blancks;
    }

    /**
     * Checks the table only; a row can exist while its file is gone.
     */
    public static boolean checkFileIsExistsByHash(String hash) {
        List<BlankRecordBgmLog> bgmLog = new Select().from(BlankRecordBgmLog.class)
                .where("hash=?", hash)
                .execute();
        if (bgmLog != null && bgmLog.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    public static void deleteBlankBgmLogByHash(String hash) {
        if (Utils.judgeString(hash)) {
            // Rebuilds the path from the hash in the same form as saveBlankBgmLog rather than
            // reading the stored path column.
            File file = new File(ConstantUtils.BLANCK_RECORD_BGM_PATH + File.separator + hash + ".mp3");
            if (file.exists())
                file.delete();
            new Delete().from(BlankRecordBgmLog.class).where("hash=?", hash).execute();
        }
    }

    public static void clearBlankLogAndFile() {
        // Removes the files in the directory and the directory itself, then every row in the table.
        File file = new File(ConstantUtils.BLANCK_RECORD_BGM_PATH);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a readable directory, hence the null
            // check in the loop condition.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            // File.delete removes a directory only once it is empty, which is why its entries are
            // deleted first.
            file.delete();
        }
        new Delete().from(BlankRecordBgmLog.class).execute();
    }

}
