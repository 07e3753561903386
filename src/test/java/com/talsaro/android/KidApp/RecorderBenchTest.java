/*
 * Exercises the recorder bench and SugrKidRecord with the microphone prepared by
 * Screens.microphone(). The bench activity records, pauses and restarts into aaa/1211.pcm under
 * external storage. A recorder aimed at a file in a missing directory must report
 * RECORD_START_ERROR through its handler. Recording with a sound-effect file must not leave many
 * file descriptors open. Timing comes from Screens.idle, and state is read through file lengths,
 * handler messages, reflection on the bench's kidRecord field, and the JVM's open descriptor
 * count.
 */
package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sun.management.UnixOperatingSystemMXBean;
import com.talsaro.android.record.MainActivity;
import com.talsaro.android.record.r.SugrKidRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 12: the recorder bench records, pauses and stops into its PCM file. */
@RunWith(RobolectricTestRunner.class)
public class RecorderBenchTest {
    @Test
    public void recordPauseAndStopWriteThePcmFile() {
        Screens.microphone();
        Activity bench = Screens.start(MainActivity.class, new Intent());
        File pcm = new File(Environment.getExternalStorageDirectory(), "aaa/1211.pcm");
        // Deleted first so the lengths below count only this run.
        pcm.delete();
        Screens.tap(bench, "录音");
        Screens.idle(600);
        Screens.tap(bench, "暂停");
        long paused = pcm.length();
        Screens.idle(400);
        // After the pause the file must be non-empty and a whole number of 2048-byte blocks, and
        // it must not grow during the 400 ms paused.
        assertTrue(paused > 0 && paused % 2048 == 0);
        assertEquals(paused, pcm.length());
        // Reaches the AudioRecord through two private fields, bench.kidRecord.audioRecord, before
        // recording restarts.
        AudioRecord first = ReflectionHelpers.getField(ReflectionHelpers.getField(bench, "kidRecord"), "audioRecord");
        Screens.tap(bench, "录音");
        // the first recorder lets the microphone go
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
        Screens.idle(600);
        Screens.tap(bench, "停止");
        assertTrue(pcm.length() > paused);
    }

    @Test
    public void aFileThatCannotBeMadeIsReported() {
        Screens.microphone();
        List<Integer> messages = new ArrayList<>();
        // The handler adds each message's what code to messages on the main looper, so the error
        // can be waited for.
        SugrKidRecord record = new SugrKidRecord(-1, -1, new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        record.init();
        // The gone directory is never created, so this file cannot be opened.
        record.setTempFileName(new File(Environment.getExternalStorageDirectory(), "gone/1.pcm").getPath());
        record.startRecording();
        assertTrue(Screens.waitFor(() -> messages.contains(SugrKidRecord.RECORD_START_ERROR), 5000));
        record.release();
    }

    @Test
    public void aSoundEffectIsMixedWithoutHoldingAFilePerBuffer() throws Exception {
        Screens.microphone();
        File dir = new File(Environment.getExternalStorageDirectory(), "aaa"), sound = new File(dir, "sound.pcm");
        dir.mkdirs();
        // 200 blocks of 2048 zero bytes, a 409,600-byte sound.
        Files.write(sound.toPath(), new byte[2048 * 200]);
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        SugrKidRecord record = new SugrKidRecord(-1, -1, new Handler(Looper.getMainLooper()));
        record.init();
        record.setTempFileName(new File(dir, "effect.pcm").getPath());
        record.setSound(sound.getPath());
        // Baseline taken just before recording; after about 1 s of recording and a stop, fewer
        // than 5 more descriptors may be open, so they must not pile up per buffer.
        long open = os.getOpenFileDescriptorCount();
        record.startRecording();
        Screens.idle(1000);
        record.stop();
        Screens.idle(200);
        assertTrue(os.getOpenFileDescriptorCount() < open + 5);
        record.release();
    }
}
