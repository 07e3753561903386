/*
 * Page of downloads still in progress, shown from FileDownloadManager's task list and redrawn by a
 * timed loop, not by callbacks. The shared action bar is changed into a single pause-all or
 * start-all toggle, with multi-select and the count hidden. The toggle state lives only in this
 * fragment and starts as "running" each time the view is set up.
 */
package com.talsaro.android.KidApp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.MineDownloadingAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 功能:下载中
 */
@EFragment(R.layout.fragment_mine_downing)
public class MineDownloadingFragment extends Fragment{
    /**
     * Singleton manager that supplies the task list and runs pause-all and start-all.
     */
    private FileDownloadManager downloadManager;
    @ViewById(R.id.listview_above_bar_action_amount)
    TextView listview_above_bar_action_amount;
    @ViewById(R.id.fragment_downing_lv)
    ListView fragment_downing_lv;
    MineDownloadingAdapter downloadingAdapter;
    /**
     * Created in initAdapter on the main thread, so the posted runnable also runs there and may
     * touch the adapter.
     */
    private Handler handler;
    Runnable runnable;

    @ViewById(R.id.listview_above_bar_action_iv)
    ImageView listview_above_bar_action_iv;
    @ViewById(R.id.listview_above_bar_action_tv)
    TextView listview_above_bar_action_tv;
    @ViewById(R.id.listview_above_bar_multichoice_ll)
    LinearLayout listview_above_bar_multichoice_ll;
    /**
     * False means downloads are treated as running; this matches the "stop all" label set in
     * initListViewAboveBar.
     */
    private boolean isAllStop = false;


    @AfterViews
    public void initMineDowningFragment(){
        downloadManager = FileDownloadManager.getInstance();
        initAdapter();
        initListViewAboveBar();

    }


    /**
     * The adapter wraps the manager's task list directly. A runnable reposts itself every 200 ms
     * to redraw progress, and it keeps running until onDestroy removes it, even while this page is
     * off screen. A view set up again stops the loop of the view before it.
     */
    public void initAdapter(){
        downloadingAdapter = new MineDownloadingAdapter(downloadManager.getTaskList(),getActivity());
        fragment_downing_lv.setAdapter(downloadingAdapter);
        if (handler != null) handler.removeCallbacks(runnable);
        // A handler made with no arguments uses the calling thread's looper, here the main thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                downloadingAdapter.notifyDataSetChanged();
                handler.postDelayed(this,  200);
            }
        };
        handler.postDelayed(runnable, 200);
    }


    /**
     * 布局
     * 全部暂停/全部开始
     */
    @Click(R.id.listview_above_bar_action_ll)
    public void listview_above_bar_action_ll() {
        // Each tap flips the flag. From false the tap pauses everything and offers "start all";
        // the next tap starts everything and offers "stop all" again.
        isAllStop = !isAllStop;
        if (isAllStop) {
            listview_above_bar_action_iv.setImageResource(R.mipmap.fragment_downing_allstart);
            listview_above_bar_action_tv.setText(getResources().getString(R.string.fragment_downing_allstart));
            FileDownloadManager.getInstance().pauseAll();
        } else {
            listview_above_bar_action_iv.setImageResource(R.mipmap.fragment_downing_allstop);
            listview_above_bar_action_tv.setText(getResources().getString(R.string.fragment_downing_allstop));
            FileDownloadManager.getInstance().statAll();
        }
    }

    /**
     * Sets the starting label to "stop all", which must agree with isAllStop being false.
     */
    private void initListViewAboveBar(){
        listview_above_bar_action_iv.setImageResource(R.mipmap.fragment_downing_allstop);
        listview_above_bar_action_tv.setText(getResources().getString(R.string.fragment_downing_allstop));
        listview_above_bar_multichoice_ll.setVisibility(View.GONE);
        listview_above_bar_action_amount.setVisibility(View.GONE);
    }

    /**
     * Inflates the page and scales it with ViewUtil; unlike the parent pager, touches are not
     * consumed here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_downing,container,false);
        ViewUtil.scaleContentView((ViewGroup)view) ;
        return view;
    }

    /**
     * Stops the 200 ms refresh loop. Until this runs, the loop keeps posting even with the view
     * off screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }
}
