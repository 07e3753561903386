/*
 * List of finished downloads, filled from sugrSDKHelper.getFileDownloadedLogList. The list is
 * rebuilt with a new adapter on every resume and refreshed in place when the
 * "com.talsaro.update.downloadedlist.finish" broadcast arrives. Tapping an item plays it, and the
 * action bar either plays everything in random order or opens MassEditActivity_ for multi-select.
 * Each playback converts the same downloadedLogs with downloadedLogs2MusicModels, so list
 * positions map directly to songs. The host activity must implement IReplace, since the play
 * actions cast to it to refresh the bottom bar.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.MassEditActivity_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.MineDownloadedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * 功能:已下载
 */
@EFragment(R.layout.fragment_mine_downed)
public class MineDownloadedFragment extends Fragment {
    @ViewById(R.id.listview_above_bar_action_amount)
    TextView listview_above_bar_action_amount;
    @ViewById(R.id.fragment_downed_lv)
    ListView fragment_downed_lv;

    /**
     * The same list object is held by the adapter, so clear and addAll followed by
     * notifyDataSetChanged updates the rows without a new adapter.
     */
    private List<FileDownloadedLog> downloadedLogs = new ArrayList<>();
    private MusicUtils musicUtils;
    private FileDownloadManager downloadManager;
    private MineDownloadedAdapter downloadedAdapter;

    /**
     * Set as the action of the intent that opens MassEditActivity_, to mark this screen as the
     * source.
     */
    public static String ACTION = "com.talsaro.android.KidApp.fragments.MineDownloadedFragment";

    @AfterViews
    public void initMineDownedFragment(){
        // The item count slot in the shared action bar is hidden on this page.
        listview_above_bar_action_amount.setVisibility(View.GONE);
        initDownloadedList();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_downed,container,false);
        ViewUtil.scaleContentView((ViewGroup)view) ;
        return view;
    }


    /**
     * A fresh adapter on each resume picks up changes made while away, such as deletions in the
     * mass edit screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        downloadedLogs.clear();
        downloadedLogs.addAll(SugrKidApp.sugrSDKHelper.getFileDownloadedLogList());
        downloadedAdapter = new MineDownloadedAdapter(getActivity(), downloadedLogs);
        fragment_downed_lv.setAdapter(downloadedAdapter);
    }

    private void initDownloadedList() {
        musicUtils = MusicUtils.getInstance();
        downloadManager = FileDownloadManager.getInstance();
    }
    /**
     * 布局
     * 全部播放
     */
    @Click(R.id.listview_above_bar_action_ll)
    public void listview_above_bar_action_ll(){
        // All downloads are queued in random order, starting from index 0, and the host bottom bar
        // is refreshed.
        musicUtils.playAllRandom(musicUtils.downloadedLogs2MusicModels(downloadedLogs), 0);
        ((IReplace) getActivity()).updateBottom();
    }

    @ItemClick(R.id.fragment_downed_lv)
    public void fragment_downed_lv(int position){
        // The play source and the current list are set before playing, so that the player's list
        // matches the rows and position picks the tapped song.
        musicUtils.setCurrentPlayNum(MusicUtils.LOCAL);
        musicUtils.setCurrentMusicList(musicUtils.downloadedLogs2MusicModels(downloadedLogs));
        playMusic(position);
    }

    /**
     * The adapter is reused and is assumed to exist, which depends on onResume having run before
     * the broadcast.
     */
    @Receiver(actions = "com.talsaro.update.downloadedlist.finish")
    protected void onAction1(Intent intent) {
        downloadedLogs.clear();
        downloadedLogs.addAll(SugrKidApp.sugrSDKHelper.getFileDownloadedLogList());
        downloadedAdapter.notifyDataSetChanged();
    }


    /**
     * 布局
     * 多选按钮
     */
    @Click(R.id.listview_above_bar_multichoice_ll)
    public void listview_above_bar_multichoice_ll(){
        Intent intent = new Intent(getActivity(),MassEditActivity_.class);
        intent.setAction(ACTION);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    /**
     * 播放音乐
     */
    private void playMusic(int position) {
        // The list is converted again and the item at position is taken; position must be within
        // downloadedLogs, for example 0 to 4 for five rows.
        musicUtils.playMusic(musicUtils.downloadedLogs2MusicModels(downloadedLogs).get(position));
        ((IReplace) getActivity()).updateBottom();
    }
}
