/*
 * Plain holder for one album's details: a success flag and a single result carrying the album id,
 * title, artists, description, cover and playlist, each with a setter and a getter.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 专辑详情
 */
public class AlbumInfo {

    /**
     * False until set, so a holder whose flag was never filled reads as a failure.
     */
    private boolean success;
    private ResultEntity result;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public boolean getSuccess() {
        return success;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * Only the size of playlist is used, as the song count.
     */
    public static class ResultEntity {

        /**
         * 0 until set.
         */
        private int albumId;
        private String title;
        /**
         * A list, so an album can name several artists.
         */
        private List<String> artist;
        private String description;
        private String cover;
        /**
         * Elements are typed Object, so nothing about a playlist entry's fields is fixed here; the
         * list is null until set.
         */
        private List<Object> playlist;

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setArtist(List<String> artist) {
            this.artist = artist;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setPlaylist(List<Object> playlist) {
            this.playlist = playlist;
        }

        public int getAlbumId() {
            return albumId;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getArtist() {
            return artist;
        }

        public String getDescription() {
            return description;
        }

        public String getCover() {
            return cover;
        }

        public List<Object> getPlaylist() {
            return playlist;
        }
    }
}
