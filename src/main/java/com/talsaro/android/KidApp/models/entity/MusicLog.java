/*
 * Stores song rows in the music_log table through ActiveAndroid, grouped by an integer main_type
 * so that each category of songs can be replaced, read back or cleared as a unit. Lists fetched as
 * MainSongs.ResultEntity are written with saveMainSongslist and read back either as MusicModel
 * objects or as ResultEntity objects rebuilt from the stored columns. Rows with main_type 6 act as
 * a cache index looked up by url, which isCached and deleteCacheByUrl query. Each method runs its
 * query synchronously on the calling thread.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.models.MainSongs;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@Table(name = "music_log")
public class MusicLog extends Model {

    /**
     * Song id kept as text; getMainSongsList parses it back with Integer.parseInt, so the rows it
     * reads need a numeric id, such as the String.valueOf(songId) that saveMainSongslist writes.
     */
    @Column(name = "m_id")
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "singer")
    public String singer;
    @Column(name = "like")
    public boolean like;
    @Column(name = "url")
    public String url;
    @Column(name = "picture")
    public String picture;
    @Column(name = "hash")
    public String hash;

    /**
     * Category key that groups rows; 6 marks cached entries, other values come from the caller of
     * saveMainSongslist, and rows saved any other way keep the default 0.
     */
    @Column(name = "main_type")
    public int main_type;

    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;
    @Column(name = "filesize")
    public int filesize;

    public MusicLog(String id, String name, String singer, String url, String picture, String hash, boolean like) {
        this.id = id;
        this.name = name;
        this.singer = singer;
        this.url = url;
        this.picture = picture;
        this.hash = hash;
        this.like = like;
    }

    public MusicLog() {
    }


    /**
     * Builds and saves a separate row from the arguments and leaves this instance untouched;
     * main_type stays 0 on that row.
     */
    public void saveMusicLog(String id, String name, String singer, String url, String picture, String hash, boolean like) {
        MusicLog musicLog = new MusicLog();
        musicLog.id = id;
        musicLog.name = name;
        musicLog.singer = singer;
        musicLog.url = url;
        musicLog.picture = picture;
        musicLog.hash = hash;
        musicLog.like = like;
        musicLog.save();
    }

    public static List<MusicLog> queryAll() {
        return new Select().from(MusicLog.class).execute();
    }

    public static MusicLog queryMusicLog(String id) {

        return new Select().from(MusicLog.class).where("m_id = ?", id).executeSingle();
    }

    /**
     * Returns only the first row of the given type mapped to a MusicModel, or null when the type
     * has no rows; unlike queryMusicModelList it does not copy text1 or filesize.
     */
    public static MusicModel queryMusicModel(int type) {
        MusicLog musicLog = new Select().from(MusicLog.class).where("main_type = ?", type).executeSingle();
        if (musicLog == null) {
            return null;
        }
        MusicModel musicModel = new MusicModel();
        musicModel.setId(musicLog.id);
        musicModel.setMD5(musicLog.hash);
        musicModel.setName(musicLog.name);
        musicModel.setLike(musicLog.like);
        musicModel.setSinger(musicLog.singer);
        musicModel.setUrl(musicLog.url);
        musicModel.setImageurl(musicLog.picture);
        return musicModel;
    }

    public static void deleteById(String id) {
        if (id != null) {
            new Delete().from(MusicLog.class).where("m_id = ?", id).execute();
        }
    }


    public static void saveMainSongslist(List<MainSongs.ResultEntity> list, int main_type) {
        // Clearing the type first makes the new list replace the stored one instead of adding to
        // it; list must be non-null because size() is called on it.
        deleteMainSongsLog(main_type);
        if (list.size() > 0) {
            for (MainSongs.ResultEntity song : list) {
                // Takes the first artist, falling back to an empty string when the artist list is
                // null or empty, e.g. ["A","B"] gives "A".
                String singer = song.getArtist() != null ? (song.getArtist().size() > 0 ? song.getArtist().get(0) : "") : "";
                // Picture likewise keeps only the first entry when Utils.judgeList accepts the
                // list, else an empty string; like always starts false.
                MusicLog musicLog = new MusicLog(String.valueOf(song.getSongId()), song.getTitle(), singer, song.getFilepath(), Utils.judgeList(song.getPicture()) ? song.getPicture().get(0) : "", song.getHash(), false);
                musicLog.main_type = main_type;
                musicLog.save();
            }
        }
    }

    public static List<MusicLog> queryMainSongsList(int main_type) {
        return new Select().from(MusicLog.class).where("main_type = ?", main_type).execute();
    }

    public static List<MusicModel> queryMusicModelList(int type) {
        List<MusicModel> list = new ArrayList<>();
        List<MusicLog> musicLogs = queryMainSongsList(type);

        for (MusicLog musicLog : musicLogs) {
            MusicModel musicModel = new MusicModel();
            musicModel.setId(musicLog.id);
            musicModel.setMD5(musicLog.hash);
            musicModel.setName(musicLog.name);
            musicModel.setLike(musicLog.like);
            musicModel.setSinger(musicLog.singer);
            musicModel.setUrl(musicLog.url);
            musicModel.setImageurl(musicLog.picture);
            // text1 becomes the filename, which for cached rows holds the local file path.
            musicModel.setFilename(musicLog.text1);
            musicModel.setFilesize(musicLog.filesize);
            list.add(musicModel);
        }
        return list;

    }

    public static List<MainSongs.ResultEntity> getMainSongsList(int main_type) {
        List<MusicLog> list = queryMainSongsList(main_type);
        List<MainSongs.ResultEntity> entityList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (MusicLog musicLog : list) {
                MainSongs.ResultEntity bean = new MainSongs.ResultEntity();
                // The rebuilt entity gets one-element picture and artist lists, so only the first
                // picture and artist saved earlier come back.
                bean.setSongId(Integer.parseInt(musicLog.id));
                bean.setTitle(musicLog.name);
                List<String> picture = new ArrayList<>();
                picture.add(musicLog.picture);
                bean.setPicture(picture);

                List<String> artist = new ArrayList<>();
                artist.add(musicLog.singer);
                bean.setArtist(artist);

                bean.setHash(musicLog.hash);
                // cached entries (type 6) keep their file path in text1
                if (main_type == 6) {
                    bean.setFilepath(musicLog.text1);
                } else {
                    bean.setFilepath(musicLog.url);
                }
                entityList.add(bean);
            }
        }
        return entityList;
    }

    public static void deleteMainSongsLog(int main_type) {
        // Queries the type up to three times and deletes the rows one by one, one delete per row.
        if (queryMainSongsList(main_type) != null && queryMainSongsList(main_type).size() > 0) {
            for (MusicLog musicLog : queryMainSongsList(main_type)) {
                musicLog.delete();
            }
        }
    }

    public static boolean isCached(String url) {
        // A row counts as cached only when main_type is 6 and url matches exactly.
        MusicLog musicLog = new Select().from(MusicLog.class).where("main_type = ? and url = ?", 6, url).executeSingle();
        if (musicLog != null) {
            return true;
        }
        return false;
    }

    public static void deleteCacheByUrl(String url) {
        new Delete().from(MusicLog.class).where("main_type = ? and url = ?", 6, url).executeSingle();
    }

}
