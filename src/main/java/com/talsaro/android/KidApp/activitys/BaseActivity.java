package com.talsaro.android.KidApp.activitys;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for the screens with a header (forms, lists, settings): portrait only, keyboard hidden on
 * entry, and registered with ActivitysManager until destroyed. Unlike BaseFragmentActivity it keeps
 * the normal status bar.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // Push is stopped while an activity is in the foreground and resumed in onPause.
        JPushInterface.stopPush(this);

        ActivitysManager.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        JPushInterface.resumePush(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivitysManager.getInstance().killActivity(this);
    }
}
