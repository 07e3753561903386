/*
 * Holds one page of story records as a tree of plain mutable objects. The outer class carries the
 * paging flags and counts plus a list of ResultsEntity entries. Each entry bundles a story's
 * counters and descriptive lists, its material with background music and timed nodes, its file and
 * its pictures. Every class in the tree implements Serializable, so a whole page can pass through
 * Java serialization provided each List instance stored in it is itself serializable at runtime.
 * Nothing computes or validates: values read back as last set, unset references stay null, numbers
 * default to zero and flags to false.
 */
package com.talsaro.android.KidApp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 故事详情
 */
public class RecordStorys implements Serializable {

    /**
     * Set only through setSuccess and not derived from results, so a true value does not by itself
     * guarantee that results is non-null or non-empty.
     */
    private boolean success;
    /**
     * The paging values are stored independently. No code keeps currentPage within totalPages, or
     * checks previous and next against them. Code that pages forward should therefore rely on one
     * of them, such as next, rather than assume they agree.
     */
    private int currentPage;
    private boolean previous;
    private boolean next;
    private int totalPages;
    /**
     * total is a separate count from totalPages and from results.size(); none of the three is
     * derived from another here.
     */
    private int total;

    /**
     * Stored by reference: setResults keeps the caller's list and getResults returns that same
     * instance, so changes made through either side show on the other. Because List does not
     * extend Serializable, serializing this object works only when the concrete list stored here
     * is serializable.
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

    /**
     * Boolean getters in this class use the get prefix, while SearchResultList, StoryDetail and
     * StoryTag use is for the same kind of flag.
     */
    public boolean getSuccess() {
        return success;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean getPrevious() {
        return previous;
    }

    public boolean getNext() {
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
     * One story record. It is static, so it can be created without an enclosing RecordStorys. It
     * holds plain counters and string lists, and three nested groups: material, file and pictures.
     */
    public static class ResultsEntity implements Serializable {
        private String _id;
        private String title;
        private String album;

        /**
         * material and file are single objects that may each be null independently; no getter
         * substitutes a default object.
         */
        private MaterialEntity material;

        private FileEntity file;
        /**
         * As an int, duration holds at most 2147483647; this class fixes no unit and stores the
         * value unchanged.
         */
        private int duration;
        /**
         * downloads, likes and hits are snapshots: nothing here increments them, so they change
         * only when their setters are called.
         */
        private int downloads;
        private int likes;
        private int hits;
        /**
         * liked is independent of likes; setting one never adjusts the other.
         */
        private boolean liked;
        /**
         * Each of these string lists may be null or empty on its own, and no accessor replaces
         * null with an empty list.
         */
        private List<String> artist;
        private List<String> albumartist;
        private List<String> genre;
        private List<String> tags;
        /**
         * These pictures belong to the story itself and are separate from the single picture each
         * material node carries.
         */
        private List<PicturesEntity> pictures;
        /**
         * Starts at zero explicitly, the same value an int field would take anyway, so an entry
         * never given a value through setRecords reads zero.
         */
        private int records = 0;

        public void set__id(String _id) {
            this._id = _id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setMaterial(MaterialEntity material) {
            this.material = material;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setFile(FileEntity file) {
            this.file = file;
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

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public void setAlbumartist(List<String> albumartist) {
            this.albumartist = albumartist;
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

        public void setArtist(List<String> artist) {
            this.artist = artist;
        }

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public MaterialEntity getMaterial() {
            return material;
        }

        public int getDuration() {
            return duration;
        }

        public FileEntity getFile() {
            return file;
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

        public boolean getLiked() {
            return liked;
        }

        public List<String> getAlbumartist() {
            return albumartist;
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
         * Story content: title, background colour, description and timestamps kept as raw strings,
         * plus one background music track and an ordered list of timed nodes.
         */
        public static class MaterialEntity implements Serializable {
            private String _id;
            private String title;
            private String bgcolor;
            private String description;
            /**
             * The timestamps are strings, so no parsing or ordering check happens here; comparing
             * createdAt with updatedAt needs the caller to parse both first.
             */
            private String createdAt;
            private String updatedAt;
            private BgmEntity bgm;
            /**
             * nodes keeps the order of the list passed in; the endtime values inside are neither
             * sorted nor checked here.
             */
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

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }

            public void setUpdatedAt(String updatedAt) {
                this.updatedAt = updatedAt;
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

            public String getCreatedAt() {
                return createdAt;
            }

            public String getUpdatedAt() {
                return updatedAt;
            }

            public BgmEntity getBgm() {
                return bgm;
            }

            public List<NodesEntity> getNodes() {
                return nodes;
            }

            /**
             * Background music reference: url, filesize, hash and expires, all stored unchanged.
             * Nothing here checks expires against a clock or the hash against downloaded data.
             */
            public static class BgmEntity implements Serializable {
                private String url;
                /**
                 * filesize is an int, so it cannot represent values above 2147483647.
                 */
                private int filesize;
                private String hash;
                private int expires;

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setFilesize(int filesize) {
                    this.filesize = filesize;
                }

                public void setHash(String hash) {
                    this.hash = hash;
                }

                public void setExpires(int expires) {
                    this.expires = expires;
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

                public int getExpires() {
                    return expires;
                }
            }

            /**
             * One timed segment of the material, pairing an endtime with its text, one picture and
             * a list of sounds.
             */
            public static class NodesEntity implements Serializable {
                /**
                 * No range check is done, and nothing requires endtime to rise from one node to
                 * the next.
                 */
                private int endtime;
                private String text;
                /**
                 * expires : 0
                 * url :
                 * filesize : 0
                 * hash :
                 */

                private PictureEntity picture;
                /**
                 * keyword :
                 * expires : 0
                 * url :
                 * filesize : 0
                 * hash :
                 */

                private List<SoundsEntity> sounds;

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
                 * Has the same four fields as BgmEntity and as SoundsEntity minus keyword, yet it
                 * is a separate type, so values must be copied field by field to move between
                 * them.
                 */
                public static class PictureEntity implements Serializable {
                    /**
                     * Stored raw, like the other int fields; nothing here compares it with the
                     * current time.
                     */
                    private int expires;
                    private String url;
                    private int filesize;
                    private String hash;

                    public void setExpires(int expires) {
                        this.expires = expires;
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

                    public int getExpires() {
                        return expires;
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
                 * A sound tied to a keyword; apart from keyword, its fields mirror PictureEntity.
                 * A node may hold several sounds, and duplicates are not filtered.
                 */
                public static class SoundsEntity implements Serializable {
                    private String keyword;
                    private int expires;
                    private String url;
                    private int filesize;
                    private String hash;

                    public void setKeyword(String keyword) {
                        this.keyword = keyword;
                    }

                    public void setExpires(int expires) {
                        this.expires = expires;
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

                    public String getKeyword() {
                        return keyword;
                    }

                    public int getExpires() {
                        return expires;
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
            }
        }

        /**
         * File reference for the story. Its time field is named expiry, while the material's media
         * types use expires, so code reading both must call the matching getter.
         */
        public static class FileEntity implements Serializable {
            private String _id;
            private String path;
            /**
             * size is an int, so values above 2147483647 cannot be held.
             */
            private int size;
            private String hash;
            private String token;
            private int expiry;
            private String url;

            public void set_id(String _id) {
                this._id = _id;
            }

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

            public void setExpiry(int expiry) {
                this.expiry = expiry;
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

            public int getSize() {
                return size;
            }

            public String getHash() {
                return hash;
            }

            public String getToken() {
                return token;
            }

            public int getExpiry() {
                return expiry;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Image entry with the same seven fields as FileEntity in a different order. It is still a
         * distinct class, so a FileEntity cannot be passed where a PicturesEntity is expected.
         */
        public static class PicturesEntity implements Serializable {
            private String _id;
            private String path;
            private String hash;
            private int size;
            private String token;
            private String url;
            private int expiry;

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setPath(String path) {
                this.path = path;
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

            public void setExpiry(int expiry) {
                this.expiry = expiry;
            }

            public String get_id() {
                return _id;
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

            public String getToken() {
                return token;
            }

            public String getUrl() {
                return url;
            }

            public int getExpiry() {
                return expiry;
            }


        }

        public void saveInDB(int type){
        }
    }


}
