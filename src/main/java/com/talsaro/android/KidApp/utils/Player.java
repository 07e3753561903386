/*
 * Wraps one shared MediaPlayer for stream or local playback and reports progress to one
 * IPlayProgress listener. start resets the player and prepares the source asynchronously;
 * onPrepared then starts it unless pause() came first, applies any stored seek fraction, marks it
 * prepared and reports a play count. playStatus holds the wanted state, and isPrepared gates the
 * MediaPlayer calls in play and pause. A Timer thread checks every second and posts to a Handler,
 * which turns position and duration into a 0 to 100 progress value.
 */
package com.talsaro.android.KidApp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.network.SendUrl;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public static final String PLAY_CONTROL_ACTION = "com.talsaro.sugrkid.action.play";
    public MediaPlayer mediaPlayer;
    /**
     * onPrepared reads this to decide whether to start playback; MusicUtils reads playMode.
     */
    public int playStatus = Constant.STOP_STATUS;
    public int playMode = Constant.ORDER_PLAY_MODE;
    private IPlayProgress iPlayProgress;
    private Timer mTimer = new Timer();
    private int currentProgress = 0;
    private int currentSecondProgress = 0;
    private int play_duration = 0;
    private int play_current_duration = 0;
    /**
     * Runs on the Timer's own thread and posts only while playing, so progress stops updating
     * during a pause; exceptions from isPlaying are dropped.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {

            if (mediaPlayer == null)
                return;
            try {
                if (mediaPlayer.isPlaying()) {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Created with no Looper argument, so it handles messages on the thread that built the Player.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            if (!isPrepared)
                return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (iPlayProgress != null) {
                iPlayProgress.onDuration(duration);
            }
            play_duration = duration;
            play_current_duration = position;
            if (duration > 0) {
                // Example: 45000 ms of 180000 ms gives 45000 * 100 / 180000 = 25. Progress is
                // skipped while duration is 0 or less, though onDuration still receives it.
                long pos = position * 100 / duration;
                currentProgress = (int) pos;
                if (iPlayProgress != null) {
                    iPlayProgress.onProgress(currentProgress);
                }
            }
        }

    };
    private String currentMusicId = null;
    private static Player player = null;
    private boolean isPrepared = false;

    /**
     * 设置一些私有属性
     */
    private Player() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
        }
        // First tick at once, then every 1000 ms; the timer is never cancelled in this class.
        mTimer.schedule(timerTask, 0, 1000);
    }

    /****
     * 获取单例播发器
     * @return
     */
    public static Player getInstance() {
        return player == null ? player = new Player() : player;
    }

    /**
     * Unlike getInstance, gives a separate player with its own MediaPlayer and timer.
     */
    public static Player newInstance() {
        return new Player();
    }

    public int getPlay_duration() {
        return play_duration;
    }

    public int getPlay_current_duration() {
        return play_current_duration;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getCurrentSecondProgress() {
        return currentSecondProgress;
    }

    /**
     * Read live from MediaPlayer, while getPlay_current_duration is the last one-second sample.
     */
    public int getCurrentPositon() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean getPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    /**
     * 播放音频文件
     *
     * @param url
     */
    public void start(String url, String id) {
        if (url == null)
            return;
        // Clearing isPrepared first keeps play() and pause() off the MediaPlayer until onPrepared.
        isPrepared = false;
        currentMusicId = id;
        // On a setup error the catch drops it: nothing plays, isPrepared stays false and
        // playStatus stays PLAY.
        try {
            // Set to PLAY so onPrepared starts playback; a pause() before preparing ends overrides
            // it.
            playStatus = Constant.PLAY_STATUS;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            }
            // reset returns the MediaPlayer to its idle state, the only state in which
            // setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // onComplete(false) tells the listener a new track is loading, not finished.
            if (iPlayProgress != null)
                iPlayProgress.onComplete(false);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
        }
    }

    public void play() {
        // Before preparing ends only the status changes; onPrepared then starts playback.
        if (isPrepared)
            mediaPlayer.start();
        playStatus = Constant.PLAY_STATUS;
    }

    public void pause() {
        if (isPrepared) {
            LogUtil.e("player pause");
            mediaPlayer.pause();
        }
        playStatus = Constant.PAUSE_STATUS;
    }

    public void seekto(int pro) {
        LogUtil.e("SugrKidApp-------------------pro" + pro);
        // pro is a position in milliseconds, unlike setSeekTo's fraction; nothing happens while
        // stopped.
        if (playStatus == Constant.PLAY_STATUS || playStatus == Constant.PAUSE_STATUS) {
            mediaPlayer.seekTo(pro);
            playStatus = Constant.PLAY_STATUS;
        }
    }

    float progressSeek = 0;

    /**
     * Stored for onPrepared, which applies it to the next prepared track.
     */
    public void setSeekTo(float progress) {
        progressSeek = progress;
    }

    /**
     * The player is released and nulled, and start() builds a new one; until then it is not
     * prepared, so play() and pause() do not touch it. The timer keeps running, and its task
     * returns while the player is null.
     */
    public void destory() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
            playStatus = Constant.STOP_STATUS;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream is buffered, 0 to 100.
        if (iPlayProgress != null) {
            iPlayProgress.onSecondProgress(percent);
        }
        currentSecondProgress = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Player does not advance by itself; onComplete(true) is its only end-of-track signal.
        if (iPlayProgress != null)
            iPlayProgress.onComplete(true);
        Log.e("mediaPlayer", "onCompletion");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (iPlayProgress != null)
            iPlayProgress.onStart(playStatus == Constant.PLAY_STATUS);
        // Playback starts as soon as preparing ends, unless pause() came while it prepared.
        if (playStatus == Constant.PLAY_STATUS)
            mp.start();
        // progressSeek is a fraction of the duration: 0.5 of 200000 ms seeks to 100000. It is
        // never cleared here, so it applies to every later track until setSeekTo(0). The seek
        // keeps playStatus, so a pause made while preparing stays.
        if (progressSeek != 0) {
            LogUtil.e("document------[" + progressSeek);
            mediaPlayer.seekTo((int) (progressSeek * mediaPlayer.getDuration()));
        }
        // Set only after start and seek, so play() or pause() before this point change playStatus
        // alone.
        isPrepared = true;


        // Reports a play for the id given to start, which is the cached entry's id when played
        // from cache; both callbacks ignore the result.
        if (currentMusicId != null) {
            RequestManager requestManager = new RequestManager();
            requestManager.sPlayCount(currentMusicId, new SendUrl.HttpCallBack() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFailure(String result) {

                }
            });
        }
        Log.e("mediaPlayer", "onPrepared");
    }

    public void setOnIPlayProgress(IPlayProgress iPlayProgress) {
        this.iPlayProgress = iPlayProgress;
    }

    /**
     * onProgress gets 0 to 100 percent, onSecondProgress the buffered percent, onDuration the
     * length in ms, onStart whether playback began on prepare, onComplete false at load and true
     * at the end.
     */
    public interface IPlayProgress {
        void onProgress(int progress);

        void onSecondProgress(int progress);

        void onStart(boolean isStart);

        void onComplete(boolean isComplete);

        void onDuration(int progress);
    }

    public class PlayControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    /**
     * Three separate ranges: commands, playStatus values and playMode values.
     */
    public static class Constant {
        public static final int PLAY = 0x0001;
        public static final int PAUSE = 0x0002;
        public static final int STOP = 0x0003;

        public static final int PLAY_STATUS = 0x0010;
        public static final int PAUSE_STATUS = 0x0011;
        public static final int STOP_STATUS = 0x0012;


        public static final int ORDER_PLAY_MODE = 0x0020;
        public static final int RANDOM_PLAY_MODE = 0x0021;
        public static final int SINGLE_CYCLE_MODE = 0x0022;
    }
}
