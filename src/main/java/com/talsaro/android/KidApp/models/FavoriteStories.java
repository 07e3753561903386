/*
 * Holds a success flag and a list of entries. Each entry bundles text fields, int counters, a
 * liked flag, lists of strings, a list of picture records, one file record and one material
 * record. The material record in turn holds a background-audio record and an ordered list of
 * nodes, and each node holds an end time, text, one picture record and a list of sound records.
 * Every class is a plain holder with no logic, checks or toString: setters store the reference
 * they are given and getters return it, so unset objects and lists read back as null, ints as 0
 * and booleans as false.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * Top-level holder. result starts as null and getResult never substitutes an empty list, so
 * callers must check it before iterating.
 */
public class FavoriteStories {

    private boolean success;
    private List<ResultEntity> result;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    /**
     * Reads the boolean through a get-prefixed name, as Banners, LikeSongs, MainSongs and
     * RecordMaterial also do, whereas HotKeyWords uses isSuccess. Callers must use the name each
     * class declares.
     */
    public boolean getSuccess() {
        return success;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * One entry. Its nested types are declared inside it and are referred to as
     * FavoriteStories.ResultEntity.MaterialEntity and so on; same-named types elsewhere in these
     * models are unrelated classes.
     */
    public static class ResultEntity {
      
        private String _id;
        private String title;
        private String album;
        /**
         * duration, downloads, likes and hits are plain ints with no bounds and no unit
         * conversion. A value that was never set reads as 0, which cannot be told apart from a
         * real zero.
         */
        private int duration;
        private MaterialEntity material;
        private FileEntity file;
        private int downloads;
        private int likes;
        private int hits;
        /**
         * liked is only a stored flag: setLiked does not touch likes, so the two can disagree
         * unless callers update both.
         */
        private boolean liked;
        /**
         * albumartist, genre and artist are independent string lists. Nothing here keeps them the
         * same length or pairs their elements by index, and the setters store the caller's list
         * rather than a copy.
         */
        private List<String> albumartist;
        /**
         * pictures is a list of records, while each material node holds a single picture record of
         * a different type.
         */
        private List<PicturesEntity> pictures;
        private List<String> genre;
        private List<String> artist;

        /**
         * The setter and getter for _id follow the field's underscore, giving set_id and get_id.
         */
        public void set_id(String _id) {
            this._id = _id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setMaterial(MaterialEntity material) {
            this.material = material;
        }

        public void setFile(FileEntity file) {
            this.file = file;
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

        /**
         * Stores the list object itself, so later additions or removals by whoever passed it are
         * visible through getAlbumartist.
         */
        public void setAlbumartist(List<String> albumartist) {
            this.albumartist = albumartist;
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

        public int getDuration() {
            return duration;
        }

        /**
         * Returns null until setMaterial runs, so calling getMaterial().getNodes() before then
         * throws NullPointerException.
         */
        public MaterialEntity getMaterial() {
            return material;
        }

        public FileEntity getFile() {
            return file;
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
         * Content tied to an entry: a background colour kept as a raw string, a title and
         * description, two time stamps, one background-audio record and the ordered node list. Its
         * own _id is separate from the entry's _id.
         */
        public static class MaterialEntity {
            private String _id;
            private String bgcolor;
            private String title;
            private String description;
            /**
             * createdAt and updatedAt are raw strings. Nothing here parses them, so any ordering
             * or format checks fall to callers.
             */
            private String createdAt;
            private String updatedAt;
            private BgmEntity bgm;
            /**
             * Nodes keep the order of the list they were set with. Each node carries its own
             * endtime, and nothing here sorts by endtime or checks that it rises along the list.
             */
            private List<NodesEntity> nodes;

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setBgcolor(String bgcolor) {
                this.bgcolor = bgcolor;
            }

            public void setTitle(String title) {
                this.title = title;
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

            public String getBgcolor() {
                return bgcolor;
            }

            public String getTitle() {
                return title;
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
             * Has the same seven fields, names and types as NodesEntity.PictureEntity, and
             * SoundsEntity adds only keyword. They are still three separate classes, so a value of
             * one cannot be assigned where another is expected.
             */
            public static class BgmEntity {
                private String filepath;
                /**
                 * expires and expiry are two separate ints, each with its own setter and getter.
                 * Neither is computed from the other, so both must be set if both are read.
                 */
                private int expires;
                private String hash;
                /**
                 * An int, so a size above 2147483647 cannot be held.
                 */
                private int filesize;
                /**
                 * Kept as given; nothing here checks it against expires or expiry.
                 */
                private String token;
                private String url;
                private int expiry;

                public void setFilepath(String filepath) {
                    this.filepath = filepath;
                }

                public void setExpires(int expires) {
                    this.expires = expires;
                }

                public void setToken(String token) {
                    this.token = token;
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

                public void setExpiry(int expiry) {
                    this.expiry = expiry;
                }

                public String getFilepath() {
                    return filepath;
                }

                public int getExpires() {
                    return expires;
                }

                public String getToken() {
                    return token;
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

                public int getExpiry() {
                    return expiry;
                }
            }

            /**
             * One node of the material. The sounds field is declared below its accessors, which
             * Java allows, and the order of declarations changes nothing at run time.
             */
            public static class NodesEntity {
                /**
                 * endtime is a bare int; this class sets no unit and no bound on it.
                 */
                private int endtime;
                private String text;
                private PictureEntity picture;

                /**
                 * Returns the stored list as is, which is null if setSounds was never called or
                 * was passed null.
                 */
                public List<SoundsEntity> getSounds() {
                    return sounds;
                }

                public void setSounds(List<SoundsEntity> sounds) {
                    this.sounds = sounds;
                }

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

                public int getEndtime() {
                    return endtime;
                }

                public String getText() {
                    return text;
                }

                public PictureEntity getPicture() {
                    return picture;
                }

                /**
                 * The single picture of a node. It is held directly rather than in a list, and is
                 * null when never set.
                 */
                public static class PictureEntity {
                    private String filepath;
                    private int expires;
                    private String hash;
                    private int filesize;
                    private String token;
                    private String url;
                    private int expiry;

                    public void setFilepath(String filepath) {
                        this.filepath = filepath;
                    }

                    public void setExpires(int expires) {
                        this.expires = expires;
                    }

                    public void setToken(String token) {
                        this.token = token;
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

                    public void setExpiry(int expiry) {
                        this.expiry = expiry;
                    }

                    public String getFilepath() {
                        return filepath;
                    }

                    public int getExpires() {
                        return expires;
                    }

                    public String getToken() {
                        return token;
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

                    public int getExpiry() {
                        return expiry;
                    }
                }

                /**
                 * A sound for a node, with the same file-style fields as PictureEntity plus
                 * keyword. A node may hold none, many or a null list of these.
                 */
                public static class SoundsEntity {
                    private String filepath;
                    private int expires;
                    private String hash;
                    private int filesize;
                    private String token;
                    private String url;
                    private int expiry;
                    /**
                     * keyword is a free string; nothing here ties it to the node's text.
                     */
                    private String keyword;

                    public void setKeyword(String keyword) {
                        this.keyword = keyword;
                    }

                    public void setFilepath(String filepath) {
                        this.filepath = filepath;
                    }

                    public void setExpires(int expires) {
                        this.expires = expires;
                    }

                    public void setFilesize(int filesize) {
                        this.filesize = filesize;
                    }

                    public void setHash(String hash) {
                        this.hash = hash;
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

                    public String getKeyword() {
                        return keyword;
                    }

                    public String getFilepath() {
                        return filepath;
                    }

                    public int getExpires() {
                        return expires;
                    }

                    public int getFilesize() {
                        return filesize;
                    }

                    public String getHash() {
                        return hash;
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
            }
        }

        /**
         * The entry's own file record. Unlike the material records it names its fields path,
         * expire and size instead of filepath, expires and filesize, adds _id, and keeps expiry as
         * a further int. Code that copies between the two shapes must map each name by hand.
         */
        public static class FileEntity {
            private String _id;
            private String path;
            /**
             * expire and expiry are separate ints with separate accessors, so setting one leaves
             * the other untouched.
             */
            private int expire;
            private String hash;
            private int size;
            private String token;
            private String url;
            private int expiry;

            public void setExpiry(int expiry) {
                this.expiry = expiry;
            }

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

            public void setExpire(int expire) {
                this.expire = expire;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getExpiry() {
                return expiry;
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

            public int getExpire() {
                return expire;
            }

            public String getToken() {
                return token;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Field-for-field the same as FileEntity yet a separate class, so a FileEntity cannot be
         * stored in the pictures list. Each entry may hold any number of these.
         */
        public static class PicturesEntity {
            private String _id;
            private String path;
            private int expire;
            private String hash;
            private int size;
            private String token;
            private String url;
            private int expiry;

            public void setExpiry(int expiry) {
                this.expiry = expiry;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setExpire(int expire) {
                this.expire = expire;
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

            public int getExpiry() {
                return expiry;
            }

            public String get_id() {
                return _id;
            }

            public String getPath() {
                return path;
            }

            public int getExpire() {
                return expire;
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
