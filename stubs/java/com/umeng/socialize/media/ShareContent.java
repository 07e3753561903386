// Stand-in for the common part of Umeng social's per-platform share contents (QQShareContent,
// WeiXinShareContent, ...): the fields the app sets, printed as one line.
package com.umeng.socialize.media;

public class ShareContent {
    private String title;
    private String text;
    private String targetUrl;
    private UMImage image;
    private UMusic music;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public void setShareMedia(UMusic music) {
        this.music = music;
    }

    /** A music card supplies the title and image when the content has none of its own. */
    @Override
    public String toString() {
        String shownTitle = title;
        Object shownImage = image;
        String musicUrl = null;
        if (music != null) {
            if (shownTitle == null) {
                shownTitle = music.title;
            }
            if (shownImage == null) {
                shownImage = music.thumb;
            }
            musicUrl = music.url;
        }
        return "title=" + shownTitle + " text=" + text + " url=" + targetUrl + " image=" + shownImage + " music=" + musicUrl;
    }
}
