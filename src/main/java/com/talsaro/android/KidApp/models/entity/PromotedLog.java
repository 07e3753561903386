/*
 * Caches a list of promoted albums in the promoted_log table: setPromotedLog replaces all rows
 * with the given list, and getPromotedList converts the rows back to Promoted.ResultEntity objects
 * holding album id, cover and title.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.models.Promoted;
import com.talsaro.android.KidApp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "promoted_log")
public class PromotedLog extends Model {

    @Column(name = "album_id")
    public String id;
    @Column(name = "image")
    public String image;
    @Column(name = "title")
    public String title;
    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    public static List<PromotedLog> queryAll() {
        return new Select().from(PromotedLog.class).execute();
    }

    public static List<Promoted.ResultEntity> getPromotedList() {
        List<Promoted.ResultEntity> list = new ArrayList<>();
        List<PromotedLog> logs = queryAll();
        for (PromotedLog promotedLog : logs) {

            Promoted.ResultEntity promoted = new Promoted.ResultEntity();
            // The id column holds String.valueOf of the int album id written by setPromotedLog, so
            // it parses back to the same number.
            promoted.setAlbumId(Integer.parseInt(promotedLog.id));
            LogUtil.e("promoted --------GET----------------" + promotedLog.image);
            promoted.setCover(promotedLog.image);
            promoted.setTitle(promotedLog.title);
            list.add(promoted);
        }
        return list;
    }

    public static void setPromotedLog(List<Promoted.ResultEntity> list) {
        // Every earlier row is removed first, so a null list leaves the table empty and a non-null
        // one becomes its whole content.
        deleteAll();
        if (list != null) {
            for (Promoted.ResultEntity re : list) {
                PromotedLog promotedLog = new PromotedLog();
                promotedLog.id = String.valueOf(re.getAlbumId());
                promotedLog.image = re.getCover();
                promotedLog.title = re.getTitle();
                promotedLog.save();
            }
        }
    }

    public static void deleteAll() {
        // Runs queryAll up to three times and deletes each row individually.
        if (queryAll() != null && queryAll().size() > 0) {
            for (PromotedLog promotedLog : queryAll()) {
                promotedLog.delete();
            }
        }
    }
}
