package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 喜欢的专辑列表
 */
public class LikeAlbums {

    private boolean success;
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

        private int albumId;
        private String title;
        private String cover;
        private String description;
        private int count;

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getAlbumId() {
            return albumId;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }

        public int getCount() {
            return count;
        }
    }
}
