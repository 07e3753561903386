package com.talsaro.android.KidApp.component.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.droidsonroids.gif.GifImageView;

/**
 * Subclass that fills MainRecordComponent's context, activity and view fields. Instances come only
 * from getInstance_, and each call builds a new one rather than sharing one.
 */
public final class MainRecordComponent_ extends MainRecordComponent
    implements OnViewChangedListener
{

    private Context context_;

    private MainRecordComponent_(Context context) {
        context_ = context;
        init_();
    }

    public static MainRecordComponent_ getInstance_(Context context) {
        return new MainRecordComponent_(context);
    }

    /**
     * Registers this object with OnViewChangedNotifier so that onViewChanged runs once views are
     * available. The activity field is assigned only when the context is an Activity; otherwise it
     * is left unchanged and a warning is logged.
     */
    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        context = context_;
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("MainRecordComponent_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext Activity won't be populated"));
        }
    }

    /**
     * Swaps the context and runs init_ again, which registers this listener once more.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Looks up each view by id and casts it to the field's type. A view of another type under the
     * same id throws ClassCastException, and an id that is not found leaves its field null.
     */
    public void onViewChanged(HasViews hasViews) {
        activity_main_record_pause_iv = ((GifImageView) hasViews.findViewById(R.id.activity_main_record_pause_iv));
        activity_main_record_bottom_ll = ((LinearLayout) hasViews.findViewById(R.id.activity_main_record_bottom_ll));
        activity_main_record_play_duration = ((TextView) hasViews.findViewById(R.id.activity_main_record_play_duration));
        activity_main_record_audition_text_tv = ((TextView) hasViews.findViewById(R.id.activity_main_record_audition_text_tv));
        activity_main_record_pre_fl = ((FrameLayout) hasViews.findViewById(R.id.activity_main_record_pre_fl));
        activity_main_record_story_name_tv = ((TextView) hasViews.findViewById(R.id.activity_main_record_story_name_tv));
        activity_main_record_pre = ((TextView) hasViews.findViewById(R.id.activity_main_record_pre));
        activity_main_record_audition_cb = ((ToggleButton) hasViews.findViewById(R.id.activity_main_record_audition_cb));
        activity_main_record_reset_has_recorded_ll = ((LinearLayout) hasViews.findViewById(R.id.activity_main_record_reset_has_recorded_ll));
        activity_main_record_force_exit_bt = ((TextView) hasViews.findViewById(R.id.activity_main_record_force_exit_bt));
        activity_main_record_audition_return_bt = ((Button) hasViews.findViewById(R.id.activity_main_record_audition_return_bt));
        activity_main_record_play_cur_duration = ((TextView) hasViews.findViewById(R.id.activity_main_record_play_cur_duration));
        activity_main_record_pager_tv = ((TextView) hasViews.findViewById(R.id.activity_main_record_pager_tv));
        activity_main_record_audition_myself_bt = ((ToggleButton) hasViews.findViewById(R.id.activity_main_record_audition_myself_bt));
        activity_main_record_audition_ll = ((LinearLayout) hasViews.findViewById(R.id.activity_main_record_audition_ll));
        activity_main_record_play_sb_rl = ((RelativeLayout) hasViews.findViewById(R.id.activity_main_record_play_sb_rl));
        activity_main_record_reset_bt = ((ToggleButton) hasViews.findViewById(R.id.activity_main_record_reset_bt));
        activity_main_record_next = ((TextView) hasViews.findViewById(R.id.activity_main_record_next));
        activity_main_record_play = ((Button) hasViews.findViewById(R.id.activity_main_record_play));
        activity_main_record_has_recorded_iv = ((ToggleButton) hasViews.findViewById(R.id.activity_main_record_has_recorded_iv));
        activity_main_record_vp_bg = ((ImageView) hasViews.findViewById(R.id.activity_main_record_vp_bg));
        activity_main_record_has_recorded_ll = ((LinearLayout) hasViews.findViewById(R.id.activity_main_record_has_recorded_ll));
        activity_main_record_vp = ((ViewPager) hasViews.findViewById(R.id.activity_main_record_vp));
        activity_main_record_audition_play_tb = ((ToggleButton) hasViews.findViewById(R.id.activity_main_record_audition_play_tb));
        activity_main_record_has_recorded_time_tv = ((Chronometer) hasViews.findViewById(R.id.activity_main_record_has_recorded_time_tv));
        activity_main_record_reset_has_recorded_time_tv = ((Chronometer) hasViews.findViewById(R.id.activity_main_record_reset_has_recorded_time_tv));
        activity_main_record_play_sb = ((SeekBar) hasViews.findViewById(R.id.activity_main_record_play_sb));
    }

}
