/*
 * Keeps the user's search keywords in search_log, one row per keyword, and queryAllKeyWords
 * returns them newest first.
 */
package com.talsaro.android.KidApp.models.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "search_log")
public class SearchLog extends Model {

    @Column(name = "date")
    public long date;
    @Column(name = "keyword")
    public String keyword;
    @Column(name = "text1")
    public String text1;
    @Column(name = "text2")
    public String text2;
    @Column(name = "text3")
    public String text3;
    @Column(name = "text4")
    public String text4;

    public SearchLog() {
    }

    public SearchLog(String keyword) {
        this.keyword = keyword;
        this.date = System.currentTimeMillis();
    }

    public void saveSearchLog() {
        // Deleting every existing row with this keyword keeps it unique, and the fresh date moves
        // it to the front of queryAllKeyWords; e.g. saving "cat" again turns [dog, cat] into [cat,
        // dog].
        if (queryAllKeyWords().contains(keyword)) {
            deleteKeyWord(keyword);
        }
        date = System.currentTimeMillis();
        save();
    }

    private static List<SearchLog> queryAllSearchLog() {
        return new Select().from(SearchLog.class).orderBy("date desc").execute();
    }

    public static List<String> queryAllKeyWords() {
        List<String> list = new ArrayList<>();
        List<SearchLog> logs = queryAllSearchLog();
        for (SearchLog log : logs) {
            list.add(log.keyword);
        }
        return list;
    }

    public static void deleteKeyWord(String keyword) {
        if (keyword != null) {
            // A null keyword is ignored and not sent as a query argument.
            new Delete().from(SearchLog.class).where("keyword=?", keyword).execute();
        }
    }
}
