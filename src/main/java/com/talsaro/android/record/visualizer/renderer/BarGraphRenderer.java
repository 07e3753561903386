package com.talsaro.android.record.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one vertical bar per group of FFT bins, its height the bin's level in decibels. Bars grow
 * down from the top edge when top is true, otherwise up from the bottom edge.
 */
public class BarGraphRenderer extends Renderer {

    private int divisions;
    private Paint paint;
    private boolean top;

    /**
     * @param divisions draw every divisions-th bin (at least 1)
     */
    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = Math.max(1, divisions);
        this.paint = paint;
        this.top = top;
    }

    @Override
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        int bins = fft.length / 2;
        int bars = bins / divisions;
        if (bars == 0) {
            return;
        }
        float[] points = new float[bars * 4];
        for (int i = 0; i < bars; i++) {
            int k = i * divisions * 2;
            byte re = fft[k];
            byte im = k == 0 ? 0 : fft[k + 1];
            float magnitude = re * re + im * im;
            float db = magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0;
            // 0 to about 45 dB fills the height.
            float height = Math.min(rect.height(), db * rect.height() / 45f);
            float x = rect.left + rect.width() * (i + 0.5f) / bars;
            points[i * 4] = x;
            points[i * 4 + 2] = x;
            if (top) {
                points[i * 4 + 1] = rect.top;
                points[i * 4 + 3] = rect.top + height;
            } else {
                points[i * 4 + 1] = rect.bottom;
                points[i * 4 + 3] = rect.bottom - height;
            }
        }
        canvas.drawLines(points, paint);
    }
}
