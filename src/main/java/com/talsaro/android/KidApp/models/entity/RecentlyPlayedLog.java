/*
 * Keeps a history of at most LOG_SIZE played songs in recently_played_log, one row per song id,
 * newest play first. A row is built from a MusicModel and stamped with its construction time;
 * saveRecentlyPlayedLog stores it on a new thread in one transaction, after removing the song's
 * older row and, when the table is full, the oldest row. queryRecentlyPlayedMusicModelList turns
 * the rows back into MusicModel objects ordered by date.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.models.MusicModel;

import java.util.ArrayList;
import java.util.List;

@Table(name = "recently_played_log")
public class RecentlyPlayedLog extends Model {

    @Column(name = "m_id")
    public String m_id;
    @Column(name = "name")
    public String name;
    @Column(name = "singer")
    public String singer;
    @Column(name = "image")
    public int image;
    @Column(name = "imageurl")
    public String imageurl;
    @Column(name = "url")
    public String url;
    @Column(name = "duration")
    public long duration;
    @Column(name = "md5")
    public String MD5;
    @Column(name = "like")
    public boolean like;
    /**
     * Milliseconds set in the constructor; sorting by it descending puts the latest play first.
     */
    @Column(name = "date")
    public long date;


    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    /**
     * Upper bound on stored rows, enforced only in saveRecentlyPlayedLog.
     */
    private final int LOG_SIZE = 30;
    /**
     * Reused between calls, so a list returned earlier is cleared and refilled by the next query
     * on the same instance.
     */
    private List<MusicModel> models;

    public RecentlyPlayedLog() {
    }


    public RecentlyPlayedLog(final MusicModel musicModel) {
        this.m_id = musicModel.id;
        this.name = musicModel.name;
        this.singer = musicModel.singer;
        this.image = musicModel.image;
        this.imageurl = musicModel.imageurl;
        this.url = musicModel.url;
        this.duration = musicModel.duration;
        this.MD5 = musicModel.getMD5();
        this.like = musicModel.like;
        this.date = System.currentTimeMillis();
    }

    public void saveRecentlyPlayedLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ActiveAndroid.beginTransaction();
                    // Removing the same song first keeps one row per id and lets it rise to the
                    // top with its new date; e.g. replaying a song in a full table of 30 drops the
                    // count to 29, so nothing else is trimmed and the save brings it back to 30.
                    if (isHasLog(m_id)) {
                        new Delete().from(RecentlyPlayedLog.class).where("m_id=?", m_id).execute();
                    }
                    // For a new song in a full table of 30 the oldest row goes first, leaving 29
                    // before the save.
                    if (queryAll().size() >= LOG_SIZE) {
                        deleteOldestLog();
                    }

                    save();
                    // Without this mark, endTransaction rolls back the deletes and the save, as it
                    // does when any step throws.
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }).start();
    }


    private void deleteOldestLog() {
        List<RecentlyPlayedLog> list = queryAll();
        // With dates descending the last element is the oldest; it is deleted by m_id, so every
        // row with that id goes.
        new Delete().from(RecentlyPlayedLog.class).where("m_id=?", list.get(list.size() - 1).m_id).execute();
    }

    private void deleteLog(String songid) {
        new Delete().from(RecentlyPlayedLog.class).where("m_id=?", songid).execute();
    }

    private List<RecentlyPlayedLog> queryAll() {
        return new Select().from(RecentlyPlayedLog.class).orderBy("date desc").execute();
    }

    private boolean isHasLog(String id) {
        List<RecentlyPlayedLog> list = new Select("m_id").from(RecentlyPlayedLog.class).where("m_id=?", id).execute();
        return !list.isEmpty();
    }


    public List<MusicModel> queryRecentlyPlayedMusicModelList() {
        if (models == null) {
            models = new ArrayList<>();
        } else {
            models.clear();
        }
        List<RecentlyPlayedLog> logs = queryAll();
        for (RecentlyPlayedLog rpl : logs) {
            MusicModel musicModel = new MusicModel();
            musicModel.id = rpl.m_id;
            musicModel.name = rpl.name;
            musicModel.singer = rpl.singer;
            musicModel.image = rpl.image;
            musicModel.imageurl = rpl.imageurl;
            musicModel.url = rpl.url;
            musicModel.duration = rpl.duration;
            musicModel.setMD5(rpl.MD5);
            musicModel.like = rpl.like;
            models.add(musicModel);
        }
        return models;
    }

    public void deleteLogs(List<MusicModel> musicModels) {
        for (MusicModel musicModel : musicModels) {
            deleteLog(musicModel.id);
        }
    }


}
