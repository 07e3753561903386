package com.talsaro.android.KidApp.utils;

import android.graphics.Bitmap;

import com.talsaro.SugrKid.blur.SugrKidBlur;

import java.io.IOException;

/**
 * Makes the blurred background shown behind the player (PHONE_CACHE_PATH/blur.png).
 */
public class Blur {

    /**
     * Blurs a copy of the bitmap, first shrunk by scale (1 keeps the size), writes it as blur.png
     * and returns it; the bitmap passed in is left as it is. id is "-1" at every call and is not
     * used. A failed write is logged and the blurred bitmap still returned.
     */
    public static Bitmap blur(Bitmap bitmap, float scale, float radius, String id) {
        Bitmap source = bitmap;
        if (scale != 1) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            source = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        Bitmap result = SugrKidBlur.doBlurJniBitMap(source, Math.round(radius * scale), false);
        try {
            saveFile(result, "blur");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the bitmap as PHONE_CACHE_PATH/name.png.
     */
    public static void saveFile(Bitmap bitmap, String name) throws IOException {
        ImageUtils.saveBitmapFile(name, bitmap);
    }
}
