/*
 * Download manager screen with two pages in a ViewPager: finished downloads at index 0 and active
 * downloads at index 1. Tapping a header tab and swiping both end in the same two tab methods.
 * Each method sets the pager page, the header background and the two label colours, so the tab
 * header always matches the visible page. The back control only pops this fragment.
 */
package com.talsaro.android.KidApp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 功能:我的下载
 */
@EFragment(R.layout.fragment_mine_down_load)
public class MineDownloadFragment extends Fragment {
    @ViewById(R.id.fragment_download_status_ll)
    LinearLayout fragment_download_status_ll;
    @ViewById(R.id.fragment_mine_download_vp)
    ViewPager fragment_mine_download_vp;
    @ViewById(R.id.fragment_mine_downed_tv)
    TextView fragment_mine_downed_tv;
    @ViewById(R.id.fragment_mine_downing_tv)
    TextView fragment_mine_downing_tv;
    /**
     * Index of the selected page, 0 or 1, written only by the two tab methods.
     */
    private int currentPosition = 0;
    /**
     * List order fixes the page indices used in onPageSelected and the tab methods: downloaded
     * first, downloading second.
     */
    private  List<Fragment> fragmentList;



    @AfterViews
    public void initMineDownLoad(){
        initViewPager();
    }

    /**
     * The root consumes every touch so taps do not fall through to views under this stacked
     * fragment, and ViewUtil scales the content before it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_down_load,container,false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ViewUtil.scaleContentView((ViewGroup)view) ;
        return view;
    }

    private void initViewPager(){
        // The generated subclasses with a trailing underscore are created, because
        // AndroidAnnotations does its injection only in those.
        MineDownloadedFragment mineDownedFragment = new MineDownloadedFragment_();
        MineDownloadingFragment mineDowningFragment = new MineDownloadingFragment_();
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(mineDownedFragment);
        fragmentList.add(mineDowningFragment);
        // The child fragment manager is used because the two pages are nested inside this
        // fragment.
        fragment_mine_download_vp.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragmentList));
        fragment_mine_download_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 0 selects the downloaded tab and any other index selects downloading. The
                // tab methods call setCurrentItem with the index that is already current, which
                // does not raise this event again.
                if (position==0){
                    fragment_mine_downed_bt();
                }else{
                    fragment_mine_downing_bt();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 已下载按钮
     */
    @Click(R.id.fragment_mine_downed_bt)
    public void fragment_mine_downed_bt(){
        currentPosition = 0;
        // Scrolls the pager with animation; on a swipe the pager is already on this page.
        fragment_mine_download_vp.setCurrentItem(currentPosition, true);
        fragment_download_status_ll.setBackgroundResource(R.mipmap.fragmen_down_downed);
        fragment_mine_downed_tv.setTextColor(getResources().getColor(R.color.text_green));
        fragment_mine_downing_tv.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 下载中按钮
     */
    @Click(R.id.fragment_mine_downing_bt)
    public void fragment_mine_downing_bt(){
        currentPosition = 1;
        fragment_mine_download_vp.setCurrentItem(currentPosition, true);
        // The single background image shows which tab is active, and the active label turns green
        // while the other turns white.
        fragment_download_status_ll.setBackgroundResource(R.mipmap.fragmen_down_downing);
        fragment_mine_downed_tv.setTextColor(getResources().getColor(R.color.white));
        fragment_mine_downing_tv.setTextColor(getResources().getColor(R.color.text_green));
    }

    /**
     * 顶部返回按钮
     */
    @Click(R.id.fragment_mine_download_back_ll)
    public void fragment_mine_download_back_ll (){
        // Only the back stack is popped here; no host callback is run.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
