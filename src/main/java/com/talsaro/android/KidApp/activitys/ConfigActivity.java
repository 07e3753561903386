/*
 * Hosts one of two settings screens in a single fragment container, chosen by the integer "witch"
 * extra once the views are ready: 1 shows MineConfigFragment and 2 shows UserInfoFragment. Leaving
 * the first screen through its own back button broadcasts ACTION_CONFIG before the activity closes
 * with a slide animation.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.fragments.MineConfigFragment;
import com.talsaro.android.KidApp.fragments.MineConfigFragment_;
import com.talsaro.android.KidApp.fragments.UserInfoFragment;
import com.talsaro.android.KidApp.fragments.UserInfoFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_config)
public class ConfigActivity extends BaseActivity {
    public static final String ACTION_CONFIG = "com.talsaro.android.KidApp.activitys.ConfigActivity.config_update";

    @AfterViews
    public void initConfigActivity() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 1 settings, 2 user info
        int witch = getIntent().getIntExtra("witch", -1);
        switch (witch) {
            case 1:
                MineConfigFragment mineConfigFragment = new MineConfigFragment_();
                // This listener replaces the fragment's own back handling: it broadcasts,
                // finishes, then applies the left-to-right slide.
                mineConfigFragment.setBackButtonClickListener(new MineConfigFragment.BackButtonClickListener() {
                    @Override
                    public void onBackButtonClickListener() {
                        Intent intent = new Intent(ACTION_CONFIG);

                        // The broadcast is sent before finish(), so receivers registered for
                        // ACTION_CONFIG learn the screen was left even as this activity closes.
                        sendBroadcast(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_left_fast,
                                R.anim.slide_out_to_right_slow);
                    }
                });

                ft.replace(R.id.activity_config_fragment, mineConfigFragment);
                // commitAllowingStateLoss lets the replace run even after the activity state was
                // saved, accepting that it may be lost if that state is restored.
                ft.commitAllowingStateLoss();
                break;
            case 2:
                UserInfoFragment userInfoFragment = new UserInfoFragment_();
                ft.replace(R.id.activity_config_fragment, userInfoFragment);
                ft.commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes with the same slide, and super.onKeyDown is still called
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast,
                    R.anim.slide_out_to_right_slow);
        }
        return super.onKeyDown(keyCode, event);
    }
}
