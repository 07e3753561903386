/*
 * Holds a success flag and a list of category groups, each group a list of ResultEntity entries.
 * Each entry has an id, a title, a parent link, a main-category flag and a list of album ids. It
 * is a plain mutable holder: nothing checks parentId against any entry or removes duplicate
 * albums.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 分类中的分类
 */
public class SubCategory {

    private boolean success;
    /**
     * _id : 1
     * title : 分龄分类
     * description :
     * parentId : 0
     * isMainCategory : false
     * categoryId : 1
     * albumlist : []
     */

    private List<List<ResultEntity>> result;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Both the outer and inner lists are stored by reference; either level may be null or empty,
     * and getResult returns the same instance.
     */
    public void setResult(List<List<ResultEntity>> result) {
        this.result = result;
    }

    public boolean getSuccess() {
        return success;
    }

    public List<List<ResultEntity>> getResult() {
        return result;
    }

    public static class ResultEntity {
        /**
         * _id is a String while parentId and categoryId are ints, so matching a child to its
         * parent needs a conversion between the two types.
         */
        private String _id;
        private String title;
        private String description;
        private int parentId;
        private boolean isMainCategory;
        private int categoryId;
        /**
         * albumId : 1108889
         */

        private List<AlbumlistEntity> albumlist;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        /**
         * The is stays in both setter and getter names, so bean introspection sees a property
         * called isMainCategory rather than mainCategory.
         */
        public void setIsMainCategory(boolean isMainCategory) {
            this.isMainCategory = isMainCategory;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setAlbumlist(List<AlbumlistEntity> albumlist) {
            this.albumlist = albumlist;
        }

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getParentId() {
            return parentId;
        }

        public boolean getIsMainCategory() {
            return isMainCategory;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public List<AlbumlistEntity> getAlbumlist() {
            return albumlist;
        }

        /**
         * Wraps a single int albumId, so values above 2147483647 cannot be held.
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
