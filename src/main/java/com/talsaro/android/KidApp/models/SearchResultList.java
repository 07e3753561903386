/*
 * Holds one page of search results. The outer class has paging flags and counts plus a list of
 * ResultsEntity entries, each with a story's counters, a short material summary, pictures and
 * artists. It is a plain mutable holder with no logic: values read back exactly as last set, with
 * null references and zero or false defaults when nothing was set. Unlike RecordStorys, none of
 * its classes implements Serializable, and its entries carry fewer fields, so converting between
 * the two means copying field by field.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchResultList {

    /**
     * The paging values are independent; nothing keeps currentPage, totalPages, total, previous
     * and next consistent with each other or with the size of results.
     */
    private boolean success;
    private int currentPage;
    private boolean previous;
    private boolean next;
    private int totalPages;
    private int total;

    /**
     * Stored and returned by reference, not copied, so edits made through getResults change this
     * object.
     */
    private List<ResultsEntity> results;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPrevious(boolean previous) {
        this.previous = previous;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setResults(List<ResultsEntity> results) {
        this.results = results;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isPrevious() {
        return previous;
    }

    public boolean isNext() {
        return next;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotal() {
        return total;
    }

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One search hit. It has no file, album or liked field, and nothing ties records, downloads,
     * likes and hits to one another.
     */
    public static class ResultsEntity {
        private String _id;
        private String title;
        /**
         * _id :
         * bgcolor :
         * description :
         */

        private MaterialEntity material;
        /**
         * duration is an int with no unit fixed here; it cannot exceed 2147483647.
         */
        private int duration;
        private int records;
        private int downloads;
        private int likes;
        private int hits;
        /**
         * path :
         * hash :
         * size : 0
         * url :
         */

        private List<PicturesEntity> pictures;
        private List<String> artist;

        public void set__id(String _id) {
            this._id = _id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMaterial(MaterialEntity material) {
            this.material = material;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setRecords(int records) {
            this.records = records;
        }

        public void setDownloads(int downloads) {
            this.downloads = downloads;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public void setPictures(List<PicturesEntity> pictures) {
            this.pictures = pictures;
        }

        public void setArtist(List<String> artist) {
            this.artist = artist;
        }

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public MaterialEntity getMaterial() {
            return material;
        }

        public int getDuration() {
            return duration;
        }

        public int getRecords() {
            return records;
        }

        public int getDownloads() {
            return downloads;
        }

        public int getLikes() {
            return likes;
        }

        public int getHits() {
            return hits;
        }

        public List<PicturesEntity> getPictures() {
            return pictures;
        }

        public List<String> getArtist() {
            return artist;
        }

        /**
         * Reduced material holding only _id, bgcolor and description. It has no title, music or
         * nodes, so nothing here can supply the timed nodes that StoryDetail's material carries.
         */
        public static class MaterialEntity {
            private String _id;
            private String bgcolor;
            private String description;

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setBgcolor(String bgcolor) {
                this.bgcolor = bgcolor;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String get_id() {
                return _id;
            }

            public String getBgcolor() {
                return bgcolor;
            }

            public String getDescription() {
                return description;
            }
        }

        /**
         * Picture entry with path, hash, size and url only; no token, expiry or _id is kept.
         */
        public static class PicturesEntity {
            private String path;
            private String hash;
            /**
             * size is an int, so it cannot represent values above 2147483647.
             */
            private int size;
            private String url;

            public void setPath(String path) {
                this.path = path;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getPath() {
                return path;
            }

            public String getHash() {
                return hash;
            }

            public int getSize() {
                return size;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
