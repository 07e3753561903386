/*
 * Holds a success flag and a list of entries. Each entry keeps ids, a title, a file path, a hash,
 * an access token, an int expire time, a hit count, a file size, a liked flag and lists of picture
 * and artist strings. Both classes are plain holders: setters keep the reference given and getters
 * return it, so unset objects read as null and unset ints as 0.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

public class LikeSongs {
    /**
     * 喜欢的儿歌列表
     */


    private boolean success;
    /**
     * Left null until setResult runs; getResult does not substitute an empty list.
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
     * Unlike the entries in MainSongs, this one carries accessToken and expireTime but no album or
     * albumlist.
     */
    public static class ResultEntity {

        private String _id;
        private int songId;
        private String title;
        private String filepath;
        private String hash;
        private String accessToken;
        /**
         * A plain int with no conversion. Nothing here compares it with a clock, so any handling
         * of expiry is left to callers.
         */
        private int expireTime;
        private int hits;
        /**
         * Defaults to false when never set, which reads the same as an explicit false.
         */
        private boolean liked;
        private List<String> picture;
        private List<String> artist;
        /**
         * Declared last but read and written through the first accessor pair; as an int it tops
         * out at 2147483647.
         */
        private int filesize;

        public int getFilesize() {
            return filesize;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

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

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setExpireTime(int expireTime) {
            this.expireTime = expireTime;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public void setPicture(List<String> picture) {
            this.picture = picture;
        }

        public void setArtist(List<String> artist) {
            this.artist = artist;
        }

        public String get_id() {
            return _id;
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

        public String getAccessToken() {
            return accessToken;
        }

        public int getExpireTime() {
            return expireTime;
        }

        public int getHits() {
            return hits;
        }

        public boolean getLiked() {
            return liked;
        }

        public List<String> getPicture() {
            return picture;
        }

        public List<String> getArtist() {
            return artist;
        }
    }
}
