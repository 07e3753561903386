/*
 * Plain holder for a list of background music entries, each with a title, an optional colour
 * string and a file described by url, hash and size.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 自由录音的背景音乐
 */
public class BlankRecordBgm {

    private List<ResultsEntity> results;

    public void setResults(List<ResultsEntity> results) {
        this.results = results;
    }

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * bgcolor may be absent.
     */
    public static class ResultsEntity {

        private String title;
        /**
         * Null when absent, so a reader must check before parsing it as a colour.
         */
        private String bgcolor;
        private FileEntity file;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public void setFile(FileEntity file) {
            this.file = file;
        }

        public String getTitle() {
            return title;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public FileEntity getFile() {
            return file;
        }

        /**
         * Groups where the audio lives with the hash and size given for it.
         */
        public static class FileEntity {

            private String url;
            private String hash;
            /**
             * An int, so sizes above Integer.MAX_VALUE cannot be held; 0 until set.
             */
            private int size;

            public void setUrl(String url) {
                this.url = url;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public String getUrl() {
                return url;
            }

            public String getHash() {
                return hash;
            }

            public int getSize() {
                return size;
            }
        }
    }
}
