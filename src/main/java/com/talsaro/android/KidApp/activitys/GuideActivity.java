/*
 * Runs a four-page swipe-through introduction whose last page collects a child's birthday and
 * gender before moving on to RecStoryFragmentActivity. After AndroidAnnotations injects the views,
 * initGuideActivity inflates the pages, wires page 4's controls, builds one dot per page and
 * attaches the pager adapter and page listener. The birthday and gender handlers record the
 * choices in fields and call setCanEnter, which enables and recolours the Enter control only once
 * both have been set. Enter saves the choices through SugrKidApp.sugrSDKHelper and opens the story
 * screen; the skip control opens it without saving.
 */
package com.talsaro.android.KidApp.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends Activity {

	/**
	 * The four inflated page views, in pager order; the adapter and switchPage both index into it,
	 * so the last entry is page 4.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Dot indicators indexed by page; only four slots get filled, so switchPage null-checks each
	 * one.
	 */
	private ImageView[] points = new ImageView[5];

	@ViewById(R.id.activity_guide_point_ll)
	LinearLayout activity_guide_point_ll;
	@ViewById(R.id.activity_guide_vp)
	ViewPager activity_guide_vp;
	/**
	 * Enter control on page 4, kept as a field so setCanEnter can enable and recolour it later.
	 */
	private LinearLayout enter_ll;

	/**
	 * Saved by saveUserChildInfo as "male" or "female"; stays empty until a tile is tapped.
	 */
	private String gender = "";
	/**
	 * Holds the UTC-converted date string; stays empty until a date is picked, even though the
	 * label shows today's date.
	 */
	private String birthDay = "";
	private boolean isSave = false;
	/**
	 * Both flags must be true before Enter is enabled or acts; setCanEnter sets them and nothing
	 * here clears them.
	 */
	private boolean hasEditBirthDay = false;
	private boolean hasEditGender = false;

	@AfterViews
	public void initGuideActivity() {
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.guide_page_1, null));
		pageViews.add(inflater.inflate(R.layout.guide_page_2, null));
		pageViews.add(inflater.inflate(R.layout.guide_page_3, null));
		pageViews.add(inflater.inflate(R.layout.guide_page_4, null));

		// Must come after inflation, since it looks up controls inside pageViews.get(3).
		initGuidePage4Buttons();

		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			// The first dot gets no margin and the focused image, matching the pager's starting
			// page 0; each later dot sits 80 px to the right of the previous one.
			if (i != 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(34, 34);
				params.setMargins(80, 0, 0, 0);
				imageView.setImageResource(R.mipmap.play_point_default);
				imageView.setLayoutParams(params);
				activity_guide_point_ll.addView(imageView);
			} else {
				imageView.setLayoutParams(new LinearLayout.LayoutParams(34, 34));
				imageView.setImageResource(R.mipmap.play_point_foucus);
				activity_guide_point_ll.addView(imageView);
			}
			points[i] = imageView;
		}

		// 计算各控件缩放比例
		ViewUtil.scaleContentView(activity_guide_point_ll);
		ViewUtil.scaleContentView(activity_guide_vp);
		for (int i = 0; i < pageViews.size(); i++) {
			// The page views are scaled here because they are not yet inside the pager's
			// hierarchy.
			ViewUtil.scaleContentView((ViewGroup) pageViews.get(i));
		}

		activity_guide_vp.setAdapter(new GuidePageAdapter());
		activity_guide_vp.addOnPageChangeListener(new GuidePageChangeListener());
	}
	/**
	 * Looks up page 4's controls and binds their listeners; the views are captured as finals so
	 * the anonymous listeners can restyle them. Enter starts grey and unclickable.
	 */
	public void initGuidePage4Buttons(){
		enter_ll = (LinearLayout)pageViews.get(3).findViewById(R.id.guide_page_4_enter_ll);
		enter_ll.setClickable(false);
		GradientDrawable gradientDrawable = (GradientDrawable) enter_ll.getBackground();
		gradientDrawable.setColor(Color.parseColor("#e4e3e3"));
			
		LinearLayout jump_ll = (LinearLayout)pageViews.get(3).findViewById(R.id.guide_page_4_jump_ll);
		final LinearLayout birthDay_ll = (LinearLayout)pageViews.get(3).findViewById(R.id.guide_page_4_birthday_ll);
		final TextView birthDay_tv = (TextView)pageViews.get(3).findViewById(R.id.guide_page_4_birthday_tv);
		final ImageView birthDay_iv = (ImageView)pageViews.get(3).findViewById(R.id.guide_page_4_birthday_iv);
		final TextView  age_tv = (TextView)pageViews.get(3).findViewById(R.id.guide_page_4_birthday_age_tv);
		
		final LinearLayout girl_ll = (LinearLayout)pageViews.get(3).findViewById(R.id.guide_page_4_girl_ll);
		final ImageView girl_select_iv = (ImageView)girl_ll.findViewById(R.id.guide_page_4_girl_select_iv);
		final ImageView girl_ll_iv = (ImageView)girl_ll.findViewById(R.id.guide_page_4_girl_iv);
		final TextView girl_ll_tv = (TextView)girl_ll.findViewById(R.id.guide_page_4_girl_tv);
		
		final LinearLayout boy_ll = (LinearLayout)pageViews.get(3).findViewById(R.id.guide_page_4_boy_ll);
		final ImageView boy_select_iv = (ImageView)boy_ll.findViewById(R.id.guide_page_4_boy_select_iv);
		final ImageView boy_ll_iv = (ImageView)boy_ll.findViewById(R.id.guide_page_4_boy_iv);
		final TextView boy_ll_tv = (TextView)boy_ll.findViewById(R.id.guide_page_4_boy_tv);
		
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");    
		birthDay_tv.setText(dateFormat.format(new Date()));
		
		enter_ll.setOnClickListener(enter);
		jump_ll.setOnClickListener(jump);
		birthDay_ll.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The picker opens on today's date, and setMaxDate below blocks future dates.
				Calendar mTime = Calendar.getInstance();
				int mYear = mTime.get(Calendar.YEAR);
				int mMonth = mTime.get(Calendar.MONTH); // 获取当前月份
				int mDay = mTime.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						GuideActivity.this,
						DatePickerDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() {  
							@Override  
								public void onDateSet(DatePicker view, int year, int monthOfYear,  
										int dayOfMonth) {  
								// Drops the callback when Utils.isFastClick(100L) reports true, so
								// a doubled callback does not restyle twice.
								if (Utils.isFastClick(100L)) {
									return;
								}

								LogUtil.d("alien-date:" + year +"   month:" +monthOfYear + "  day:" +dayOfMonth);
								// DatePicker months are zero-based, hence the +1: a monthOfYear of
								// 2 is written as "3". The string is converted to UTC for storage
								// and converted back for display on the next line.
								birthDay=Utils.localtimeToUTCtime(year+"-"+(monthOfYear+1)+"-"+dayOfMonth, "yyyy-MM-dd");

								birthDay_tv.setText(Utils.utctimeTolocaltime(birthDay, "yyyy-MM-dd"));
								birthDay_iv.setImageResource(R.mipmap.guide_4_birth_day_select);
								GradientDrawable gradientDrawable = (GradientDrawable) birthDay_ll.getBackground();
								gradientDrawable.setStroke(ViewUtil.scaleValue(GuideActivity.this, 1.0f), getResources().getColor(R.color.guide_view_blue));
								
								//计算年龄   
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  
								// If birthDay cannot be parsed as yyyy-MM-dd, the age label falls
								// back to the unit alone.
								try {
									Date date=dateFormat.parse(birthDay);  
									age_tv.setText(Utils.getAge(date)+"岁");
								} catch (Exception e) {
									age_tv.setText("岁");
								}
								
								// Type 1 marks the birthday as set.
								setCanEnter(1);
								}  
						}, mYear, mMonth, mDay); 

				//最大可选日期为当前日期
				datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
				//显示DatePickerDialog组件  
				datePickerDialog.show();  

			}
		});

		boy_ll.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// Highlights the boy tile in blue and resets the girl tile to grey; the girl
				// handler mirrors this, so only one tile looks selected after any tap.
				gender = "male";
				setCanEnter(2);
				
				boy_select_iv.setVisibility(View.VISIBLE);
				boy_ll_iv.setImageResource(R.mipmap.guide_4_boy_select);
				boy_ll_tv.setTextColor(getResources().getColor(R.color.guide_view_blue));
				
				GradientDrawable gradientDrawable = (GradientDrawable) boy_ll.getBackground();
				gradientDrawable.setStroke(ViewUtil.scaleValue(GuideActivity.this, 1.0f), getResources().getColor(R.color.guide_view_blue));
				
				girl_select_iv.setVisibility(View.INVISIBLE);
				girl_ll_iv.setImageResource(R.mipmap.guide_4_girl);
				girl_ll_tv.setTextColor(Color.parseColor("#a1a4a1"));
				
				GradientDrawable gradientDrawable1 = (GradientDrawable) girl_ll.getBackground();
				gradientDrawable1.setStroke(ViewUtil.scaleValue(GuideActivity.this, 1.0f), getResources().getColor(R.color.guide_view_gray));
			}
		});
		
		girl_ll.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// Tapping again re-sends type 2, which only re-runs the enable check.
				gender = "female";
				setCanEnter(2);
				
				girl_select_iv.setVisibility(View.VISIBLE);
				girl_ll_iv.setImageResource(R.mipmap.guide_4_girl_select);
				girl_ll_tv.setTextColor(getResources().getColor(R.color.guide_view_blue));
				
				GradientDrawable gradientDrawable = (GradientDrawable) girl_ll.getBackground();
				gradientDrawable.setStroke(ViewUtil.scaleValue(GuideActivity.this, 1.0f), getResources().getColor(R.color.guide_view_blue));
				
				boy_select_iv.setVisibility(View.INVISIBLE);
				boy_ll_iv.setImageResource(R.mipmap.guide_4_boy);
				boy_ll_tv.setTextColor(Color.parseColor("#a1a4a1"));
				
				GradientDrawable gradientDrawable1 = (GradientDrawable) boy_ll.getBackground();
				gradientDrawable1.setStroke(ViewUtil.scaleValue(GuideActivity.this, 1.0f), getResources().getColor(R.color.guide_view_gray));
			}
		});
	}

	/**
	 * Type 1 records the birthday, type 2 the gender, and any other value only rechecks. Once both
	 * flags are true Enter becomes clickable and blue; later calls just repeat that.
	 */
	private void setCanEnter(int type) {
		switch (type) {
		case 1:
			hasEditBirthDay = true;
			break;
		case 2:
			hasEditGender = true;
			break;
		}

		if (hasEditBirthDay && hasEditGender){
			enter_ll.setClickable(true);
			
			GradientDrawable gradientDrawable = (GradientDrawable) enter_ll.getBackground();
			gradientDrawable.setColor(getResources().getColor(R.color.guide_view_blue));
		}
	}

	/**
	 * Serves the prebuilt views from pageViews rather than creating new ones, so a page keeps its
	 * state when swiped away and back.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup v, int position, Object arg2) {
			// Detaches the view from the container only; it stays in pageViews for reuse.
			v.removeView(pageViews.get(position));
		}
		@Override
		public int getCount() {
			return pageViews.size();
		}
		@Override
		public Object instantiateItem(ViewGroup v, int position) {
			v.addView(pageViews.get(position));
			// When the last page is attached, a guide_enter_main Button found in the container
			// gets the same enter listener.
			if (position == pageViews.size() - 1) {
				Button btn = (Button) v.findViewById(R.id.guide_enter_main);
				btn.setOnClickListener(enter);
			}
			return pageViews.get(position);
		}
		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			// instantiateItem returns each page view as its own key, so identity comparison
			// matches them.
			return v == arg1;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		public void onPageScrollStateChanged(int arg0) {}
		/**
		 * Keeps the dots in step with the page shown.
		 */
		public void onPageSelected(int position) {
			switchPage(position);
		}
	}

	private View.OnClickListener enter = new View.OnClickListener() {
		public void onClick(View v) {
			// setOnClickListener makes enter_ll clickable again, so the grey Enter is kept off here.
			if (!(hasEditBirthDay && hasEditGender)) return;
			// Saving happens before the next activity starts, and finish removes the guide from
			// the back stack.
			saveUserChildInfo();
			Intent mIntent = new Intent();
			mIntent.setClass(GuideActivity.this, RecStoryFragmentActivity.class);
			GuideActivity.this.startActivity(mIntent);
			overridePendingTransition(R.anim.alpha_out, R.anim.alpha_enter);
			GuideActivity.this.finish();
		}
	};
	
	
	/**
	 * Same navigation as enter but without saving, so none of the child info nor the guide-page
	 * flag is set on this path.
	 */
	private View.OnClickListener jump = new View.OnClickListener() {
		public void onClick(View v) {
			Intent mIntent = new Intent();
			mIntent.setClass(GuideActivity.this, RecStoryFragmentActivity.class);
			GuideActivity.this.startActivity(mIntent);
			overridePendingTransition(R.anim.alpha_out, R.anim.alpha_enter);
			GuideActivity.this.finish();
		}
	};

	/**
	 * Hands birthDay in its UTC form and gender to the SDK helper, then flags that the child info
	 * was edited on the guide page.
	 */
	private void saveUserChildInfo() {
		SugrKidApp.sugrSDKHelper.setUserChildBirthDay(birthDay);
		SugrKidApp.sugrSDKHelper.setUserChildGender(gender);
		SugrKidApp.sugrSDKHelper.setEditChildInfoInGuidePage(true);
	}

	private void switchPage(int position) {
		// The last page hides the dot row entirely.
		if (position == pageViews.size() - 1) {
			activity_guide_point_ll.setVisibility(View.GONE);
		} else {
			activity_guide_point_ll.setVisibility(View.VISIBLE);
		}

		// Resets every filled dot, then focuses the selected one; position 3 maps to points[3].
		for (int i = 0; i < points.length; ++i) {
			if (points[i] != null) {
				points[i].setImageResource(R.mipmap.play_point_default);
			}
		}

		if (points[position] != null) {
			points[position].setImageResource(R.mipmap.play_point_foucus);
		}
	}
}
