package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.talsaro.android.record.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 12: the recorder bench records, pauses and stops into its PCM file. */
@RunWith(RobolectricTestRunner.class)
public class RecorderBenchTest {
    @Test
    public void recordPauseAndStopWriteThePcmFile() {
        Screens.microphone();
        Activity bench = Screens.start(MainActivity.class, new Intent());
        File pcm = new File(Environment.getExternalStorageDirectory(), "aaa/1211.pcm");
        pcm.delete();
        Screens.tap(bench, "录音");
        Screens.idle(600);
        Screens.tap(bench, "暂停");
        long paused = pcm.length();
        Screens.idle(400);
        assertTrue(paused > 0 && paused % 2048 == 0);
        assertEquals(paused, pcm.length());
        Screens.tap(bench, "录音");
        Screens.idle(600);
        Screens.tap(bench, "停止");
        assertTrue(pcm.length() > paused);
    }
}
