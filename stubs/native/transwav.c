/*
 * Stand-in for the app's native libtranswav.so (JNI side of
 * com.elneren.demo.MixManager), built for the JVM host.
 * Decodes an MP3 with Debian's libmpg123, resamples by linear interpolation and
 * writes a 16-bit PCM WAV with a plain 44-byte header.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <mpg123.h>

/* WAV data bytes written by the current/last TransMp3ToWav call (for getCurrSizeMp3). */
static volatile long curr_size;

struct out {
    FILE *f;
    int channels;   /* output channels, 1 or 2 */
    int volume;     /* 0..255, 255 = unchanged */
    long bytes;     /* data bytes written */
    int failed;
};

/* Linear-interpolating resampler over a stream of stereo frames. */
struct resampler {
    long in_rate, out_rate;
    long long i;    /* index of the next input frame */
    long long n;    /* index of the next output frame */
    int prev[2];
};

static void put16(unsigned char *p, int v) { p[0] = (unsigned char)v; p[1] = (unsigned char)(v >> 8); }
static void put32(unsigned char *p, long v) { put16(p, (int)(v & 0xffff)); put16(p + 2, (int)((v >> 16) & 0xffff)); }

static void write_header(FILE *f, int channels, long rate, long data_bytes)
{
    unsigned char h[44];
    memcpy(h, "RIFF", 4);
    put32(h + 4, 36 + data_bytes);
    memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16);
    put16(h + 20, 1);                       /* PCM */
    put16(h + 22, channels);
    put32(h + 24, rate);
    put32(h + 28, rate * channels * 2);     /* byte rate */
    put16(h + 32, channels * 2);            /* block align */
    put16(h + 34, 16);                      /* bits per sample */
    memcpy(h + 36, "data", 4);
    put32(h + 40, data_bytes);
    fwrite(h, 1, sizeof h, f);
}

static int clamp16(long v) { return v > 32767 ? 32767 : v < -32768 ? -32768 : (int)v; }

static void emit(struct out *o, int l, int r)
{
    unsigned char b[4];
    size_t len = 2;
    l = clamp16((long)l * o->volume / 255);
    r = clamp16((long)r * o->volume / 255);
    if (o->channels == 2) {
        put16(b, l);
        put16(b + 2, r);
        len = 4;
    } else {
        put16(b, (l + r) / 2);
    }
    if (fwrite(b, 1, len, o->f) != len)
        o->failed = 1;
    o->bytes += (long)len;
    curr_size = o->bytes;
}

/* Output frame n sits at input position n*in/out; emit all outputs in [i-1, i). */
static void feed(struct resampler *rs, struct out *o, int l, int r)
{
    if (rs->i > 0) {
        long long lo = (rs->i - 1) * rs->out_rate, hi = rs->i * rs->out_rate;
        while (rs->n * rs->in_rate < hi) {
            long long frac = rs->n * rs->in_rate - lo;   /* 0 .. out_rate-1 */
            emit(o, (int)(rs->prev[0] + (l - rs->prev[0]) * frac / rs->out_rate),
                    (int)(rs->prev[1] + (r - rs->prev[1]) * frac / rs->out_rate));
            rs->n++;
        }
    }
    rs->prev[0] = l;
    rs->prev[1] = r;
    rs->i++;
}

/* End of stream: repeat the last frame so outputs up to the stream's end are written. */
static void finish(struct resampler *rs, struct out *o)
{
    if (rs->i > 0)
        feed(rs, o, rs->prev[0], rs->prev[1]);
    rs->i = rs->n = 0;
}

/* Returns 0 on success. */
static int transcode(const char *mp3_path, const char *wav_path, long out_rate, int out_channels, int volume)
{
    mpg123_handle *mh;
    const long *rates;
    size_t nrates, k, done;
    long rate;
    int channels, enc, err, rc = 0;
    short buf[8192];
    struct out o;
    struct resampler rs;

    if (out_rate <= 0 || (out_channels != 1 && out_channels != 2))
        return -1;
    if (volume < 0) volume = 0;
    if (volume > 255) volume = 255;
    curr_size = 0;

    mpg123_init();   /* no-op on current libmpg123, required by old versions */
    mh = mpg123_new(NULL, &err);
    if (mh == NULL)
        return 1;
    mpg123_param(mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
    /* Accept every native rate, 1 or 2 channels, always as native-endian signed 16 bit. */
    mpg123_format_none(mh);
    mpg123_rates(&rates, &nrates);
    for (k = 0; k < nrates; k++)
        mpg123_format(mh, rates[k], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
    if (mpg123_open(mh, mp3_path) != MPG123_OK) {
        mpg123_delete(mh);
        return 2;
    }
    if (mpg123_getformat(mh, &rate, &channels, &enc) != MPG123_OK) {
        mpg123_close(mh);
        mpg123_delete(mh);
        return 3;
    }

    o.f = fopen(wav_path, "wb");
    if (o.f == NULL) {
        mpg123_close(mh);
        mpg123_delete(mh);
        return 4;
    }
    o.channels = out_channels;
    o.volume = volume;
    o.bytes = 0;
    o.failed = 0;
    write_header(o.f, out_channels, out_rate, 0);   /* sizes are filled in at the end */

    rs.in_rate = rate;
    rs.out_rate = out_rate;
    rs.i = rs.n = 0;

    for (;;) {
        size_t s;
        err = mpg123_read(mh, buf, sizeof buf, &done);
        for (s = 0; s + (size_t)channels <= done / 2; s += (size_t)channels)
            feed(&rs, &o, buf[s], buf[s + (channels == 2)]);   /* mono is duplicated */
        if (err == MPG123_NEW_FORMAT) {
            /* Mid-stream format change: close off the old rate and continue at the new one. */
            finish(&rs, &o);
            mpg123_getformat(mh, &rate, &channels, &enc);
            rs.in_rate = rate;
            continue;
        }
        if (err == MPG123_DONE)
            break;
        if (err != MPG123_OK) {
            rc = 5;
            break;
        }
    }
    finish(&rs, &o);
    mpg123_close(mh);
    mpg123_delete(mh);

    if (rc == 0 && o.bytes == 0)
        rc = 6;   /* nothing decodable */
    if (rc == 0 && o.failed)
        rc = 7;
    if (rc == 0) {
        rewind(o.f);
        write_header(o.f, out_channels, out_rate, o.bytes);
    }
    if (fclose(o.f) != 0 && rc == 0)
        rc = 7;
    return rc;
}

/*
 * Called as (mp3Path, wavPath, 11025, 2, 255): value1 = output rate in Hz,
 * value2 = output channels (1 or 2), value3 = volume out of 255 (255 = unchanged,
 * values outside 0..255 are clamped). Returns 0 on success, non-zero on failure.
 */
JNIEXPORT jint JNICALL
Java_com_elneren_demo_MixManager_TransMp3ToWav(JNIEnv *env, jobject self, jstring jmp3,
        jstring jwav, jint value1, jint value2, jint value3)
{
    const char *mp3, *wav;
    int rc = -1;
    (void)self;

    if (jmp3 == NULL || jwav == NULL)
        return -1;
    mp3 = (*env)->GetStringUTFChars(env, jmp3, NULL);
    wav = (*env)->GetStringUTFChars(env, jwav, NULL);
    if (mp3 != NULL && wav != NULL)
        rc = transcode(mp3, wav, value1, value2, value3);
    if (mp3) (*env)->ReleaseStringUTFChars(env, jmp3, mp3);
    if (wav) (*env)->ReleaseStringUTFChars(env, jwav, wav);
    return rc;
}

/* WAV data bytes written so far by the current or last TransMp3ToWav call. */
JNIEXPORT jint JNICALL
Java_com_elneren_demo_MixManager_getCurrSizeMp3(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    return (jint)curr_size;
}
