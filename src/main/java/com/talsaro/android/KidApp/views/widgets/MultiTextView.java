/*
 * Fills a FlowLayout with one inflated TextView tag per string and reports taps with the tag's
 * index. When colorful is set, each tag gets one of four rounded backgrounds chosen at random.
 * Every setStringArray call clears the layout and rebuilds all tags.
 */
package com.talsaro.android.KidApp.views.widgets;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;
import java.util.Random;

public class MultiTextView {

	private Activity activity;
	private FlowLayout flowLayout;
	private OnItemClickListener onItemClickListener;
	private List<String> strings;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public MultiTextView(Activity activity , FlowLayout f ){
		this.flowLayout = f;
		this.activity  = activity;
	}

	private void addTextView(int position , final TextView textView){
		// Captures the index for the click closure.
		final int i = position ;
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(" ","----+" + i);
				// The listener is read at tap time, so it may be set after setStringArray, but it
				// must be set before any tag is tapped.
				onItemClickListener.itemClick(i,textView);
			}
		});
		ViewUtil.scaleView(textView);
		flowLayout.addView(textView);
	}

	public void setStringArray(List<String> strings , boolean colorful){
		flowLayout.removeAllViews();
		this.strings = strings ;
		// Counts from 0 in list order, so the reported position matches the string's index in the
		// list.
		int count = 0 ;
		for (String s : strings){
			if(colorful){
				addTextView(count++,createTextViewItem(s,getRandomBackground()));
			}else {
				addTextView(count++,createTextViewItem(s));
			}
		}
	}

	private TextView createTextViewItem(String string){
		TextView textView = (TextView) activity.getLayoutInflater().inflate(R.layout.item_flowlayout_multi_textview , null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Tags get margins of 10 on every side and a minimum size of 239×107; the colorful variant
		// differs only in its background.
		params.setMargins(10,10,10,10);
		textView.setLayoutParams(params);
		textView.setText(string);
		textView.setMinimumHeight(107);
		textView.setMinimumWidth(239);
		return textView;
	}

	private TextView createTextViewItem(String string, @DrawableRes int background){
		TextView textView = (TextView) activity.getLayoutInflater().inflate(R.layout.item_flowlayout_multi_textview , null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10,10,10,10);
		textView.setLayoutParams(params);
		textView.setText(string);
		textView.setBackgroundResource(background);
		textView.setMinimumHeight(107);
		textView.setMinimumWidth(239);
		return textView;
	}

	@DrawableRes
	private int getRandomBackground(){
		// Uses a new Random per call. nextInt(4) returns 0 to 3, and each case assigns a drawable,
		// so -1 is never returned.
		Random random = new Random();
		int res = -1;
		switch (random.nextInt(4)){
			case 0 :
				res = R.drawable.flowlayout_textview_corner_yellow;
				break ;
			case 1 :
				res = R.drawable.flowlayout_textview_corner_green;
				break ;
			case 2 :
				res =R.drawable.flowlayout_textview_corner_red;
				break ;
			case 3:
				res = R.drawable.flowlayout_textview_corner_purple;
				break ;
		}
		return res ;
	}

	public interface OnItemClickListener {
		void itemClick(int position, TextView textView);
	}
}
