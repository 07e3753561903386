// Stand-in for Umeng social's com.umeng.socialize.media.UMImage: an image made from a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap == null ? "bitmap(none)" : "bitmap(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
    }
}
