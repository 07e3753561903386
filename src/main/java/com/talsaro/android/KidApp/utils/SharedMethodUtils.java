/*
 * Each call opens the named private preferences file from the given context, then either reads one
 * typed value with a fixed default or writes one value with commit. commit saves synchronously and
 * blocks the caller until the write is done. A separate pair stores the sub category reply under a
 * fixed key in the Config file.
 */
package com.talsaro.android.KidApp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes SharedPreferences by file name and key. Missing values read as null, -1 or
 * false.
 */
public class SharedMethodUtils {

    private static final String CONFIG = "Config";
    private static final String SUB_CATEGORY_RESPONSE = "subCategoryResponse";

    private SharedPreferences getShared(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getStringSharedValue(Context context, String file, String key) {
        // A value of another type stored under this key makes getString throw ClassCastException.
        return getShared(context, file).getString(key, null);
    }

    public void setStringSharedValue(Context context, String file, String key, String value) {
        // commit writes before returning; its success flag is not passed back to the caller.
        getShared(context, file).edit().putString(key, value).commit();
    }

    public int getIntegerSharedValue(Context context, String file, String key) {
        // -1 comes back both for a missing key and for a stored -1, so a caller cannot tell them
        // apart.
        return getShared(context, file).getInt(key, -1);
    }

    public void setIntegerSharedValue(Context context, String file, String key, int value) {
        getShared(context, file).edit().putInt(key, value).commit();
    }

    public boolean getBooleanSharedValue(Context context, String file, String key) {
        return getBooleanSharedValue(context, file, key, false);
    }

    public boolean getBooleanSharedValue(Context context, String file, String key, boolean defValue) {
        return getShared(context, file).getBoolean(key, defValue);
    }

    public void setBooleanSharedValue(Context context, String file, String key, boolean value) {
        getShared(context, file).edit().putBoolean(key, value).commit();
    }

    /**
     * Removes every value of the file.
     */
    public void clearSharedValue(Context context, String file) {
        // Clears only that file; other files, such as Config, keep their values.
        getShared(context, file).edit().clear().commit();
    }

    /**
     * The raw sub category reply last saved, or "" when there is none.
     */
    public String getSubCategoryResponse(Context context) {
        // The default here differs from the null that getStringSharedValue returns for a missing
        // key.
        return getShared(context, CONFIG).getString(SUB_CATEGORY_RESPONSE, "");
    }

    /**
     * Replaces the reply saved before; getSubCategoryResponse reads the same file and key.
     */
    public void saveSubCategoryResponse(Context context, String response) {
        getShared(context, CONFIG).edit().putString(SUB_CATEGORY_RESPONSE, response).commit();
    }
}
