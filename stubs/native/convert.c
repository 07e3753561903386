/*
 * Stand-in for the app's native libconvert.so (JNI side of
 * com.talsaro.android.record.n.SugrKidJniMethod), built for the JVM host.
 * Encodes headerless 16-bit little-endian PCM to MP3 with Debian's libmp3lame.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

#define FRAMES 4096

static void throw_error(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "java/lang/RuntimeException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, msg);
}

JNIEXPORT jstring JNICALL
Java_com_talsaro_android_record_n_SugrKidJniMethod_getLameVersion(JNIEnv *env, jobject self)
{
    (void)self;
    return (*env)->NewStringUTF(env, get_lame_version());
}

/* Returns NULL on success, otherwise an error message. */
static const char *encode(const char *pcm_path, const char *mp3_path, int channels,
                          int sample_rate, int kbps, int mode, int quality)
{
    /* on the stack: each call gets its own buffers, so concurrent calls are safe */
    unsigned char in[FRAMES * 4];
    short pcm[FRAMES * 2];
    unsigned char mp3[FRAMES * 5 / 4 + 7200];
    const char *err = NULL;
    FILE *fin, *fout;
    lame_global_flags *gf;
    size_t got;
    int n;

    if (channels != 1 && channels != 2)
        return "channels must be 1 or 2";
    if (sample_rate <= 0 || kbps <= 0)
        return "bad sample rate or bit rate";
    if (mode < STEREO || mode >= NOT_SET)
        mode = JOINT_STEREO;
    if (channels == 1)
        mode = MONO;

    fin = fopen(pcm_path, "rb");
    if (fin == NULL)
        return "cannot open PCM input";
    fout = fopen(mp3_path, "w+b");   /* w+ so lame_mp3_tags_fid can rewrite the Info frame */
    if (fout == NULL) {
        fclose(fin);
        return "cannot create MP3 output";
    }
    gf = lame_init();
    if (gf == NULL) {
        fclose(fin);
        fclose(fout);
        return "lame_init failed";
    }
    lame_set_num_channels(gf, channels);
    lame_set_in_samplerate(gf, sample_rate);
    lame_set_brate(gf, kbps);
    lame_set_mode(gf, (MPEG_mode)mode);
    lame_set_quality(gf, quality);
    if (lame_init_params(gf) < 0) {
        err = "lame_init_params failed";
        goto done;
    }

    for (;;) {
        size_t frame_bytes = (size_t)channels * 2, i, frames;
        got = fread(in, 1, sizeof in, fin);
        frames = got / frame_bytes;           /* a trailing partial frame is dropped */
        if (frames == 0)
            break;
        for (i = 0; i < frames * channels; i++)   /* explicit LE, so byte order of the host does not matter */
            pcm[i] = (short)(in[2 * i] | (in[2 * i + 1] << 8));
        if (channels == 2)
            n = lame_encode_buffer_interleaved(gf, pcm, (int)frames, mp3, (int)sizeof mp3);
        else
            n = lame_encode_buffer(gf, pcm, pcm, (int)frames, mp3, (int)sizeof mp3);
        if (n < 0) {
            err = "lame encode failed";
            goto done;
        }
        if (fwrite(mp3, 1, (size_t)n, fout) != (size_t)n) {
            err = "write failed";
            goto done;
        }
        if (got < sizeof in)
            break;
    }
    if (ferror(fin)) {
        err = "read failed";
        goto done;
    }
    n = lame_encode_flush(gf, mp3, (int)sizeof mp3);
    if (n < 0 || fwrite(mp3, 1, (size_t)n, fout) != (size_t)n) {
        err = "flush failed";
        goto done;
    }
    lame_mp3_tags_fid(gf, fout);

done:
    lame_close(gf);
    fclose(fin);
    if (fclose(fout) != 0 && err == NULL)
        err = "closing MP3 output failed";
    return err;
}

/*
 * Java passes (pcmPath, mp3Path, 2, 11025, 128, 1, 7), that is
 * channels, sample rate (Hz), bit rate (kbps), LAME MPEG mode (1 = joint stereo), quality.
 * Blocks until the MP3 is complete; throws RuntimeException on failure.
 */
JNIEXPORT void JNICALL
Java_com_talsaro_android_record_n_SugrKidJniMethod_convertmp3(JNIEnv *env, jobject self,
        jstring jpcm, jstring jmp3, jint channels, jint sample_rate, jint kbps, jint mode,
        jint quality)
{
    const char *pcm, *mp3, *err;
    (void)self;

    if (jpcm == NULL || jmp3 == NULL) {
        throw_error(env, "convertmp3: null path");
        return;
    }
    pcm = (*env)->GetStringUTFChars(env, jpcm, NULL);
    mp3 = (*env)->GetStringUTFChars(env, jmp3, NULL);
    if (pcm == NULL || mp3 == NULL) {
        if (pcm) (*env)->ReleaseStringUTFChars(env, jpcm, pcm);
        if (mp3) (*env)->ReleaseStringUTFChars(env, jmp3, mp3);
        return;   /* OutOfMemoryError already pending */
    }
    err = encode(pcm, mp3, channels, sample_rate, kbps, mode, quality);
    (*env)->ReleaseStringUTFChars(env, jpcm, pcm);
    (*env)->ReleaseStringUTFChars(env, jmp3, mp3);
    if (err != NULL)
        throw_error(env, err);
}
