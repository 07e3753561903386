/*
 * Holds a success flag and a list of entries. Each entry carries an id, a numeric id, a title, a
 * hit count, a list of picture strings and a nested content object with a url and an album id. All
 * three classes are plain holders: each setter stores the reference it is given and each getter
 * returns that same reference, so a caller that changes a returned list changes the stored one.
 * Each level's toString calls down into the next, so one call prints the whole tree as a single
 * nested string.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

public class Banners {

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

    /**
     * With success true and a null list this yields Banners{success=true, result=null}. A non-null
     * list prints each of its elements through ResultEntity.toString.
     */
    @Override
    public String toString() {
        return "Banners{" +
                "success=" + success +
                ", result=" + result +
                '}';
    }

    public static class ResultEntity {

        private String _id;
        private int bannerId;
        private String title;
        private ContentEntity content;
        private int hits;
        private List<String> picture;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setBannerId(int bannerId) {
            this.bannerId = bannerId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(ContentEntity content) {
            this.content = content;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public void setPicture(List<String> picture) {
            this.picture = picture;
        }

        public String get_id() {
            return _id;
        }

        public int getBannerId() {
            return bannerId;
        }

        public String getTitle() {
            return title;
        }

        public ContentEntity getContent() {
            return content;
        }

        public int getHits() {
            return hits;
        }

        public List<String> getPicture() {
            return picture;
        }

        @Override
        public String toString() {
            return "ResultEntity{" +
                    "_id='" + _id + '\'' +
                    ", bannerId=" + bannerId +
                    ", title='" + title + '\'' +
                    ", content=" + content +
                    ", hits=" + hits +
                    ", picture=" + picture +
                    '}';
        }

        public static class ContentEntity {
            private String url;
            private String albumId;

            public String getAlbumId() {
                return albumId;
            }

            public void setAlbumId(String albumId) {
                this.albumId = albumId;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }

            /**
             * String fields are wrapped in single quotes even when null, so a null url prints as
             * url='null', the same text that a literal "null" string would produce.
             */
            @Override
            public String toString() {
                return "ContentEntity{" +
                        "url='" + url + '\'' +
                        ", albumId='" + albumId + '\'' +
                        '}';
            }
        }
    }
}
