/*
 * Gives every fragment activity the same window setup: portrait only, soft keyboard hidden at
 * start and panning instead of resizing, and a translucent status bar from KitKat on. Each resume
 * registers the activity with ActivitysManager, and each destroy hands it to killActivity.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // JPush delivery is stopped on resume and restarted in onPause, so pushes are off only
        // while this activity is in front.
        JPushInterface.stopPush(this);

        ActivitysManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MobclickAgent.onPause(this);
        ActivitysManager.getInstance().killActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.resumePush(this);
    }
}
