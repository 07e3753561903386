/*
 * Sets a running flag after each call to super.start and clears it after each call to super.stop,
 * and isRunning reports that flag.
 */
package com.talsaro.android.KidApp.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * Chronometer that can tell whether it has been started and not stopped since.
 */
public class CustomChronometer extends Chronometer {

    /**
     * Follows only calls to start and stop on this object; it starts false.
     */
    private boolean running = false;

    public CustomChronometer(Context context) {
        super(context);
    }

    public CustomChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        super.start();
        running = true;
    }

    @Override
    public void stop() {
        super.stop();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
