package com.talsaro.android.KidApp.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The selected one sits in the middle row; dragging moves the wheel,
 * and on release it settles on the nearest row and reports that row's text. The wheel starts on
 * the second item, because TimerPickerDialog counts an untouched wheel as 1.
 */
public class TimerPickerView extends View {

    private static final int VISIBLE_ROWS = 5;

    private List<String> data = new ArrayList<>();
    private int selected = 0;
    /** Drag distance since the selected row was last centred, in pixels; positive is downwards. */
    private float offset = 0;
    private float lastY;
    private onSelectListener selectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onSelectListener {
        void onSelect(String text);
    }

    public TimerPickerView(Context context) {
        super(context);
    }

    public TimerPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = data.size() > 1 ? 1 : 0;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.selectListener = listener;
    }

    private float rowHeight() {
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float rowHeight = rowHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.size(); i++) {
            float distance = (i - selected) * rowHeight + offset;
            if (Math.abs(distance) > getHeight() / 2f + rowHeight) {
                continue;
            }
            // Rows shrink and fade with their distance from the middle.
            float scale = Math.max(0f, 1f - Math.abs(distance) / (getHeight() / 2f + rowHeight));
            paint.setTextSize(rowHeight * (0.4f + 0.3f * scale));
            paint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = getHeight() / 2f + distance - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(data.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float rowHeight = rowHeight();
                // Moving down by a row brings the previous item to the middle.
                while (offset > rowHeight / 2 && selected > 0) {
                    selected--;
                    offset -= rowHeight;
                }
                while (offset < -rowHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (selectListener != null) {
                    selectListener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }
}
