/*
 * Holds a success flag and a single result object rather than a list. The result carries an id,
 * title, background colour, two time stamps kept as strings, a cover with one url, a
 * background-audio record, an original-file record and an ordered list of nodes. Each node has
 * text, an end time, one picture record and a list of sound records that add a keyword. The nested
 * records keep only url, file size and hash, plus _id on the original, far fewer fields than the
 * matching records in FavoriteStories. Every class is a plain holder: setters store the reference
 * they get and getters return it.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

public class RecordMaterial {

    private boolean success;
    /**
     * A single object, so an unset result reads as null rather than as an empty collection.
     */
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

    public static class ResultEntity {
      

        private String _id;
        private String title;
        private String bgcolor;
        private BgmEntity bgm;
        private List<NodesEntity> nodes;
        /**
         * Kept as raw strings with no parsing or validation, so format and comparison are left to
         * callers.
         */
        private String createdAt;
        private String updatedAt;
        private OriginalEntity original;
        /**
         * Nothing sets cover or original by default, so getCover and getOriginal return null until
         * their setters run.
         */
        private Cover cover;


        public Cover getCover() {
            return cover;
        }

        public void setCover(Cover cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Writes _id. The name carries two underscores while the getter is get_id, so a caller
         * setting the id must use this exact spelling.
         */
        public void set__id(String _id) {

            this._id = _id;
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setBgm(BgmEntity bgm) {
            this.bgm = bgm;
        }

        public void setOriginal(OriginalEntity original) {
            this.original = original;
        }

        public void setNodes(List<NodesEntity> nodes) {
            this.nodes = nodes;
        }

        public String get_id() {
            return _id;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public BgmEntity getBgm() {
            return bgm;
        }

        public OriginalEntity getOriginal() {
            return original;
        }

        public List<NodesEntity> getNodes() {
            return nodes;
        }

        /**
         * Holds only a url string; unlike the other nested records, no size or hash is kept for
         * it.
         */
        public static class Cover {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Keeps only url, filesize and hash. It shares its name with FavoriteStories' BgmEntity
         * but is a different nested type with fewer fields, so values do not convert between the
         * two.
         */
        public static class BgmEntity {
            private String url;
            private int filesize;
            private String hash;


            public void setUrl(String url) {
                this.url = url;
            }

            public void setFilesize(int filesize) {
                this.filesize = filesize;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }


            public String getUrl() {
                return url;
            }

            public int getFilesize() {
                return filesize;
            }

            public String getHash() {
                return hash;
            }

        }

        /**
         * Has the same three fields as BgmEntity plus its own _id, which is separate from the
         * result's _id.
         */
        public static class OriginalEntity {
            private String _id;
            private String url;
            private int filesize;
            private String hash;

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setFilesize(int filesize) {
                this.filesize = filesize;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }


            public String get_id() {
                return _id;
            }

            public String getUrl() {
                return url;
            }

            public int getFilesize() {
                return filesize;
            }

            public String getHash() {
                return hash;
            }


        }

        /**
         * Nodes are kept in list order. endtime is a separate int per node, and nothing here sorts
         * by it or checks that it grows along the list.
         */
        public static class NodesEntity {
            private String text;
            private int endtime;
            private List<SoundsEntity> sounds;
            private PictureEntity picture;


            public void setEndtime(int endtime) {
                this.endtime = endtime;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setPicture(PictureEntity picture) {
                this.picture = picture;
            }

            public void setSounds(List<SoundsEntity> sounds) {
                this.sounds = sounds;
            }

            public int getEndtime() {
                return endtime;
            }

            public String getText() {
                return text;
            }

            public PictureEntity getPicture() {
                return picture;
            }

            public List<SoundsEntity> getSounds() {
                return sounds;
            }

            /**
             * One picture per node, held directly rather than in a list; it is null if never set.
             */
            public static class PictureEntity {
                private int filesize;
                private String hash;
                private String url;

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setFilesize(int filesize) {
                    this.filesize = filesize;
                }

                public void setHash(String hash) {
                    this.hash = hash;
                }

                public String getUrl() {
                    return url;
                }

                public int getFilesize() {
                    return filesize;
                }

                public String getHash() {
                    return hash;
                }
            }

            /**
             * Adds keyword to url, filesize and hash. A node may hold zero, many or a null list of
             * these.
             */
            public static class SoundsEntity {

                private String keyword;
                /**
                 * An int, as with every filesize in these records, so it tops out at 2147483647.
                 */
                private int filesize;
                private String hash;
                private String url;

                public void setKeyword(String keyword) {
                    this.keyword = keyword;
                }

                public void setFilesize(int filesize) {
                    this.filesize = filesize;
                }

                public void setHash(String hash) {
                    this.hash = hash;
                }

                public void setUrl(String url) {
                    this.url = url;
                }


                public String getKeyword() {
                    return keyword;
                }

                public int getFilesize() {
                    return filesize;
                }

                public String getHash() {
                    return hash;
                }

                public String getUrl() {
                    return url;
                }


            }
        }
    }
}
