/*
 * Keeps the latest FFT array and a list of renderers. Each updateVisualizerFFT stores the array
 * and requests a redraw, and onDraw passes that array and the view's full bounds to every renderer
 * in the order they were added. Nothing is drawn until the first array arrives.
 */
package com.talsaro.android.KidApp.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.android.record.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the latest FFT bytes with each added renderer.
 */
public class VisualizerView extends View {

    /**
     * Drawn in the order they were added, so later renderers paint over earlier ones.
     */
    private final List<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    /**
     * Held by reference, so a caller that refills the same array changes what the next draw shows.
     */
    private byte[] fftBytes;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(Renderer renderer) {
        // A null renderer is dropped here, so onDraw never has to check for one.
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    /**
     * Takes FFT output as real/imaginary byte pairs and redraws. Must be called on the UI thread.
     */
    public void updateVisualizerFFT(byte[] bytes) {
        fftBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fftBytes == null) {
            return;
        }
        // One Rect is reused to avoid allocating on each frame; it starts at 0, 0 because the
        // canvas is in the view's own coordinates.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, fftBytes, rect);
        }
    }
}
