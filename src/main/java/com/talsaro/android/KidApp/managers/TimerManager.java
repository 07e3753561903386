/*
 * Runs a single app-wide countdown used as a playback timer. initTime builds a countdown that
 * ticks every second, and start runs it. Each tick passes the remaining milliseconds to the
 * registered ITimer, and at the end playback is paused and ACTION_TIMER_FINISH is broadcast. The
 * chosen option position, the last duration and the repeat flag are stored in the "Config" shared
 * preferences through SharedMethodUtils. start does nothing until initTime has run, and again
 * after cancel.
 */
package com.talsaro.android.KidApp.managers;

import android.content.Intent;
import android.os.CountDownTimer;

import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.interfaces.ITimer;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;

public class TimerManager {

    /**
     * Intent action broadcast when the countdown reaches zero; receivers must register for this
     * exact string.
     */
    public static final String ACTION_TIMER_FINISH = "com.talsaro.android.KidApp.managers.TIMER_FINISH";

    private static TimerManager instance;
    private boolean repeat = false;
    private TimeCount timeCount;
    /**
     * Duration in milliseconds from the most recent initTime, which setTimeInShare persists.
     */
    private long recentTime = 0;
    ITimer iTimer;
    SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();

    private TimerManager() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isInitTimerCount() {
        return timeCount != null;
    }

    public void setChoicePosition(int position) {
        sharedMethodUtils.setIntegerSharedValue(SugrKidApp.applicationContext, "Config", "timerPosition", position);
    }

    public int getChoicePosition() {
        return sharedMethodUtils.getIntegerSharedValue(SugrKidApp.applicationContext, "Config", "timerPosition");
    }

    /**
     * The old countdown is cancelled first, so its onFinish cannot fire after being replaced. The
     * new one is built but not started.
     */
    public void initTime(long time) {

        if (timeCount != null) {
            timeCount.cancel();
        }
        timeCount = new TimeCount(time, 1000);
        recentTime = time;
    }

    public void setTimerListener(ITimer timerListener) {

        iTimer = timerListener;

    }


    /**
     * Stored as an int, so durations above Integer.MAX_VALUE milliseconds (about 24.8 days) do not
     * survive the cast.
     */
    public void setTimeInShare() {
        sharedMethodUtils.setIntegerSharedValue(SugrKidApp.applicationContext, "Config", "time", (int) recentTime);
    }

    public long getTimeFromShare() {
        return sharedMethodUtils.getIntegerSharedValue(SugrKidApp.applicationContext, "Config", "time");
    }


    /**
     * Does nothing if initTime was never called or cancel ran since.
     */
    public void start() {
        if (timeCount != null) {
            timeCount.start();
        }
    }

    /**
     * Clearing the reference makes isInitTimerCount return false until the next initTime.
     */
    public void cancel() {
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * repeat and once update both the in-memory flag and the persisted "repeat" preference, while
     * setRepeat changes only memory.
     */
    public void repeat() {
        this.repeat = true;
        sharedMethodUtils.setBooleanSharedValue(SugrKidApp.applicationContext, "Config", "repeat", true);
    }

    public void once() {
        this.repeat = false;
        sharedMethodUtils.setBooleanSharedValue(SugrKidApp.applicationContext, "Config", "repeat", false);
    }

    public boolean getRepeat() {
        return repeat;
    }

    /**
     * Formats a duration in milliseconds as minutes and zero-padded seconds (m:ss).
     */
    public String getString(long time) {

        // For 125000 ms, min is "2" and temp is "5", giving "2:05". Minutes are not capped, so
        // 3600000 ms gives "60:00".
        String min = String.valueOf(time / 60000);
        String temp = String.valueOf(time % 60000 / 1000);
        String sec = "";
        if (temp.length() == 1) {
            sec = "0" + temp;
        } else {
            sec = temp;
        }

        return min + ":" + sec;
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Pauses the shared Player first, then broadcasts through the application instance so that
         * listeners outside the timer learn it ended.
         */
        @Override
        public void onFinish() {
            Player.getInstance().pause();

            Intent intent = new Intent(ACTION_TIMER_FINISH);
            SugrKidApp.getInstance().sendBroadcast(intent);
        }

        /**
         * Remaining time is passed on unchanged. With no listener set, ticks are ignored.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (iTimer != null) {
                iTimer.getTime(millisUntilFinished);
            }
        }

    }


}
