package com.talsaro.android.KidApp;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric: SoLoader reads applicationInfo.nativeLibraryDir, which Robolectric
 * leaves null, so Fresco.initialize would throw. Test mode loads through System.loadLibrary.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
