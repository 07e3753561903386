/*
 * Holds a success flag, page and item counts and a list of entries, each with an id, a title and
 * an int count. Both classes are plain holders whose setters store the given value and whose
 * getters return it.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

public class HotKeyWords {

    private boolean success;
    /**
     * pageCount and itemCount are stored independently of result. Nothing here checks that
     * itemCount matches result.size(), so a caller must not assume it does.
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

    public boolean isSuccess() {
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

    public static class ResultEntity {

        private String _id;
        private String title;
        private int count;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String get_id() {
            return _id;
        }

        public int getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }

    }
}
