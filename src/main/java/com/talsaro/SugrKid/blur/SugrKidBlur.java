package com.talsaro.SugrKid.blur;

import android.graphics.Bitmap;

/**
 * Blur in plain Java: three passes of a box blur over rows and columns, which comes close to a
 * Gaussian blur. Edges repeat the border pixels.
 */
public class SugrKidBlur {

    /**
     * Blurs src with the given radius in pixels. When canReuseInBitmap is true and src is a mutable
     * ARGB_8888 bitmap, src itself is blurred and returned; otherwise a blurred copy is returned
     * and src is left as it is.
     */
    public static Bitmap doBlurJniBitMap(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && src.isMutable() && src.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = src;
        } else {
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            // rows: pixels -> temp; columns: temp -> pixels
            boxBlur(pixels, temp, width, height, 1, width, radius);
            boxBlur(temp, pixels, height, width, width, 1, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs lines of length count. Pixel k of line l is at l * lineStep + k * step.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int step, int lineStep, int radius) {
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, count) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int k = 0; k < count; k++) {
                int half = size / 2;
                out[start + k * step] = (((a + half) / size) << 24) | (((r + half) / size) << 16)
                        | (((g + half) / size) << 8) | ((b + half) / size);
                int p = in[start + clamp(k - radius, count) * step];
                int q = in[start + clamp(k + radius + 1, count) * step];
                a += (q >>> 24) - (p >>> 24);
                r += ((q >> 16) & 0xff) - ((p >> 16) & 0xff);
                g += ((q >> 8) & 0xff) - ((p >> 8) & 0xff);
                b += (q & 0xff) - (p & 0xff);
            }
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
