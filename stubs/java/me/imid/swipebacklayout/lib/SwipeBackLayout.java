// Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.SwipeBackLayout: holds an activity's
// content; a drag that starts on the tracked left edge slides the content and, when released past
// a third of the width, finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private static final float FINISH_FRACTION = 1f / 3;

    private int edgeFlags = EDGE_LEFT;
    private final int edgeSize;
    private final int touchSlop;
    private boolean tracking;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Any flag other than EDGE_LEFT is ignored here, while the SwipeBackLayout library
                // also tracks right and bottom edges.
                tracking = (edgeFlags & EDGE_LEFT) != 0 && downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && ev.getX() - downX > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (!tracking || content == null) {
            return false;
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
                tracking = false;
                // Only the release position decides here; the library also finishes the activity
                // on a rightward fling.
                if (dx > getWidth() * FINISH_FRACTION) {
                    ((Activity) getContext()).finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                content.setTranslationX(0);
                break;
        }
        return true;
    }
}
