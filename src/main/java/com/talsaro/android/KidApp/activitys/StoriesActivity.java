/*
 * Hosts a StoriesFragment_ built from intent extras: the story tag, an optional background color
 * string and, for one tag, a favorite color. It applies the color to the root layout, and
 * onMessage can later recolor the root with an Integer color. Back finishes the screen, first
 * opening RecStoryFragmentActivity when ActivitysManager reports that the main screen is not
 * active.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.fragments.StoriesFragment_;
import com.talsaro.android.KidApp.interfaces.ISwitch;
import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.talsaro.android.KidApp.utils.ViewUtil;

public class StoriesActivity extends BaseFragmentActivity implements ISwitch {
	Fragment storiesFragment;
	LinearLayout activity_stories_root;
    String storyTag;
    /**
     * -1 means no favorite color; it is then left out of the fragment arguments.
     */
    int favoriteColor=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stories);
		activity_stories_root = (LinearLayout) findViewById(R.id.activity_stories_root);
		initStoriesAcitvity();
	}

	public void initStoriesAcitvity() {
		ViewUtil.scaleContentView(activity_stories_root);
        storyTag= getIntent().getStringExtra("KEY_TAG");
		String color = getIntent().getStringExtra("color");
		if (color != null) {
			// Color.parseColor throws IllegalArgumentException for an unrecognized color string.
			activity_stories_root.setBackgroundColor(Color.parseColor(color));
		}
        // The favorite color extra is read only when the tag equals this one literal.
        if(storyTag.equals("我的收藏")){
            favoriteColor= getIntent().getIntExtra("favoriteColor",-1);
        }
		Bundle bundle = new Bundle();
		bundle.putString("storytag", storyTag);
		bundle.putString("color", color);
        if(favoriteColor!=-1){
            bundle.putInt("favoriteColor",favoriteColor);
        }
		storiesFragment = new StoriesFragment_();
		storiesFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the replace happen even after state is saved, but the
		// transaction can then be lost on restore.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
				.replace(R.id.activity_stories_fragment, storiesFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the stored intent changes; the fragment is not rebuilt, so a new tag or color takes
		// effect only through a later initStoriesAcitvity call.
		setIntent(intent);
	}

	@Override
	public void onSwitch(int position) {
	}

	@Override
	public void onMessage(Object message) {
		// message must be an Integer color, or the cast throws ClassCastException.
		activity_stories_root.setBackgroundColor((Integer) message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the main screen is not active, it is started first so that leaving this screen
			// still lands on it.
			if (!ActivitysManager.getInstance().isMainActive()) {
				Intent intent = new Intent(StoriesActivity.this,
						RecStoryFragmentActivity.class);
				startActivity(intent);
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_slow);
		}
		// super still receives the event after finish().
		return super.onKeyDown(keyCode, event);
	}
}
