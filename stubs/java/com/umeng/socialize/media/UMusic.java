// Stand-in for Umeng social's com.umeng.socialize.media.UMusic: a music card (url, title, thumb).
package com.umeng.socialize.media;

public class UMusic {
    String url;
    String title;
    Object thumb;

    public UMusic(String url) {
        this.url = url;
    }

    public void setThumb(String imageUrl) {
        thumb = imageUrl;
    }

    public void setThumb(UMImage image) {
        thumb = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
