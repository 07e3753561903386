/*
 * A Gallery that stores the caller's selection listener but always registers its own wrapper with
 * the superclass. Each selection is forwarded to the caller first and then shown on an optional
 * dot indicator. GalleyViewIndicator builds one equally wide cell per item inside a LinearLayout,
 * highlights the first, and moves the highlight when selectItem is called.
 */
package com.talsaro.android.KidApp.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;

public class GalleryView extends Gallery {
	public static final float SCALE = 1.0f;

	/**
	 * No-op default that the constructors pass to setOnItemSelectedListener, which installs the
	 * wrapper.
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};
	private GalleyViewIndicator indicator;


	public GalleryView(Context context) {
		super(context);
		setOnItemSelectedListener(onItemSelectedListener);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(onItemSelectedListener);
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
		// The caller's listener is only stored. The superclass always receives a new wrapper, so
		// the indicator keeps updating whatever listener is set.
		this.onItemSelectedListener = onItemSelectedListener;
		super.setOnItemSelectedListener(new OnItemAnimationSelectedListener());

	}

	public class OnItemAnimationSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			onItemSelectedListener.onItemSelected(parent, view, position, id);
			if(indicator != null){
				indicator.selectItem(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			onItemSelectedListener.onNothingSelected(adapterView);
		}
	}

	public static class GalleyViewIndicator{
		private Context context;
		private LinearLayout linearLayout;
		private ArrayList<ImageView> imageViews;
		/**
		 * Remembers the highlighted dot so that selectItem resets only that one.
		 */
		private int previousSelected = 0;

		public GalleyViewIndicator(Context context, LinearLayout linearLayout){
			this.context = context;
			this.linearLayout = linearLayout;
			imageViews = new ArrayList<>();
			// Starts with no dots; callers rebuild it with the real item count.
			initGalleyViewIndicator(0);
		}


		public void initGalleyViewIndicator(int count){
			linearLayout.removeAllViews();
			imageViews.clear();
			previousSelected = 0;
			for (int i =0;i<count;i++){
				LinearLayout chileLayout = new LinearLayout(context);
				// Zero width with weight 1 splits the row evenly among the cells.
				chileLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
				chileLayout.setGravity(Gravity.CENTER);
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(16,16));
				if(i == 0){
					imageView.setBackgroundResource(R.mipmap.loop_point_foucs);
				}else{
					imageView.setBackgroundResource(R.mipmap.loop_point_default);
				}
				chileLayout.addView(imageView);
				imageViews.add(i,imageView);
				linearLayout.addView(chileLayout);
			}
			ViewUtil.scaleContentView(linearLayout);
		}

		/**
		 * position must be below the count last passed to initGalleyViewIndicator, since it
		 * indexes imageViews directly.
		 */
		public void selectItem(int position){
			imageViews.get(previousSelected).setBackgroundResource(R.mipmap.loop_point_default);
			imageViews.get(position).setBackgroundResource(R.mipmap.loop_point_foucs);
			previousSelected = position;
		}

	}

	public void setGalleyViewIndicator(GalleyViewIndicator indicator) {
		this.indicator = indicator;
	}
}
