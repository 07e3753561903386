/*
 * Holds a success flag and a flat list of tag names, both stored and returned as given, with no
 * validation or copying.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 标签分类
 */
public class StoryTag {

    /**
     * success : true
     * results : ["儿歌","动画片","广播剧","评书"]
     */

    private boolean success;
    private List<String> results;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResults(List<String> results) {
        this.results = results;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getResults() {
        return results;
    }
}
