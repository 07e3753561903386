/*
 * Holds a reply made of a success flag and a list of album entries, each with an album id, a cover
 * and a title. Setters store the reference they are given and getters return it as is, with no
 * checks.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 推荐的专辑 (first three entries fill the promoted slots)
 */
public class Promoted {

    private boolean success;
    /**
     * Null until setResult is called; nothing here limits the number of entries or orders them.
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

    public static class ResultEntity {

        /**
         * A plain int, so an entry whose id was never set reads as 0.
         */
        private int albumId;
        private String cover;
        private String title;

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getAlbumId() {
            return albumId;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }
    }
}
