/*
 * Bitmap helpers that write a bitmap as a PNG into the phone cache folder, make a small thumbnail
 * copy, and cut a round image from the centre of a bitmap.
 */
package com.talsaro.android.KidApp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Longest side of the thumbnail made by comp.
     */
    private static final int THUMBNAIL_SIZE = 200;

    /**
     * Writes the bitmap as PHONE_CACHE_PATH/name.png.
     */
    public static void saveBitmapFile(String name, Bitmap bitmap) throws IOException {
        File file = new File(ConstantUtils.PHONE_CACHE_PATH, name + ".png");
        // Overwrites any file of that name; it throws when the folder is missing, since nothing
        // here creates it.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * A copy scaled down so that its longest side is at most THUMBNAIL_SIZE px.
     */
    public static Bitmap comp(Bitmap bitmap) {
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= THUMBNAIL_SIZE) {
            // Small bitmaps still come back as a copy, so the caller always gets a bitmap separate
            // from the source.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Example: 800x600 gives a ratio of 0.25 and a 200x150 thumbnail; Math.max keeps a very
        // thin side at least 1 px.
        float ratio = (float) THUMBNAIL_SIZE / max;
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The centre square of the bitmap cut to a circle, transparent outside.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The negative offsets centre the source on the square: for 300x200 the size is 200 and
        // the bitmap is drawn at x -50, y 0, cutting 50 px from each side. SRC_IN keeps the source
        // only where the circle was drawn.
        canvas.drawBitmap(bitmap, -(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f, paint);
        return output;
    }
}
