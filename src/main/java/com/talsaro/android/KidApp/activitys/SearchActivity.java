/*
 * Hosts the search screen. onCreate inflates and scales the layout and places a generated
 * SearchFragment_ in the fragment container. The back key closes the activity with a slide
 * animation.
 */
package com.talsaro.android.KidApp.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.fragments.SearchFragment;
import com.talsaro.android.KidApp.fragments.SearchFragment_;
import com.talsaro.android.KidApp.utils.ViewUtil;

public class SearchActivity extends BaseActivity {
    View layoutRoot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        layoutRoot = findViewById(R.id.activity_search_root);
        ViewUtil.scaleView(layoutRoot);
        // The generated SearchFragment_ subclass is created because it is the one that carries the
        // annotation-driven view binding.
        SearchFragment search = new SearchFragment_() ;
        // 1. Get a fragment manager
        FragmentManager fm = getSupportFragmentManager();
        // 2. Begin transaction
        FragmentTransaction ft = fm.beginTransaction();
        // 3. Replace with the search fragment
        ft.replace(R.id.activity_search_fragment, search);
        // 4. Commit
        ft.commitAllowingStateLoss();

    }
         /**
     * Back key closes the activity with a slide animation
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Overridden right after finish so the closing uses these slide animations; the event
            // still goes on to super.
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
        }
        return super.onKeyDown(keyCode, event);
    }

}
