/*
 * Stores album records in the ActiveAndroid table album_log and reads them back by album id. The
 * static helpers build, query and delete rows directly. No method here checks for an existing row
 * before inserting, so a_id is not kept unique.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "album_log")
public class AlbumLog extends Model {
    @Column(name = "a_id")
    public String id;
    @Column(name = "title")
    public String title;
    @Column(name = "count")
    public int count;
    @Column(name = "picture")
    public String picture;
    @Column(name = "description")
    public String description;

    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    public AlbumLog(){}
    /**
     * Fills the fields in memory only; call save() to write the row.
     */
    public AlbumLog(String a_id, String title, int count, String picture, String description){
        this.id = a_id;
        this.title = title;
        this.count = count;
        this.picture = picture;
        this.description = description;
    }

    /**
     * Always inserts a new row, so calling it twice with the same a_id leaves two rows.
     */
    public static void saveAlbumLog(String a_id, String title, String picture, String description, int count){
        AlbumLog log = new AlbumLog();
        log.id = a_id;
        log.title = title;
        log.picture = picture;
        log.description = description;
        log.count = count;
        log.save();
    }

    public static List<AlbumLog> queryAll(){
        return new Select().from(AlbumLog.class).execute();
    }

    public static AlbumLog queryAlbumLog(String a_id){
        // When several rows share a_id, executeSingle returns just one of them, or null when none
        // match.
        return new Select().from(AlbumLog.class).where("a_id = ?", a_id).executeSingle();
    }

    public static void deleteById(String a_id){
        // A null id deletes nothing; otherwise every row with that a_id is removed.
        if(a_id != null){
            new Delete().from(AlbumLog.class).where("a_id = ?", a_id).execute();
        }
    }
}
