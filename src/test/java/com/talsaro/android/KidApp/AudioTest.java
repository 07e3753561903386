/*
 * Checks the recording pipeline end to end in SugrKidRecordUtils with small generated 16-bit
 * little-endian PCM files in its temp folder. Results are verified by byte counts, WAV header
 * fields and individual samples, with worked numbers from constant inputs. The mix and MP3 steps
 * report through a Handler on the main looper, so those tests idle the looper or poll until a
 * message arrives, and then check that a failure posts only its error code. The MP3 test feeds a
 * stereo tone and decodes it back to WAV to prove the audio survives the round trip.
 */
package com.talsaro.android.KidApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.talsaro.android.record.r.SugrKidRecordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recording pipeline: pages joined, PCM to WAV, voice mixed over bgm, PCM to MP3 and back. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Every fixture and result lives in this folder, so the tests share it.
     */
    private final File dir = new File(SugrKidRecordUtils.tempBmgPath);

    private File pcm(String name, int samples, short value) throws Exception {
        // Two bytes per sample: 2500 samples make 5000 bytes, all holding the same value.
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            b.putShort(value);
        }
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    private static short sample(byte[] data, int offset, int index) {
        // Reads sample index as a little-endian short starting offset bytes in; offset 44 would
        // skip a WAV header.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(offset + index * 2);
    }

    @Test
    public void pagesJoinExactlyAndGetAWavHeader() throws Exception {
        File a = pcm("p0.pcm", 2500, (short) 100), b = pcm("p1.pcm", 1500, (short) 200);
        File joined = new File(dir, "u1amend.pcm"), wav = new File(dir, "u1.wav");
        SugrKidRecordUtils utils = new SugrKidRecordUtils();
        assertEquals(SugrKidRecordUtils.SUCCESS, utils.amendPcm(joined.getPath(), new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()))));
        byte[] data = Files.readAllBytes(joined.toPath());
        // 5000 + 3000 bytes of pages make 8000, with nothing added between them.
        assertEquals(8000, data.length);
        assertEquals(100, sample(data, 0, 2499));
        // Sample 2499 is the first page's last and 2500 the second page's first, so the join is
        // exact.
        assertEquals(200, sample(data, 0, 2500));
        // Joining deletes the page files.
        assertTrue(!a.exists() && !b.exists());

        assertEquals(SugrKidRecordUtils.SUCCESS, utils.pcmConvertWav(joined.getPath(), wav.getPath(), 2048));
        byte[] w = Files.readAllBytes(wav.toPath());
        ByteBuffer h = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(w, 0, 4, "US-ASCII"));
        // The RIFF size is data plus 36: 8000 + 36 = 8036.
        assertEquals(8036, h.getInt(4));
        // The header states two channels at offset 22 and 11025 Hz at offset 24.
        assertEquals(2, h.getShort(22));
        assertEquals(11025, h.getInt(24));
        assertEquals(8000, h.getInt(40));
        // The file is the 44-byte header plus the 8000 data bytes.
        assertEquals(8044, w.length);
    }

    @Test
    public void voiceIsMixedOverARepeatedShorterBgm() throws Exception {
        File voice = pcm("voice.pcm", 5000, (short) 1000), bgm = pcm("bgm.pcm", 2000, (short) 2000);
        File result = new File(dir, "u2result.pcm");
        new SugrKidRecordUtils().CompoundPcm(voice.getPath(), bgm.getPath(), result.getPath(), 0.9f, 0.15f,
                new String[]{"song", "u2"});
        byte[] data = Files.readAllBytes(result.toPath());
        // The result is as long as the voice: 5000 samples, 10000 bytes.
        assertEquals(10000, data.length);
        // 1000 × 0.9 + 2000 × 0.15 = 900 + 300 = 1200.
        assertEquals(1200, sample(data, 0, 0));
        // Sample 4999 lies past the bgm's 2000 samples; it still mixes to 1200 only if the bgm
        // repeats, at 4999 mod 2000 = 999.
        assertEquals(1200, sample(data, 0, 4999));
    }

    @Test
    public void aFailedMixReportsOnlyTheError() throws Exception {
        List<Integer> messages = new ArrayList<>();
        SugrKidRecordUtils utils = new SugrKidRecordUtils();
        // Collects each posted message code; the main looper must be idled for them to arrive.
        utils.setHandle(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        // the result's folder is missing, with the voice longer than the bgm
        File voice = pcm("voice.pcm", 5000, (short) 1000), bgm = pcm("bgm.pcm", 2000, (short) 2000);
        // The result goes into a folder "gone" that is never created.
        utils.CompoundPcm(voice.getPath(), bgm.getPath(), new File(dir, "gone/u4result.pcm").getPath(), 0.9f, 0.15f,
                new String[]{"song", "u4"});
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message, the error, is expected, with no success posted after it.
        assertEquals(Arrays.asList(SugrKidRecordUtils.COMPOUND_PCM_ERROR), messages);
        // an empty bgm
        messages.clear();
        utils.CompoundPcm(voice.getPath(), pcm("empty.pcm", 0, (short) 0).getPath(), new File(dir, "u4result.pcm").getPath(),
                0.9f, 0.15f, new String[]{"song", "u4"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SugrKidRecordUtils.COMPOUND_PCM_ERROR), messages);
    }

    @Test
    public void loudSamplesClipInsteadOfWrapping() throws Exception {
        File voice = pcm("loud.pcm", 100, (short) 32000), bgm = pcm("loudbgm.pcm", 100, (short) 32000);
        File low = pcm("low.pcm", 100, (short) -32000), result = new File(dir, "u5result.pcm");
        SugrKidRecordUtils utils = new SugrKidRecordUtils();
        utils.CompoundPcm(voice.getPath(), bgm.getPath(), result.getPath(), 0.9f, 0.15f, new String[]{"song", "u5"});
        // 32000 × 0.9 + 32000 × 0.15 = 33600, above the short range, so it must clip to 32767
        // rather than wrap.
        assertEquals(32767, sample(Files.readAllBytes(result.toPath()), 0, 99));
        utils.CompoundPcm(low.getPath(), pcm("lowbgm.pcm", 100, (short) -32000).getPath(), result.getPath(), 0.9f, 0.15f,
                new String[]{"song", "u5"});
        // The negative case: -33600 clips to -32768.
        assertEquals(-32768, sample(Files.readAllBytes(result.toPath()), 0, 99));
        // a sound effect over a loud recording
        byte[] loud = Files.readAllBytes(voice.toPath());
        // Combining two samples of 32000 must also clip to 32767.
        assertEquals(32767, sample(utils.addPcm(loud, loud), 0, 0));
    }

    @Test
    public void pcmBecomesMp3AndDecodesBack() throws Exception {
        // One second of a 440 Hz tone at amplitude 8000, 11025 Hz stereo: each sample is written
        // twice for left and right, four bytes per frame.
        ByteBuffer b = ByteBuffer.allocate(11025 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 11025; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 11025.0));
            b.putShort(s).putShort(s);
        }
        dir.mkdirs();
        File pcm = new File(dir, "u3result.pcm"), mp3 = new File(dir, "u3.mp3"), wav = new File(dir, "u3back.wav");
        Files.write(pcm.toPath(), b.array());
        int[] what = {0};
        SugrKidRecordUtils utils = new SugrKidRecordUtils();
        utils.setHandle(new Handler(Looper.getMainLooper(), msg -> {
            what[0] = msg.what;
            // Every message must carry the id and uid passed to the conversion.
            assertArrayEquals(new String[]{"song", "u3"}, (String[]) msg.obj);
            return true;
        }));
        utils.wavConvertMp3(pcm.getPath(), mp3.getPath(), "song", "u3");
        // The conversion runs asynchronously and can take up to 20 seconds.
        assertTrue(Screens.waitFor(() -> what[0] != 0, 20000));
        assertEquals(SugrKidRecordUtils.PCM_MP3_SUCCESS, what[0]);
        byte[] m = Files.readAllBytes(mp3.toPath());
        // An MPEG audio frame starts with an 11-bit sync word: 0xFF, then the top three bits of
        // the next byte set.
        assertTrue(m.length > 1000 && (m[0] & 0xff) == 0xff && (m[1] & 0xe0) == 0xe0);

        assertEquals(0, utils.mp3ConvertWav(mp3.getPath(), wav.getPath()));
        byte[] w = Files.readAllBytes(wav.toPath());
        ByteBuffer h = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, h.getShort(22));
        assertEquals(11025, h.getInt(24));
        int peak = 0;
        // Scans every decoded sample past the 44-byte header for the largest magnitude.
        for (int i = 44; i + 1 < w.length; i += 2) {
            peak = Math.max(peak, Math.abs(h.getShort(i)));
        }
        // A peak over 4000 shows the 8000-amplitude tone survived; a silent or broken decode stays
        // below it.
        assertTrue("decoded audio is silent", peak > 4000);
    }

    @Test
    public void failedConversionReportsOnlyTheError() throws Exception {
        int[] messages = new int[2];
        Object[] ids = new Object[1];
        SugrKidRecordUtils utils = new SugrKidRecordUtils();
        utils.setHandle(new Handler(Looper.getMainLooper(), msg -> {
            // The first message fills slot 0 and any later one slot 1, so a success posted after
            // the error would show up there.
            messages[messages[0] == 0 ? 0 : 1] = msg.what;
            ids[0] = msg.obj;
            return true;
        }));
        utils.wavConvertMp3(new File(dir, "missing.pcm").getPath(), new File(dir, "x.mp3").getPath(), "s", "u");
        assertTrue(Screens.waitFor(() -> messages[0] != 0, 10000));
        // Gives a late second message time to arrive before slot 1 is checked.
        Screens.idle(500);
        assertEquals(SugrKidRecordUtils.PCM_MP3_ERROR, messages[0]);
        assertEquals(0, messages[1]);
        // RecordManager retries with the id and uid the error carries
        assertArrayEquals(new String[]{"s", "u"}, (String[]) ids[0]);
    }
}
