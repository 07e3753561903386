/*
 * Drives a ViewPager as an endless, self-advancing banner of images loaded from URLs, with a row
 * of dot indicators. initViewPager asks the onResListener for image URLs and dot drawables, builds
 * one image view and one dot per URL, installs an adapter with an effectively endless page count,
 * and swaps in a FixedSpeedScroller by reflection. A background thread posts the shared `what`
 * counter every 3 seconds to a main-looper Handler, which moves the pager. Page selection writes
 * the new position back into `what` and updates the dots. Touching the pager pauses advancing, and
 * stop() ends the thread.
 */
package com.talsaro.android.KidApp.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AutoSwitchViewPager {

    private ViewPager viewPager;
	private Context context ;
	private LinearLayout points;
	private List<View> views = new ArrayList<View>();
	private onResListener mResListener;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private int[] pointImageRes;
	private OnItemClickListern onItemClickListern;
	private ImageLoader imageLoader;
	/**
	 * Page index the thread posts next. The thread increments it after each post and
	 * onPageSelected overwrites it with the selected position, so after a manual swipe the
	 * automatic steps continue from the page the user reached.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Cleared while a finger is down or moving and set again on up or any other action; the thread
	 * posts pages only while this is true.
	 */
	private boolean isContinue = true;
	/**
	 * Lets the thread seed `what` once with views.size() * 100, so the pager starts far from
	 * position 0 and can be swiped backwards. For example, 5 images give 500, and 500 % 5 = 0 maps
	 * to the first image.
	 */
	private boolean flag = false;
	private boolean isStarted = false;
	/**
	 * Volatile so the loop sees a stop() made on another thread.
	 */
	private volatile boolean isStopped = false;


	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler(SugrKidApp.applicationContext.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A jump of more than one page, such as the first seeded position, is set without
			// animation; a step to a neighbouring page animates.
			if ( Math.abs( viewPager.getCurrentItem() - msg.what )  > 1 ) {
				viewPager.setCurrentItem( msg.what , false );
			} else {
				viewPager.setCurrentItem( msg.what );
			}
			// Without the swapped-in scroller the default one keeps its own speed.
			if (mScroller != null) {
				mScroller.setmDuration(500);
			}
			super.handleMessage(msg);
		}
	};


	FixedSpeedScroller mScroller;

	 public AutoSwitchViewPager(Context context , ViewPager viewPager , LinearLayout linearLayout , onResListener l){
		 this.context = context ;
		 this.viewPager = viewPager ;
		 this.points = linearLayout;
		 this.mResListener = l;
		 imageLoader = new ImageLoader(Volley.newRequestQueue(context) , new BitmapCache());
	 }

	public void setResListener(onResListener onResListener) {
		this.mResListener = onResListener;
	}

	public void initViewPager(){
		// Runs before setAdapter so that getCount and instantiateItem see the rebuilt views.
		getImageRes();
		viewPager.setAdapter(new AdvAdapter());
		try{
			// Replaces ViewPager's private mScroller field with a FixedSpeedScroller. If the
			// reflection fails, the exception is printed and the pager keeps its default scroller.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(viewPager.getContext(),
				new AccelerateInterpolator()
			);
			mField.set(viewPager, mScroller);
		}catch(Exception e){e.printStackTrace();}
		// The listeners and the advancing thread are set up once; a later call only reloads the
		// pages.
		if (isStarted) {
			return;
		}
		isStarted = true;
		viewPager.addOnPageChangeListener(new GuidePageChangeListener());
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						isContinue = true;
						break;
					default:
						isContinue = true;
						break ;
				}
				return false;
			}
		});
		// On each running pass the loop posts the current `what` and then, in whatOption,
		// increments it and sleeps 3000 ms.
		new Thread(new Runnable() {
			public void run() {
				while (!isStopped){
					if (isContinue){
						if(!flag){
							what.set(views.size() * 100);
							flag = true;
						}
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}

	/**
	 * An interrupt cuts the sleep short and is ignored, so the next post comes early.
	 */
	private void whatOption() {
		what.incrementAndGet();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Ends the advancing thread; the screen holding the pager calls this when it is destroyed.
	 */
	public void stop() {
		isStopped = true;
	}

	public void setOnItemClickListern(OnItemClickListern onItemClickListern) {
		this.onItemClickListern = onItemClickListern;
	}

	private final class AdvAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Integer.MAX_VALUE makes the pager effectively endless. Positions map onto views by
			// modulo, so with no views there are no pages.
			return views.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Views are left in the container, so each image view stays attached after its first use.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions map onto images by modulo; for example, position 503 with 5 images gives
			// index 3.
			final int index = position % views.size() ;
			// Adding a view that is still attached from an earlier position throws; the exception
			// is swallowed and the already attached view is returned.
			try {
				((ViewPager) container).addView(views.get(index) , 0);
			}catch (Exception e){}
			return views.get(index);
		}
	}

	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Gives the selected pointImageRes[1] drawable to the dot at the image index and
			// pointImageRes[0] to every other dot.
			final int index = position % views.size() ;
			what.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setBackgroundResource(pointImageRes[1]);
				if (index != i) {
					imageViews[i].setBackgroundResource(pointImageRes[0]);
				}
			}
		}
	}

	public interface OnItemClickListern {
		android.view.View.OnClickListener itemClick(int index);
	}

	/**
	 * Supplies the banner content: setImages returns the image URLs and setPointImages returns the
	 * dot drawables, with [0] for unselected and [1] for selected.
	 */
	public interface onResListener {
		ArrayList<String> setImages();
		int[] setPointImages();
	}

	/**
	 * Rebuilds all image views and dots from the listener and does nothing when no listener is
	 * set. onItemClickListern must already be set, because each image calls it for its click
	 * listener.
	 */
	public void getImageRes(){
		if(mResListener != null){
		points.removeAllViews();
		views.clear();
		ArrayList<String> imageUrls = mResListener.setImages();
		for (int i = 0 ; i < imageUrls.size() ; i++){
			final int index = i ;
			SimpleDraweeView img = new SimpleDraweeView(context);
			// Each image fills the width at a fixed height of 495 and shows a default banner
			// background until the URI loads.
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 495));
			img.setBackgroundResource(R.mipmap.default_banner_icon);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			Uri uri = Uri.parse(imageUrls.get(i));
			img.setImageURI(uri);
			views.add(img);
			img.setOnClickListener(onItemClickListern.itemClick(index));

		}
		pointImageRes = mResListener.setPointImages();
		imageViews = new ImageView[views.size()];
		// Dots are 16×16 with a right margin of 10, and the first dot starts selected.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(16,16);
		p.rightMargin = 10;
		for (int i = 0; i < views.size(); i++) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(p);
			ViewUtil.setViewSize(imageView,16,16);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(pointImageRes[1]);
			} else {
				imageViews[i].setBackgroundResource(pointImageRes[0]);
			}
			points.addView(imageViews[i]);
		}
	}

	}
}
