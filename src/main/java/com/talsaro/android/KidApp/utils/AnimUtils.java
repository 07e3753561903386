/*
 * Plays a one-shot animation for a view laid over the activity window. setAnimationView adds a
 * full-size transparent LinearLayout to the decor view and places the view in it at left and top
 * margins x and y. It then runs the animation resource and removes the layout when the animation
 * ends. The view is made visible at the start and gone at the end.
 */
package com.talsaro.android.KidApp.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class AnimUtils {

	public AnimUtils() {
	};

	public void setAnimationView(final Activity activity, final View v, int x, int y,
			int Animid) {
		final ViewGroup anim_mask_layout = createAnimLayout(activity);
		// The view must not already have a parent, or addView throws IllegalStateException; its
		// margins are applied on the next line.
		anim_mask_layout.addView(v);// 把需要加的视图添加到容器窗口中
		// Returns the same view, so the animation below runs on v itself.
		View view = addViewToAnimLayout(anim_mask_layout, v, x, y);
		Animation set = AnimationUtils.loadAnimation(activity, Animid);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// Removing the overlay here stops the decor view from gaining one more layout on
				// every call.
				removeAnimaLayout(activity, anim_mask_layout);
			}
		});
		view.startAnimation(set);
	}

	private ViewGroup createAnimLayout(Activity activity) {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// Attaching it to the decor view places it above the activity's content.
		rootView.addView(animLayout);
		return animLayout;
	}

	private void removeAnimaLayout(Activity activity, View view) {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		try {
			rootView.removeView(view);
		} catch (Exception e) {

		}
	}

	/**
	 * x and y become left and top margins in pixels inside the overlay. For example, x=100 and
	 * y=40 put the view 100 px right of and 40 px below the overlay's top-left corner.
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view, int x, int y) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

}
