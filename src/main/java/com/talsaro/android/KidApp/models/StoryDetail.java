/*
 * Holds the detail response for stories: a success flag and a list of ResultsEntity entries, each
 * with a file, material, pictures, counters and string lists. The material branch nests background
 * music and an ordered list of timed nodes, each holding a picture and an untyped sounds list. All
 * classes are plain mutable holders without validation. Unlike RecordStorys, none implements
 * Serializable, so Java serialization rejects these objects as they stand.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 故事详情
 */
public class StoryDetail {

    /**
     * Not derived from results; a true flag does not guarantee a non-null or non-empty list.
     */
    private boolean success;

    /**
     * A list even for a detail response, so a caller after one story reads an index such as 0.
     * get(0) on an empty list throws, so the empty case needs its own check.
     */
    private List<ResultsEntity> results;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResults(List<ResultsEntity> results) {
        this.results = results;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One story entry. Unlike RecordStorys.ResultsEntity, it holds no duration, album or liked
     * value.
     */
    public static class ResultsEntity {
        private String _id;
        private String title;

        private FileEntity file;

        private MaterialEntity material;
        /**
         * records, downloads, likes and hits are independent snapshots; none is computed from
         * another.
         */
        private int records;
        private int downloads;
        private int likes;
        private int hits;
        private List<String> tags;

        private List<PicturesEntity> pictures;

        private List<String> genre;



        public void set__id(String _id) {
            this._id = _id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFile(FileEntity file) {
            this.file = file;
        }

        public void setMaterial(MaterialEntity material) {
            this.material = material;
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

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public void setPictures(List<PicturesEntity> pictures) {
            this.pictures = pictures;
        }


        public void setGenre(List<String> genre) {
            this.genre = genre;
        }

        /**
         * Declared after the setters, but field position does not affect its initial null value or
         * what the getters return.
         */
        private List<String> artist;

        public void setArtist(List<String> artist) {
            this.artist = artist;
        }

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public FileEntity getFile() {
            return file;
        }

        public MaterialEntity getMaterial() {
            return material;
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

        public List<String> getTags() {
            return tags;
        }

        public List<PicturesEntity> getPictures() {
            return pictures;
        }


        public List<String> getGenre() {
            return genre;
        }

        public List<String> getArtist() {
            return artist;
        }

        /**
         * File reference whose time value is named expires, where RecordStorys.FileEntity uses
         * expiry, so the getter names differ between the two.
         */
        public static class FileEntity {
            private String path;
            private int size;
            private String hash;
            private String token;
            /**
             * An int with no check against the current time; values above 2147483647 cannot be
             * held.
             */
            private int expires;
            private String url;
            private String _id;

            public void setPath(String path) {
                this.path = path;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public void setExpires(int expires) {
                this.expires = expires;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getPath() {
                return path;
            }

            public int getSize() {
                return size;
            }

            public String getHash() {
                return hash;
            }

            public String getToken() {
                return token;
            }

            public int getExpires() {
                return expires;
            }

            public String getUrl() {
                return url;
            }

            public String get_id() {
                return _id;
            }
        }

        /**
         * Full material. Besides _id, bgcolor and description, as in the search summary, it keeps
         * the title, timestamps, background music and ordered nodes.
         */
        public static class MaterialEntity {
            private String _id;
            private String bgcolor;
            private String description;

            private BgmEntity bgm;
            private String title;
            /**
             * The timestamps are raw strings; nothing here parses them or checks that updatedAt is
             * not earlier than createdAt.
             */
            private String createdAt;
            private String updatedAt;
            private List<NodesEntity> nodes;





            public void set_id(String _id) {
                this._id = _id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setBgcolor(String bgcolor) {
                this.bgcolor = bgcolor;
            }


            public void setDescription(String description) {
                this.description = description;
            }

            public void setUpdatedAt(String updatedAt) {
                this.updatedAt = updatedAt;
            }

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }




            public void setBgm(BgmEntity bgm) {
                this.bgm = bgm;
            }

            public void setNodes(List<NodesEntity> nodes) {
                this.nodes = nodes;
            }

            public String get_id() {
                return _id;
            }

            public String getTitle() {
                return title;
            }

            public String getBgcolor() {
                return bgcolor;
            }

            public String getDescription() {
                return description;
            }

            public String getUpdatedAt() {
                return updatedAt;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public BgmEntity getBgm() {
                return bgm;
            }

            public List<NodesEntity> getNodes() {
                return nodes;
            }

            /**
             * Background music with only filesize, hash and url; there is no expires value, unlike
             * RecordStorys' version.
             */
            public static class BgmEntity {
                private int filesize;
                private String hash;
                private String url;

                public void setHash(String hash) {
                    this.hash = hash;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setFilesize(int filesize) {
                    this.filesize = filesize;
                }

                public String getHash() {
                    return hash;
                }

                public String getUrl() {
                    return url;
                }

                public int getFilesize() {
                    return filesize;
                }
            }
            /**
             * One timed segment; segments keep the order of the list passed to setNodes.
             */
            public static class NodesEntity {
                /**
                 * sounds : []
                 * text :
                 * endtime : 0
                 * picture : {}
                 */

                private int endtime;
                /**
                 * Pairs with endtime above; neither value is checked against neighbouring nodes.
                 */
                private String text;
                /**
                 * filesize : 0
                 * hash :
                 * url :
                 */

                private PictureEntity picture;
                /**
                 * A wildcard list: elements come back as Object and need casting, and nothing
                 * except null can be added through this reference.
                 */
                private List<?> sounds;

                public void setEndtime(int endtime) {
                    this.endtime = endtime;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public void setPicture(PictureEntity picture) {
                    this.picture = picture;
                }

                public void setSounds(List<?> sounds) {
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

                public List<?> getSounds() {
                    return sounds;
                }

                /**
                 * Node picture with filesize, hash and url only, without the expires field of
                 * RecordStorys' node picture.
                 */
                public static class PictureEntity {
                    private int filesize;
                    private String hash;
                    private String url;

                    public void setFilesize(int filesize) {
                        this.filesize = filesize;
                    }

                    public void setHash(String hash) {
                        this.hash = hash;
                    }

                    public void setUrl(String url) {
                        this.url = url;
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

        /**
         * Story picture. It carries expires where RecordStorys.PicturesEntity carries expiry, and
         * otherwise the same _id, path, hash, size, token and url.
         */
        public static class PicturesEntity {
            private String path;
            private int expires;
            private String hash;
            private int size;
            private String token;
            private String url;
            private String _id;

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setExpires(int expires) {
                this.expires = expires;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String get_id() {
                return _id;
            }

            public String getPath() {
                return path;
            }

            public int getExpires() {
                return expires;
            }

            public String getHash() {
                return hash;
            }

            public int getSize() {
                return size;
            }

            public String getToken() {
                return token;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
