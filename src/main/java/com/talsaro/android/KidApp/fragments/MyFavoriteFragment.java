/*
 * Hosts two tabs in a ViewPager, favourite singles first and favourite albums second, with
 * indicator headers above. The page fragments are built once in onCreate and given to
 * ViewPagerAdapter with the child fragment manager. Taps on either indicator and swipes all end in
 * switchViewPager, which greys both indicators, then turns the chosen one green and shows its
 * underline. The back icon pops the activity's fragment back stack.
 */
package com.talsaro.android.KidApp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

@EFragment(R.layout.fragment_mine_myfavorite)
public class MyFavoriteFragment extends Fragment {//个人中心_我的喜爱

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;//title

    @ViewById(R.id.fragment_mine_myfavorite_vp_indicator1_title)
    TextView fragment_mine_myfavorite_vp_indicator1_title;//indicator1

    @ViewById(R.id.fragment_mine_myfavorite_vp_indicator2_title)
    TextView fragment_mine_myfavorite_vp_indicator2_title;//indicator2

    @ViewById(R.id.fragment_mine_myfavorite_vp_indicator1_view)
    View fragment_mine_myfavorite_vp_indicator1_view;//indicator1_view

    @ViewById(R.id.fragment_mine_myfavorite_vp_indicator2_view)
    View fragment_mine_myfavorite_vp_indicator2_view;//indicator2_view

    @ViewById(R.id.fragment_mine_myfavorite_vp_indicator1_amount)
    TextView fragment_mine_myfavorite_vp_indicator1_amount;//indicator1_amount

    @ViewById(R.id.fragment_mine_myfavorite_vp_indicator2_amount)
    TextView fragment_mine_myfavorite_vp_indicator2_amount;//indicator2_amount

    @ViewById(R.id.fragment_mine_myfavorite_viewpager)
    ViewPager fragment_mine_myfavorite_viewpager;//viewpager

    /**
     * Index 0 is singles and index 1 is albums; this order must match the cases in
     * switchViewPager.
     */
    private List<Fragment> fragments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance in onCreate rather than per view, so a new view reuses
        // the same page objects.
        fragments = new  ArrayList<Fragment>();
        fragments.add(new MyFavoritSingleFragment_());
        fragments.add(new MyFavoriteAlbumFragment_());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_myfavorite, container, false);
        ViewUtil.scaleContentView((ViewGroup) view);
        // Consuming every touch on the root keeps taps from reaching views beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Accept event
            }
        });
        return view;
    }

    @AfterViews
    public void initMyFavoriteFragment() {
        fragment_back_header_title.setText(getString(R.string.fragment_mine_item_favourite));

        // The indicators are reset and the pager wired before selecting page 0, so the first
        // highlight has an adapter to move.
        initIndicator();
        initViewPager();
        switchViewPager(0);
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon() {
        // Pops the top entry of the activity's support fragment back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click(R.id.fragment_mine_myfavorite_vp_indicator1)
    public void fragment_mine_myfavorite_vp_indicator1() {
        switchViewPager(0);
    }

    @Click(R.id.fragment_mine_myfavorite_vp_indicator2)
    public void fragment_mine_myfavorite_vp_indicator2() {
        switchViewPager(1);
    }


    private void initViewPager() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        fragment_mine_myfavorite_viewpager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments));
        fragment_mine_myfavorite_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach switchViewPager here; its setCurrentItem on the already selected
                // page does not fire onPageSelected again, so no loop forms.
                switchViewPager(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Puts both indicators in their unselected state: gray text and hidden underline.
     */
    private void initIndicator() {
        fragment_mine_myfavorite_vp_indicator1_title.setTextColor(getResources().getColor(R.color.dark_gray));
        fragment_mine_myfavorite_vp_indicator1_amount.setTextColor(getResources().getColor(R.color.dark_gray));
        fragment_mine_myfavorite_vp_indicator1_view.setVisibility(View.GONE);

        fragment_mine_myfavorite_vp_indicator2_title.setTextColor(getResources().getColor(R.color.dark_gray));
        fragment_mine_myfavorite_vp_indicator2_amount.setTextColor(getResources().getColor(R.color.dark_gray));
        fragment_mine_myfavorite_vp_indicator2_view.setVisibility(View.GONE);
    }


    private void switchViewPager(int position) {
        initIndicator();

        // On a tap, for example on indicator 2, this moves to page 1, onPageSelected(1) calls
        // switchViewPager(1) again, and that second call only reapplies the same styling.
        fragment_mine_myfavorite_viewpager.setCurrentItem(position);

        switch (position) {
            case 0:
                fragment_mine_myfavorite_vp_indicator1_title.setTextColor(getResources().getColor(R.color.main_green));
                fragment_mine_myfavorite_vp_indicator1_amount.setTextColor(getResources().getColor(R.color.main_green));
                fragment_mine_myfavorite_vp_indicator1_view.setVisibility(View.VISIBLE);
                break;
            case 1:
                fragment_mine_myfavorite_vp_indicator2_title.setTextColor(getResources().getColor(R.color.main_green));
                fragment_mine_myfavorite_vp_indicator2_amount.setTextColor(getResources().getColor(R.color.main_green));
                fragment_mine_myfavorite_vp_indicator2_view.setVisibility(View.VISIBLE);
                break;
            // Any other position leaves both indicators gray.
            default:
                break;
        }

    }
}
