package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 专辑的歌曲列表
 */
public class AlbumPlayList {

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

        private int songId;
        private String title;
        private String filepath;
        private String hash;
        private int filesize;
        private List<String> picture;
        private List<String> artist;

        public void setSongId(int songId) {
            this.songId = songId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public void setPicture(List<String> picture) {
            this.picture = picture;
        }

        public void setArtist(List<String> artist) {
            this.artist = artist;
        }

        public int getSongId() {
            return songId;
        }

        public String getTitle() {
            return title;
        }

        public String getFilepath() {
            return filepath;
        }

        public String getHash() {
            return hash;
        }

        public int getFilesize() {
            return filesize;
        }

        public List<String> getPicture() {
            return picture;
        }

        public List<String> getArtist() {
            return artist;
        }
    }
}
