/*
 * Lets the user pick a sleep timer duration from a string-array list and choose between "once" and
 * "repeat" mode. The shared TimerManager singleton holds the state: the initial choice and mode
 * are read from it, and a fixed duration calls initTime and then start. Views and click bindings
 * come from AndroidAnnotations, which calls initTimerActivity after injection. On destroy, the
 * chosen list position is saved, and in repeat mode the time is also saved to storage.
 */
package com.talsaro.android.KidApp.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.TimerManager;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.TimerAdapter;
import com.talsaro.android.KidApp.views.dialog.TimerPickerDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_timer)
public class TimerActivity extends BaseActivity {

	@ViewById(R.id.fragment_back_header_title)
	TextView fragment_back_header_title;

	@ViewById(R.id.activity_timer_root)
	LinearLayout activity_timer_root;

	@ViewById(R.id.activity_timer_lv)
	ListView activity_timer_lv;

	@ViewById(R.id.activity_timer_one_iv)
	ImageView activity_timer_one_iv;

	@ViewById(R.id.activity_timer_repeat_iv)
	ImageView activity_timer_repeat_iv;

	private TimerAdapter timerAdapter;

	private TimerManager timerManager;

	/**
	 * The list index of the current choice, restored from TimerManager and written back in
	 * onDestroy.
	 */
	private int mPosition = 0;

	@AfterViews
	public void initTimerActivity() {
		ViewUtil.scaleContentView(activity_timer_root);
		initList();
	}

	private void initList() {
		timerManager = TimerManager.getInstance();
		fragment_back_header_title.setText(getString(R.string.activity_timer_title));
		mPosition = timerManager.getChoicePosition();
		timerAdapter = new TimerAdapter(this,
				getResources().getStringArray(R.array.activity_timer), mPosition);
		activity_timer_lv.setAdapter(timerAdapter);

		// The click handlers are reused here to set the saved mode in TimerManager and the
		// matching check icon.
		if (timerManager.getRepeat()) {
			activity_timer_repeat_ll();
		} else {
			activity_timer_one_ll();
		}
	}

	@Click(R.id.fragment_back_header_backicon)
	public void fragment_back_header_backicon() {
		finish();
	}

	@Click(R.id.activity_timer_one_ll)
	public void activity_timer_one_ll() {
		initTimerManager();
		timerManager.once();
		activity_timer_one_iv.setVisibility(View.VISIBLE);
		activity_timer_repeat_iv.setVisibility(View.GONE);
	}

	@Click(R.id.activity_timer_repeat_ll)
	public void activity_timer_repeat_ll() {
		initTimerManager();
		timerManager.repeat();
		activity_timer_one_iv.setVisibility(View.GONE);
		activity_timer_repeat_iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the click handlers working even if they run before initList has set timerManager.
	 */
	public void initTimerManager() {
		if (timerManager == null)
			timerManager = TimerManager.getInstance();
	}

	@ItemClick(R.id.activity_timer_lv)
	public void activity_timer_lv(final int position) {
		initTimerManager();
		timerAdapter.setSelected(position);
		// Position 0 cancels the timer; positions 1 to 5 mean 10, 20, 30, 60 and 90 minutes in ms,
		// so position 3 gives 30*60*1000 = 1,800,000. The last position opens the custom picker
		// instead.
		if (position == 0) {
			timerManager.cancel();
		} else if (position == 1) {
			timerManager.initTime(10 * 60 * 1000);
		} else if (position == 2) {
			timerManager.initTime(20 * 60 * 1000);
		} else if (position == 3) {
			timerManager.initTime(30 * 60 * 1000);
		} else if (position == 4) {
			timerManager.initTime(60 * 60 * 1000);
		} else if (position == 5) {
			timerManager.initTime(90 * 60 * 1000);
		} else if (position == timerAdapter.getCount() - 1) {
			TimerPickerDialog timerPickerDialog = new TimerPickerDialog();
			timerPickerDialog.show(getSupportFragmentManager(), "picker");
		}

		// Only a fixed duration starts the timer here; cancel and the picker do not.
		if (position != 0 && position != timerAdapter.getCount() - 1) {
			timerManager.start();
		}

		// The success toast is skipped for the picker, which has no value set yet.
		if (position != timerAdapter.getCount() - 1) {
			ToastComponent_.getInstance_(getApplication()).show("设置成功！");
		}
		mPosition = position;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e("google ");
		// The position is saved even when it was the picker entry.
		timerManager.setChoicePosition(mPosition);
		if (timerManager.getRepeat()) {
			// The time is persisted only in repeat mode.
			timerManager.setTimeInShare();
		}
	}
}
