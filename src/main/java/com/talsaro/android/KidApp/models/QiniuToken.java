/*
 * Holds an upload credential reply: a success flag and one result carrying an id, a key and a
 * token, each set and read through plain accessors.
 */
package com.talsaro.android.KidApp.models;

/**
 * 七牛上传凭证
 */
public class QiniuToken {

    private boolean success;
    /**
     * Null until setResult is called, so getResult().getToken() throws NullPointerException when
     * no result was set; nothing checks success before the result is read.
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

    /**
     * _id is the user id, sent as x:author.
     */
    public static class ResultEntity {

        private String _id;
        private String key;
        private String token;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String get_id() {
            return _id;
        }

        public String getKey() {
            return key;
        }

        public String getToken() {
            return token;
        }
    }
}
