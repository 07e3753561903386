/*
 * Hosts three child pages in a ViewPager, with three header labels and an arrow beneath them that
 * follows the paging. AndroidAnnotations injects the views and calls initMainFragment after
 * injection. That method posts the pager setup to run 10 ms later and measures the arrow step.
 * Header clicks and page selection both go through switchPager, which records currentPage, moves
 * the pager and highlights the matching label by alpha. The static isRecord flag, when set before
 * a resume, moves the pager to the third page once and is then cleared. The search icon asks the
 * host activity to swap in a search fragment.
 */
package com.talsaro.android.KidApp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main)
public class MainFragment extends Fragment {
    @ViewById(R.id.fragment_header_tv_rcm)
    TextView fragment_header_tv_rcm;
    @ViewById(R.id.fragment_header_tv_cfc)
    TextView fragment_header_tv_cfc;
    @ViewById(R.id.fragment_header_tv_mine)
    TextView fragment_header_tv_mine;
    @ViewById(R.id.fragment_main_vp)
    ViewPager fragment_main_vp;
    @ViewById(R.id.arror_main_iv)
    ImageView arror_main_iv;
    @ViewById(R.id.fragment_main_header_tool)
    FrameLayout fragment_main_header_tool;

    private int currentPage = 0;
    private RcmFragment rcmFragment;
    private CfcFragment cfcFragment;
    private MineFragment mineFragment;
    private List<Fragment> fragmentList;
    /**
     * beforePosition is the arrow's last target x, used as the start of the next animation so the
     * arrow moves on from where it stopped.
     */
    private float beforePosition = 0;
    /**
     * scrollWidth is the arrow's travel per page, reset in initMainFragment from the header width.
     */
    private float scrollWidth = 250;
    public static boolean isRecord = false;
    private Handler handler = new Handler();

    @AfterViews
    public void initMainFragment() {
        // The logged duration covers only the posting of the pager setup and the width
        // measurement, since the setup itself runs later.
        long startTime = System.currentTimeMillis();
        initFragment();
        // With a header width of 600, each page step moves the arrow 300.
        scrollWidth = ViewUtil.getViewWidth(fragment_main_header_tool) / 2;
        LogUtil.e("main onresume2");
        LogUtil.e("mainfragment count " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so any code can set it to request the third page on the next resume;
        // clearing it afterwards makes the jump happen once.
        if (isRecord) {
            fragment_main_vp.setCurrentItem(2);
        }
        isRecord = false;
    }

    private void initFragment() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rcmFragment = new RcmFragment_();
                cfcFragment = new CfcFragment_();
                mineFragment = new MineFragment_();
                fragmentList = new ArrayList<>();
                // List order fixes the page indexes that switchPager and the header clicks use: 0,
                // 1 and 2.
                fragmentList.add(rcmFragment);
                fragmentList.add(cfcFragment);
                fragmentList.add(mineFragment);
                fragment_main_vp.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragmentList));
                // A limit of 3 keeps every other page alive, so switching pages does not recreate
                // them.
                fragment_main_vp.setOffscreenPageLimit(3);
                // The first page starts highlighted by dimming the other two labels.
                fragment_header_tv_cfc.setAlpha(0.5f);
                fragment_header_tv_mine.setAlpha(0.5f);

                fragment_main_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // This branch handles scrolling forward from the current page. With
                        // scrollWidth 300 on page 1 at offset 0.5, the arrow targets 1*300 +
                        // 300*0.5 = 450.
                        if (currentPage == position) {
                            TranslateAnimation translateAnimation = new TranslateAnimation(beforePosition, (int)(currentPage * scrollWidth + scrollWidth * positionOffset), 0, 0);
                            beforePosition = (int)(currentPage * scrollWidth + scrollWidth * positionOffset);
                            // fillAfter keeps the arrow at the animation's end point, because the
                            // view itself never moves.
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(300);
                            arror_main_iv.startAnimation(translateAnimation);
                        } else if (currentPage == position + 1) {
                            TranslateAnimation translateAnimation = new TranslateAnimation(beforePosition, position * scrollWidth + scrollWidth * positionOffset, 0, 0);
                            beforePosition = (int)(position * scrollWidth + scrollWidth * positionOffset);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(300);
                            arror_main_iv.startAnimation(translateAnimation);
                        }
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
        }, 10);
    }

    @Click(R.id.fragment_header_tv_rcm)
    public void fragment_header_tv_rcm() {
        switchPager(0);
    }

    @Click(R.id.fragment_header_tv_cfc)
    public void fragment_header_tv_cfc() {
        switchPager(1);
    }

    @Click(R.id.fragment_header_tv_mine)
    public void fragment_header_tv_mine() {
        switchPager(2);
    }

    @Click(R.id.fragment_header_iv_search)
    public void fragment_header_iv_search(View view) {
        // Clicks that Utils.isFastClick(350) flags are ignored; the cast requires the host
        // activity to implement IReplace.
        if (!Utils.isFastClick(350)) {
            ((IReplace) getActivity()).replace(new SearchFragment_());
        }
    }

    private void clearHeaderTvColor() {
        fragment_header_tv_cfc.setAlpha(0.5f);
        fragment_header_tv_mine.setAlpha(0.5f);
        fragment_header_tv_rcm.setAlpha(0.5f);
    }

    private void switchPager(int position) {
        // currentPage is set first, because onPageScrolled decides which arrow branch to use by
        // comparing against it.
        currentPage = position;
        fragment_main_vp.setCurrentItem(position, true);
        clearHeaderTvColor();

        // Any position outside 0 to 2 leaves all three labels dimmed.
        switch (position) {
            case 0:
                fragment_header_tv_rcm.setAlpha(1.0f);
                break;
            case 1:
                fragment_header_tv_cfc.setAlpha(1.0f);
                break;
            case 2:
                fragment_header_tv_mine.setAlpha(1.0f);
                break;
        }
    }
}
