package com.talsaro.android.KidApp.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.fragments.RecStoryFragment_;
import com.talsaro.android.KidApp.fragments.SlidingLeftMenuFragment_;
import com.talsaro.android.KidApp.interfaces.ISwitch;

/**
 * Story home: RecStoryFragment_ as the content and SlidingLeftMenuFragment_ as a left drawer.
 * The card colour that the story pages broadcast is passed on to the menu.
 */
public class RecStoryFragmentActivity extends BaseFragmentActivity implements ISwitch {
    public static final String ACTION_MENU_CHANGECOLOR =
            "com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity.ACTION_MENU_CHANGECOLOR";
    public static final String ACTION_MENU_CHANGECOLOR_FROMACTIVITY =
            "com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity.ACTION_MENU_CHANGECOLOR_FROMACTIVITY";

    DrawerLayout activity_recstory_home_drawer;

    private BroadcastReceiver changeColorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a bgColor extra the menu falls back to its own default colour.
            Intent relay = new Intent(ACTION_MENU_CHANGECOLOR_FROMACTIVITY);
            if (intent.hasExtra("bgColor")) {
                relay.putExtra("bgColor", intent.getIntExtra("bgColor", 0));
            }
            sendBroadcast(relay);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recstory_home);
        activity_recstory_home_drawer = (DrawerLayout) findViewById(R.id.activity_recstory_home_drawer);
        // After a recreation the fragment manager restores both fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_recstory_home_content, new RecStoryFragment_())
                    .replace(R.id.activity_recstory_home_menu, new SlidingLeftMenuFragment_())
                    .commit();
        }
        registerReceiver(changeColorReceiver, new IntentFilter(ACTION_MENU_CHANGECOLOR));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(changeColorReceiver);
        super.onDestroy();
    }

    /**
     * 0 opens the menu (RecStoryFragment's menu button), 1 closes it (the menu's close button).
     */
    @Override
    public void onSwitch(int index) {
        if (index == 0) {
            activity_recstory_home_drawer.openDrawer(GravityCompat.START);
        } else if (index == 1) {
            activity_recstory_home_drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * RecStoryFragment colours its own root with each fade step, so there is nothing to do here.
     */
    @Override
    public void onMessage(Object message) {
    }

    @Override
    public void onBackPressed() {
        if (activity_recstory_home_drawer.isDrawerOpen(GravityCompat.START)) {
            activity_recstory_home_drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
