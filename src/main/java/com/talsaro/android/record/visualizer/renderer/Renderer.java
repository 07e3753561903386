package com.talsaro.android.record.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of FFT data into a rectangle of a canvas.
 */
public abstract class Renderer {

    /**
     * @param fft  FFT output as bytes: [0] is the DC term, [1] the last bin, then real/imaginary
     *             pairs for bins 1 to n-1.
     * @param rect the area to draw in
     */
    public abstract void render(Canvas canvas, byte[] fft, Rect rect);
}
