/*
 * Loads the native library "convert" when the class is first used, which backs both native
 * methods: the LAME version query and wav-to-mp3 conversion.
 */
package com.talsaro.android.record.n;

public class SugrKidJniMethod {

    static{
        System.loadLibrary("convert");
    }

    public native String getLameVersion();



    //转码mp3
    public native void convertmp3(String wav, String mp3, int channels, int sampleRate, int bitRate, int mode, int quality);

}
