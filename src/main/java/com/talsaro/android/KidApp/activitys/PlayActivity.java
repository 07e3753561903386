/*
 * Shows a two-page ViewPager, with a play list on page 0 and a player on page 1, over a blurred
 * background image read from the phone cache folder. initViewPager builds the pages, opens on the
 * last one and adds one indicator dot per page. Swiping passes the offset to both fragments'
 * setAlpha, and selecting a page moves the focused dot, refreshing the player when page 1 is
 * chosen. setPlayListPosition forwards a chosen list position to the player fragment. iRefresh and
 * updateBackground both reload the background image.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.fragments.PlayFragment;
import com.talsaro.android.KidApp.fragments.PlayFragment_;
import com.talsaro.android.KidApp.fragments.PlayListFragment;
import com.talsaro.android.KidApp.fragments.PlayListFragment_;
import com.talsaro.android.KidApp.interfaces.IPlayActivityRefresh;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_play)
public class PlayActivity extends BaseFragmentActivity implements IPlayActivityRefresh{
    private int position;

    @ViewById(R.id.activity_play_vp)
    ViewPager activity_play_vp;
    @ViewById(R.id.activity_play_point_ll)
    LinearLayout activity_play_point_ll;
    @ViewById(R.id.activity_play_bg_iv)
    ImageView activity_play_bg_iv;
    @ViewById(R.id.activity_play_back_ll)
    LinearLayout activity_play_back_ll;
    @ViewById(R.id.activity_play_back_iv)
    ImageView activity_play_back_iv;

    /**
     * Has room for five dots, but only as many entries as there are pages get filled;
     * clearPointBackgroud skips the null ones.
     */
    private ImageView[] points = new ImageView[5];
    /**
     * Index of the page on screen; it starts at the last page and switchPager updates it.
     */
    private int currentPage;
    private List<Fragment> fragmentList;
    PlayFragment playFragment;
    PlayListFragment playListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    @AfterViews
    public void initPlayActivity() {
        initViewPager();
        initBackground();

    }


    private void initViewPager() {
        playFragment = new PlayFragment_();
        playListFragment = new PlayListFragment_();
        fragmentList = new ArrayList<Fragment>();
        // The add order fixes the page indexes, play list at 0 and player at 1, which
        // switchPager's cases rely on.
        fragmentList.add(playListFragment);
        fragmentList.add(playFragment);

        activity_play_vp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        // With two pages this is 1, so the activity opens on the player.
        currentPage = fragmentList.size() - 1;
        activity_play_vp.setCurrentItem(currentPage);
        // Each dot is 24 by 24. The last page's dot starts focused and the others start default,
        // and every dot after the first gets a left margin of 34. With two pages this gives dot 0
        // default with no margin and dot 1 focused with a margin. A single page gets one focused
        // dot with no margin.
        for (int i = 0; i < fragmentList.size(); i++) {
            ImageView imageView = new ImageView(this);
            if (fragmentList.size() > 1) {
                if (i != 0) {
                    if (i == fragmentList.size() - 1) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
                        layoutParams.setMargins(34, 0, 0, 0);

                        imageView.setImageResource(R.mipmap.play_point_foucus);
                        imageView.setLayoutParams(layoutParams);
                        activity_play_point_ll.addView(imageView);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
                        layoutParams.setMargins(34, 0, 0, 0);

                        imageView.setImageResource(R.mipmap.play_point_default);
                        imageView.setLayoutParams(layoutParams);
                        activity_play_point_ll.addView(imageView);

                    }

                } else {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
                    imageView.setImageResource(R.mipmap.play_point_default);
                    activity_play_point_ll.addView(imageView);
                }
            } else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
                imageView.setImageResource(R.mipmap.play_point_foucus);
                activity_play_point_ll.addView(imageView);
            }
            points[i] = imageView;
        }
        ViewUtil.scaleContentView(activity_play_point_ll);
        ViewUtil.scaleContentView(activity_play_back_ll);


        activity_play_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            WindowManager windowManager = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
            // Read once when the listener is created and used to mirror the swipe offset for the
            // second fragment.
            final float screenWith = windowManager.getDefaultDisplay().getWidth();


            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The two fragments get values that add up to the screen width; on a 1080-wide
                // screen with a 270-pixel offset, playFragment gets 270 and playListFragment gets
                // 810.
                playFragment.setAlpha(positionOffsetPixels);
                playListFragment.setAlpha(screenWith - positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                switchPager(position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initBackground() {

        // The start time is used only in the failure log, to report how long the attempt took.
        long startTime = System.currentTimeMillis();
        //改变背景模糊图
        try {
            // decodeFile returns null for a missing or unreadable file, in which case
            // setImageBitmap clears the image instead of throwing.
            activity_play_bg_iv.setImageBitmap(
                    BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH + "/blur.png"));
        } catch (Exception e) {
            LogUtil.e("blur set image:" + (System.currentTimeMillis() - startTime)
                    +","+ConstantUtils.PHONE_CACHE_PATH+"/blur.png");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("zues ---------- pause");
    }

    private void clearPointBackgroud() {
        // Resets every filled dot to the default image so that switchPager can then focus just the
        // selected one.
        for (int i = 0; i < points.length; i++) {
            if (points[i] != null) {
                points[i].setImageResource(R.mipmap.play_point_default);
            }
        }
    }

    /**
     * Called from onPageSelected; positions other than 0 and 1 leave every dot default. Position 1
     * also calls playFragment.refresh, so the player is updated each time it is selected.
     */
    private void switchPager(int position) {
        clearPointBackgroud();
        currentPage = position;
        activity_play_vp.setCurrentItem(position, true);
        switch (position) {
            case 0:
                points[position].setImageResource(R.mipmap.play_point_foucus);
                break;
            case 1:
                points[position].setImageResource(R.mipmap.play_point_foucus);
                playFragment.refresh();
                break;
        }
    }

    public void setPlayListPosition(int position) {
        // Moves the player fragment to the given list position; the visible pager page is not
        // changed here.
        playFragment.setCurrentMusicPositionFromPlayList(position);
    }

    @Click(R.id.activity_play_back_ll)
    public void activity_play_back_ll() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_bottom);
        }


        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void iRefresh() {
        LogUtil.e("play activity ---------zues");
        initBackground();
    }

    public void updateBackground() {
        initBackground();
    }

    public interface Irefresh {
        public void refresh();
    }
}
