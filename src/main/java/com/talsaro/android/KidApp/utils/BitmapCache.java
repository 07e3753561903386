/*
 * Keeps decoded bitmaps keyed by url in an LruCache sized in bytes; Volley's ImageLoader looks
 * here first and puts in what it fetched.
 */
package com.talsaro.android.KidApp.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader, limited to 8 MB of bitmaps.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each bitmap by its pixel bytes: a 200x200 ARGB_8888 bitmap has 800 row
                // bytes × 200 rows = 160000 bytes, so about 52 fit before the least recently used
                // are evicted.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
