/*
 * Loads the ffmpeg and transwav native libraries when the class loads, then declares two native
 * methods.
 */
package com.elneren.demo;

public class MixManager {

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("transwav");
    }

    public native int TransMp3ToWav(String mp3Path, String wavPath, int sampleRate, int channels, int volume);
    public native int getCurrSizeMp3();
}
