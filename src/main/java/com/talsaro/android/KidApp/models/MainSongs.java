/*
 * Holds one page of song entries: a success flag, pageCount and itemCount, and the entries
 * themselves. Each entry has ids, a title, a file path and size, a hash, hits, an album string, a
 * liked flag, picture and artist string lists and a list of album-id records. All three classes
 * are plain holders with no logic. Setters store references as given, so the lists returned by
 * getters are the same objects the setters received.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

public class MainSongs {

    /**
     * 所有的儿歌列表（分页）
     */

    private boolean success;
    /**
     * Both counts are plain ints set separately from result. No code here derives one from the
     * other or from the list size.
     */
    private int pageCount;
    private int itemCount;
    private List<ResultEntity> result;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * Until each setter runs, strings and lists read as null, ints as 0 and liked as false.
     */
    public static class ResultEntity {

        private String _id;
        private int songId;
        private String title;
        private String filepath;
        /**
         * An int, so the largest size it can hold is 2147483647.
         */
        private int filesize;
        private String hash;
        private int hits;
        /**
         * album is a single string while albumlist holds records with int ids. Nothing here keeps
         * the two consistent.
         */
        private String album;
        private boolean liked;
        private List<String> picture;
        private List<String> artist;
        private List<AlbumlistEntity> albumlist;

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

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public void setAlbum(String album) {
            this.album = album;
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

        public void setAlbumlist(List<AlbumlistEntity> albumlist) {
            this.albumlist = albumlist;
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

        public int getFilesize() {
            return filesize;
        }

        public String getHash() {
            return hash;
        }

        public int getHits() {
            return hits;
        }

        public String getAlbum() {
            return album;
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

        public List<AlbumlistEntity> getAlbumlist() {
            return albumlist;
        }

        /**
         * Wraps one int albumId. Banners.ResultEntity.ContentEntity keeps its albumId as a String,
         * so comparing the two needs a conversion.
         */
        public static class AlbumlistEntity {
            private int albumId;

            public void setAlbumId(int albumId) {
                this.albumId = albumId;
            }

            public int getAlbumId() {
                return albumId;
            }
        }
    }
}
