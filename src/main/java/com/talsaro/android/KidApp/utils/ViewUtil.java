package com.talsaro.android.KidApp.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Layouts are drawn in design units on a screen DESIGN_WIDTH px wide. These methods turn design
 * units into pixels of the actual screen, in proportion to its width.
 */
public class ViewUtil {

    public static final float DESIGN_WIDTH = 720f;

    private static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }

    private static int scale(float value, float scale) {
        return Math.round(value * scale);
    }

    public static int scaleValue(Context context, float value) {
        return scale(value, getScale(context));
    }

    /**
     * Scales the view and every view below it.
     */
    public static void scaleContentView(ViewGroup group) {
        scaleView(group);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                scaleContentView((ViewGroup) child);
            } else {
                scaleView(child);
            }
        }
    }

    /**
     * Scales the fixed width and height, margins, paddings and text size of one view.
     */
    public static void scaleView(View view) {
        float scale = getScale(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = scale(params.width, scale);
            }
            if (params.height > 0) {
                params.height = scale(params.height, scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                margin.setMargins(scale(margin.leftMargin, scale), scale(margin.topMargin, scale),
                        scale(margin.rightMargin, scale), scale(margin.bottomMargin, scale));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(scale(view.getPaddingLeft(), scale), scale(view.getPaddingTop(), scale),
                scale(view.getPaddingRight(), scale), scale(view.getPaddingBottom(), scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
    }

    /**
     * Sets the size of the view to width x height design units.
     */
    public static void setViewSize(View view, int width, int height) {
        float scale = getScale(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = scale(width, scale);
        params.height = scale(height, scale);
        view.setLayoutParams(params);
    }

    /**
     * The fixed width of the view, or its measured width when the width is not fixed (works
     * before the first layout pass).
     */
    public static int getViewWidth(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.width > 0) {
            return params.width;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
