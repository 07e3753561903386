/*
 * Mutable, serializable record of one track, filled through public fields or setters and stored in
 * the database as MusicLog rows. saveInDatabase copies the fields into a new row under a
 * caller-chosen main type. deleteInDatebase removes rows by song id and that same main type.
 */
package com.talsaro.android.KidApp.models;

import com.activeandroid.query.Delete;
import com.talsaro.android.KidApp.models.entity.MusicLog;

import java.io.Serializable;

/**
 * One track in memory. id is the numeric song id as a string; url is the remote address or, for
 * downloaded songs, a local path; filename is the local cache file, if any.
 */
public class MusicModel implements Serializable {

    /**
     * A single value; type starts as NORMAL and no method here changes it.
     */
    public enum MusicType {
        NORMAL
    }

    public String id;
    public String name;
    public String singer;
    public String imageurl;
    public String url;
    /**
     * saveInDatabase does not copy image, duration or type into the MusicLog row.
     */
    public int image;
    public long duration;
    public boolean like;

    private String MD5;
    private int filesize;
    private String filename;
    private MusicType type = MusicType.NORMAL;

    public MusicModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getUrl() {
        return url;
    }

    public String getMD5() {
        return MD5;
    }

    public int getFilesize() {
        return filesize;
    }

    public String getFilename() {
        return filename;
    }

    public MusicType getType() {
        return type;
    }

    /**
     * Inserts one MusicLog row of the given main_type; MusicLog.queryMusicModelList reads it back.
     */
    public void saveInDatabase(int mainType) {
        // Each call builds a new ActiveAndroid row, so saving the same track twice under one main
        // type inserts two rows.
        MusicLog musicLog = new MusicLog(id, name, singer, url, imageurl, MD5, like);
        musicLog.filesize = filesize;
        // The local file name goes into the generic text1 column.
        musicLog.text1 = filename;
        musicLog.main_type = mainType;
        musicLog.save();
    }

    public void deleteInDatebase(int mainType) {
        // Removes every row with this id and main type, duplicates included; rows of the same song
        // under another main type stay.
        new Delete().from(MusicLog.class).where("m_id = ? and main_type = ?", id, mainType).execute();
    }
}
