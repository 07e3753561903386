/*
 * Caches the banner list offline in the banners table and rebuilds banner objects from it.
 * saveBannersLog replaces the whole table with one row per banner, and getBannersList turns the
 * rows back into Banners.ResultEntity values. Each row holds either an album id or a web title and
 * URL, and isweb tells which. Only those fields and the first picture survive the round trip.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talsaro.android.KidApp.models.Banners;

import java.util.ArrayList;
import java.util.List;

@Table(name = "banners")
public class BannersLog extends Model {
    @Column(name = "title")
    public String title;
    @Column(name = "image")
    public String image;
    @Column(name = "url")
    public String url;
    @Column(name = "albumId")
    public String albumId;
    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    /**
     * True for a banner without an album id, whose row holds title and url instead.
     */
    @Column(name = "isweb")
    public boolean isweb;

    /**
     * 离线缓存bannersPOJO
     */
    public static void saveBannersLog(List<Banners.ResultEntity> banners) {
        // Clears old rows first so the cache holds only the latest list.
        deleteAll();
        for (Banners.ResultEntity banner : banners) {
            BannersLog log = new BannersLog();
            // Only the first picture is kept, so each banner must have at least one picture and
            // non-null content.
            log.image = banner.getPicture().get(0);
            // Example: content with album id "a1" gives isweb false and albumId "a1" with no title
            // stored, so the reloaded album banner has a null title.
            if (banner.getContent().getAlbumId() != null) {
                log.isweb = false;
                log.albumId = banner.getContent().getAlbumId();
            } else {
                log.isweb = true;
                log.title = banner.getTitle();
                log.url = banner.getContent().getUrl();
            }
            log.save();
        }
    }

    public static List<Banners.ResultEntity> getBannersList() {
        List<Banners.ResultEntity> list = new ArrayList<>();
        List<BannersLog> bannersLogs = queryAll();
        for (BannersLog bl : bannersLogs) {
            Banners.ResultEntity re = new Banners.ResultEntity();
            List<String> array = new ArrayList<>();
            Banners.ResultEntity.ContentEntity ce = new Banners.ResultEntity.ContentEntity();
            array.add(bl.image);
            re.setPicture(array);
            // Web rows restore title and URL; album rows restore only the album id.
            if (bl.isweb) {
                re.setTitle(bl.title);
                ce.setUrl(bl.url);
            } else {
                ce.setAlbumId(bl.albumId);
            }
            re.setContent(ce);
            list.add(re);
        }
        return list;
    }

    public static void deleteAll(){
        List<BannersLog> logs = queryAll();
        if(logs != null && logs.size() > 0){
            for (BannersLog log : logs){
                log.delete();
            }
        }
    }

    public static List<BannersLog> queryAll() {
        return new Select().from(BannersLog.class).execute();
    }

}
