/*
 * Plain holder for a success flag and a list of partner entries, each a title, a picture and a url
 * with setters and getters.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 合作方推荐
 */
public class Partners {

    /**
     * False until set.
     */
    private boolean success;
    /**
     * Null until setResult is called; no empty list is put in its place.
     */
    private List<ResultEntity> result;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public boolean getSuccess() {
        return success;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * One partner: picture is the logo url, url the page PartnerActivity opens.
     */
    public static class ResultEntity {

        /**
         * All three strings are null until set.
         */
        private String title;
        private String picture;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getPicture() {
            return picture;
        }

        public String getUrl() {
            return url;
        }
    }
}
