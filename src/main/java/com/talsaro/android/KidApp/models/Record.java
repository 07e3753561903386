/*
 * Holds the list reply of the user's uploaded stories: a success flag and entries with an id,
 * title, creation time, one file and a list of pictures. Each nested level is a plain holder whose
 * setters keep the given reference and whose getters return it unchanged.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 我上传的故事 (mystories)
 */
public class Record {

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
     * createdAt is "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; file is required, pictures may be empty.
     */
    public static class ResultEntity {

        private String _id;
        private String title;
        /**
         * Kept as the raw string; nothing here parses it. In that pattern the Z is a quoted
         * literal, so a SimpleDateFormat built from it reads the time in its own zone unless its
         * time zone is set to UTC.
         */
        private String createdAt;
        /**
         * The setter takes null like any other value, so the required file is not enforced here.
         */
        private FileEntity file;
        /**
         * If never set this is null, not an empty list; getPictures does not replace null.
         */
        private List<PicturesEntity> pictures;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setFile(FileEntity file) {
            this.file = file;
        }

        public void setPictures(List<PicturesEntity> pictures) {
            this.pictures = pictures;
        }

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public FileEntity getFile() {
            return file;
        }

        public List<PicturesEntity> getPictures() {
            return pictures;
        }

        /**
         * FileEntity and PicturesEntity each carry only a url, but they are separate types and
         * cannot stand in for each other.
         */
        public static class FileEntity {

            private String url;

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class PicturesEntity {

            private String url;

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
