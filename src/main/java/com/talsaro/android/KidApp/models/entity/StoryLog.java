/*
 * Stores story records in the ActiveAndroid table "story_log" and turns a stored row back into a
 * ResultsEntity. saveInDB inserts a row, and queryLog finds one by the pair of s_type and s_id.
 * isExist, deleteLog and getEntity all use that same pair as the key. The row keeps its background
 * color in s_text1, the recording count in s_text3 and the file URL in s_backMusic, and getEntity
 * reads them back from those columns.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.models.RecordStorys.ResultsEntity;
import com.talsaro.android.KidApp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "story_log")
public class StoryLog extends Model {

    public static final String Separator = "_sugrSeparator";
    /**
     * Story identifier; every lookup and delete matches on this column together with s_type.
     */
    @Column(name = "s_id")
    public String s_id;
    // 用于 存背景颜色值
    @Column(name = "s_text1")
    public String s_text1;
    
    @Column(name = "s_text2")
    public String s_text2;

    // 用于 存录音数
    @Column(name = "s_text3")
    public String s_text3;
    
    @Column(name = "s_text4")
    public String s_text4;
    
    @Column(name = "s_text5")
    public String s_text5;
    
    @Column(name = "s_text6")
    public String s_text6;
    
    @Column(name = "s_text7")
    public String s_text7;
    
    @Column(name = "s_text8")
    public String s_text8;
    
    @Column(name = "s_text9")
    public String s_text9;
    
    @Column(name = "s_text10")
    public String s_text10;
    
    /**
     * Second half of the lookup key; the same s_id can appear once per type.
     */
    @Column(name = "s_type")
    public int s_type;
    
    /**
     * saveInDB always writes 1 here.
     */
    @Column(name = "s_version")
    public int s_version;
    
    @Column(name = "s_title")
    public String s_title;
    
    @Column(name = "s_des")
    public String s_des;
    
    @Column(name = "s_sounds")
    public String s_sounds;
    
    @Column(name = "s_soundsLengths")
    public String s_soundsLengths;
    
    @Column(name = "s_image")
    public String s_image;
    
    @Column(name = "s_json")
    public String s_json;
    /**
     * saveInDB fills this from its orginalImageUrl argument, and getEntity returns it as the
     * FileEntity URL.
     */
    @Column(name = "s_backMusic")
    public String s_backMusic;

    /**
     * Does nothing when id is null or when a row with type 0 and this id already exists, so
     * repeated calls do not add duplicate rows for type 0.
     */
    public static void saveInDB(String id, String title, String imageUrl,
                                String recordNum, String des, String bgColor, String orginalImageUrl, int type) {
        if (id == null || isExist(0, id)) {
            return;
        }
        StoryLog storyLog = new StoryLog();
        storyLog.s_text1 = bgColor;
        LogUtil.e("color ---------------------db ---------" + storyLog.s_text1);
        storyLog.s_version = 1;
        LogUtil.e("zues ----- id" + id);
        storyLog.s_id = id;
        storyLog.s_type = type;
        storyLog.s_des = des;
        storyLog.s_title = title;
        storyLog.s_image = imageUrl;
        storyLog.s_backMusic = orginalImageUrl;
        //存入录音数
        storyLog.s_text3 = recordNum;
        // Inserts the new row through ActiveAndroid's Model.save.
        storyLog.save();
    }

    public static boolean isExist(int type, String id) {
        StoryLog storyLog = queryLog(type, id);
        return storyLog != null;
    }

    /**
     * A null id returns null without running a query; otherwise returns the first row matching
     * both type and id, or null when none match.
     */
    public static StoryLog queryLog(int type, String id) {
        if (id == null) {
            return null;
        }
        return new Select().from(StoryLog.class).where("s_type = ? and s_id = ?", type, id).executeSingle();
    }

    /**
     * 根据id和type删除数据
     */
    public static void deleteLog(int type, String id) {
        if (id == null) {
            return;
        }
        // Removes the rows whose s_type and s_id match; a null id deletes nothing.
        new Delete().from(StoryLog.class).where("s_type = ? and s_id = ?", type, id).executeSingle();
    }

    public static void deleteAll() {
        // Clears every row in story_log, whatever its type.
        new Delete().from(StoryLog.class).execute();
    }

    /**
     * The arguments are in the order id, type, the reverse of queryLog, and the call returns null
     * when no row exists or the row has no s_id.
     */
    public static ResultsEntity getEntity(String id, int type) {
        StoryLog storyLog = queryLog(type, id);
        if (storyLog == null || storyLog.s_id == null) {
            return null;
        }
        ResultsEntity entity = new ResultsEntity();
        entity.set__id(storyLog.s_id);
        entity.setTitle(storyLog.s_title);
        // The entity always gets a single picture, built from the stored s_image URL.
        ResultsEntity.PicturesEntity pictureEntity = new ResultsEntity.PicturesEntity();
        pictureEntity.setUrl(storyLog.s_image);
        List<ResultsEntity.PicturesEntity> pictures = new ArrayList<ResultsEntity.PicturesEntity>();
        pictures.add(pictureEntity);
        entity.setPictures(pictures);
        // Parses the stored recording count, so "3" becomes 3 records; a null or non-numeric
        // s_text3 makes Integer.valueOf throw NumberFormatException.
        entity.setRecords(Integer.valueOf(storyLog.s_text3));
        ResultsEntity.MaterialEntity materialEntity = new ResultsEntity.MaterialEntity();
        materialEntity.setDescription(storyLog.s_des);
        materialEntity.setBgcolor(storyLog.s_text1);
        entity.setMaterial(materialEntity);
        ResultsEntity.FileEntity fileEntity = new ResultsEntity.FileEntity();
        fileEntity.setUrl(storyLog.s_backMusic);
        entity.setFile(fileEntity);
        return entity;
    }

}
