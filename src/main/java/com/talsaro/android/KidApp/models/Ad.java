/*
 * Plain holder for a list of ad entries, each with a title, an image string and a content target
 * made of a type and its data, built only from fields with setters and getters.
 */
package com.talsaro.android.KidApp.models;

import java.util.List;

/**
 * 开屏广告
 */
public class Ad {

    /**
     * Null until setResults is called; nothing here replaces a missing list with an empty one.
     */
    private List<ResultsEntity> results;

    public void setResults(List<ResultsEntity> results) {
        this.results = results;
    }

    public List<ResultsEntity> getResults() {
        return results;
    }

    public static class ResultsEntity {

        private String title;
        private String image;
        /**
         * Null until set, so callers check it before reading type or data.
         */
        private ContentEntity content;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setContent(ContentEntity content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public ContentEntity getContent() {
            return content;
        }

        /**
         * type is "web", "story" or "tag"; data is the url, story id or tag.
         */
        public static class ContentEntity {

            private String type;
            private String data;

            public void setType(String type) {
                this.type = type;
            }

            public void setData(String data) {
                this.data = data;
            }

            public String getType() {
                return type;
            }

            public String getData() {
                return data;
            }
        }
    }
}
