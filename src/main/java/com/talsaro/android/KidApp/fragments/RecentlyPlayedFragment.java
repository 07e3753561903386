/*
 * Shows the recently played tracks in a list, with play-all, multi-select editing and tap-to-play.
 * initRecentlyPlayedFragment runs after the views are bound; it sets the title and takes the
 * shared MusicUtils, then initListView queries the play log and attaches the adapter. onResume
 * queries the log again into models, which the click handlers then hand to MusicUtils. The host
 * activity must implement IReplace, because playing anything refreshes its bottom bar.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.MassEditActivity_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.entity.RecentlyPlayedLog;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.AlbumSingleListAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 最近播放
 */
@EFragment(R.layout.fragment_mine_recently_played)
public class RecentlyPlayedFragment extends Fragment {

    /**
     * Sent as the intent action to the mass-edit screen, so that screen can tell that it was
     * opened from the recently played list.
     */
    public static String ACTION = "com.talsaro.android.KidApp.fragments.RecentlyPlayFragment";

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;
    @ViewById(R.id.listview_above_bar_action_amount)
    TextView listview_above_bar_action_amount;
    @ViewById(R.id.fragment_mine_recently_played_listview)
    ListView fragment_mine_recently_played_listview;

    private RecentlyPlayedLog recentlyPlayedLog;
    List<MusicModel> models;
    private MusicUtils musicUtils;
    private AlbumSingleListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_recently_played, container, false);
        // Returning true consumes every touch on the root, so taps do not pass through to views
        // beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // recentlyPlayedLog and adapter are created by initListView, so this requires the
        // after-views setup to have run first.
        models = recentlyPlayedLog.queryRecentlyPlayedMusicModelList();
        adapter.notifyDataSetChanged();
    }

    @AfterViews
    public void initRecentlyPlayedFragment() {
        fragment_back_header_title.setText(getString(R.string.fragment_mine_item_recently_played));
        musicUtils = MusicUtils.getInstance();
        initListView();
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click(R.id.listview_above_bar_action_ll)
    public void listview_above_bar_action_ll() {
        // Plays the whole list in random mode starting from index 0, then asks the host to refresh
        // its bottom bar.
        musicUtils.playAllRandom(models, 0);
        ((IReplace) getActivity()).updateBottom();
    }

    @Click(R.id.listview_above_bar_multichoice_ll)
    public void listview_above_bar_multichoice_ll() {
        Intent intent = new Intent(getActivity(), MassEditActivity_.class);
        intent.setAction(ACTION);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    @ItemClick(R.id.fragment_mine_recently_played_listview)
    public void fragment_mine_recently_played_listview(int position) {
        // The play source is marked as the recent list before playback, and the current list is
        // set to models after playback starts.
        musicUtils.setCurrentPlayNum(MusicUtils.RECENT);
        playMusic(position);
        musicUtils.setCurrentMusicList(models);
    }

    private void playMusic(int position) {
        musicUtils.playMusic(models.get(position));
        ((IReplace) getActivity()).updateBottom();
    }

    private void initListView() {
        recentlyPlayedLog = new RecentlyPlayedLog();
        models = recentlyPlayedLog.queryRecentlyPlayedMusicModelList();
        // The adapter is built over the list returned by this first query.
        adapter = new AlbumSingleListAdapter(getActivity(), models, "", null, R.color.white);
        fragment_mine_recently_played_listview.setFocusable(false);
        // The footer is added before setAdapter so the last rows are not hidden behind the play
        // bar.
        Utils.addFootPlayBarEmptyView(getActivity(), fragment_mine_recently_played_listview);
        fragment_mine_recently_played_listview.setAdapter(adapter);
        // The count line reads "tips1 + number of rows + tips2", using adapter.getCount() at the
        // time the list is set up.
        listview_above_bar_action_amount.setText(getString(R.string.fragment_album_info_single_list_size_tips1) + adapter.getCount() + getString(R.string.fragment_album_info_single_list_size_tips2));
    }
}
