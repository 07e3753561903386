/*
 * Stores favorites as (type, fid) pairs in favorite_log. saveFavoriteLog keeps at most one row per
 * pair for non-null ids. Lookups and deletes filter on the same pair or on type alone.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "favorite_log")
public class FavoriteLog extends Model {
    @Column(name = "type")
    public int type;
    @Column(name = "fid")
    public String fid;
    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;

    /**
     * Checks for an existing pair first, so repeated calls do not add duplicates. A null id makes
     * queryFavoriteLog return null without querying, so each such call inserts a new row.
     */
    public static void saveFavoriteLog(int type, String id) {
        FavoriteLog favoriteLog = queryFavoriteLog(type, id);
        if (favoriteLog == null) {
            FavoriteLog log = new FavoriteLog();
            log.fid = id;
            log.type = type;
            log.save();
        }
    }

    public static void deleteAll() {
        new Delete().from(FavoriteLog.class).execute();
    }

    public static List<FavoriteLog> queryAll() {
        return new Select().from(FavoriteLog.class).execute();
    }

    public static List<FavoriteLog> queryByType(int type) {
        return new Select().from(FavoriteLog.class).where("type = ?", type).execute();
    }

    public static FavoriteLog queryFavoriteLog(int type, String fid) {
        // A null fid returns null without running a query.
        if (fid == null) return null;
        return new Select().from(FavoriteLog.class).where("type = ? and fid = ?", type, fid).executeSingle();
    }

    public static void deleteFavoriteLog(int type, String fid) {
        // Removes every row that matches both type and fid.
        new Delete().from(FavoriteLog.class).where("type = ? and fid = ?", type, fid).execute();
    }

    @Override
    public String toString() {
        // Prints fid under the label id.
        return "FavoriteLog{" +
                "type=" + type +
                ", id='" + fid + '\'' +
                '}';
    }
}
