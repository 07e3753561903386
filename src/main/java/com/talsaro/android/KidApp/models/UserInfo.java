/*
 * Holds the user reply: a success flag and a result with an id, a mobile number, a profile and a
 * baby record. The profile carries a name, a plain picture url and an avatar object with its own
 * url. The baby record carries a birthday string and a gender string. All levels are plain
 * holders: setters keep the reference given, getters return it, and nothing checks or converts a
 * value.
 */
package com.talsaro.android.KidApp.models;

/**
 * 用户信息 (reply of signup and login)
 */
public class UserInfo {

    private boolean success;
    /**
     * Null until setResult is called; any getResult() chain throws on a reply without a result.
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
        private String mobile;
        /**
         * Null until set, as is baby, so getProfile().getName() throws on a reply that has no
         * profile.
         */
        private ProfileEntity profile;
        private BabyEntity baby;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setProfile(ProfileEntity profile) {
            this.profile = profile;
        }

        public void setBaby(BabyEntity baby) {
            this.baby = baby;
        }

        public String get_id() {
            return _id;
        }

        public String getMobile() {
            return mobile;
        }

        public ProfileEntity getProfile() {
            return profile;
        }

        public BabyEntity getBaby() {
            return baby;
        }

        /**
         * avatar is null until a picture was uploaded; picture is the older plain url.
         */
        public static class ProfileEntity {

            private String name;
            private String picture;
            /**
             * Because avatar may be null, getAvatar().getUrl() throws for a user with no uploaded
             * picture, while getPicture() needs no such check.
             */
            private AvatarEntity avatar;

            public void setName(String name) {
                this.name = name;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public void setAvatar(AvatarEntity avatar) {
                this.avatar = avatar;
            }

            public String getName() {
                return name;
            }

            public String getPicture() {
                return picture;
            }

            public AvatarEntity getAvatar() {
                return avatar;
            }

            public static class AvatarEntity {

                private String url;

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        /**
         * birthday is "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", gender "male" or "female".
         */
        public static class BabyEntity {

            /**
             * A raw string, not a date; any age or day shown from it depends on how the reader
             * parses it.
             */
            private String birthday;
            /**
             * The setter does not check the value, so strings other than the two documented ones
             * are stored as well.
             */
            private String gender;

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getGender() {
                return gender;
            }
        }
    }
}
