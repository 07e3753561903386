/*
 * Caches cover image data per song id (mid) in musiccoverlog. saveMusicCoverLog adds a row only
 * for a mid that is not yet stored, and the two readers look up the row by the same mid.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "musiccoverlog")
public class MusicCoverLog extends Model {
    @Column(name = "imageurl")
    public String imageurl;
    @Column(name = "mid")
    public String mid;
    @Column(name = "imagedata")
    public String imagedata;

    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    public static void saveMusicCoverLog(String imageurl, String mid, String imagedata) {
        MusicCoverLog musicCoverLog = new Select().from(MusicCoverLog.class)
                .where("mid = ?", mid).executeSingle();
        // An existing row is kept as it is; a new imageurl or imagedata for the same mid is not
        // written.
        if (musicCoverLog == null) {
            MusicCoverLog log = new MusicCoverLog();
            log.imageurl = imageurl;
            log.mid = mid;
            log.imagedata = imagedata;
            log.save();
        }
    }

    public static String getMusicCoverData(String mid) {
        MusicCoverLog musicCoverLog = new Select().from(MusicCoverLog.class)
                .where("mid = ?", mid).executeSingle();
        // Precondition: a row for mid must exist, since the result is read straight from the
        // lookup.
        return musicCoverLog.imagedata;
    }

    public static MusicCoverLog hasCoverData(String mid) {
        MusicCoverLog musicCoverLog = new Select().from(MusicCoverLog.class)
                .where("mid = ?", mid).executeSingle();
        // Returns the whole row, or null when no row matches, so callers can test whether a cover
        // is cached.
        return musicCoverLog;
    }
}
