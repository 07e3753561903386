/*
 * Lists favourite single tracks from FavoriteManager in a ListView, with a bar above offering
 * play-all and a multi-select link. Tapping a row makes the favourites the player's current list,
 * plays the tapped entry and tags the list as COLLECT. Play-all hands the whole list to MusicUtils
 * from index 0. Both paths refresh the host's bottom bar through IReplace, and the root view
 * consumes touches so they do not reach views beneath it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.MassEditActivity_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.MyFavoriteSingleListAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_album_info_single)
public class MyFavoritSingleFragment extends Fragment {//我喜欢的单集--Fragment

    @ViewById(R.id.fragment_album_info_single_list)
    ListView fragment_album_info_single_list;//listview

    @ViewById(R.id.listview_above_bar_action_iv)
    ImageView listview_above_bar_action_iv;//listview上方的操作栏

    @ViewById(R.id.listview_above_bar_action_tv)
    TextView listview_above_bar_action_tv;

    @ViewById(R.id.listview_above_bar_action_amount)
    TextView listview_above_bar_action_amount;

    private MusicUtils musicUtils;
    /**
     * Filled from FavoriteManager in initList and again in onResume; given to the adapter and, on
     * a row tap, to the player.
     */
    List<MusicModel> myfavoriteList;//播放singleList

    /**
     * Set as the intent action so MassEditActivity can tell which favourites list it is editing.
     */
    public static String ACTION = "com.talsaro.android.KidApp.fragments.MyFavoritSingleFragment";
    private MyFavoriteSingleListAdapter myFavoriteSingleListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_info_single, container, false);
        // Returning true consumes every touch on the root, so taps on empty areas do not pass
        // through to views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Accept event
            }
        });
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetched on each resume so edits made elsewhere, such as in MassEditActivity, are
        // picked up.
        myfavoriteList = FavoriteManager.getInstance().getFavoriteMusicModel();
        // Relies on initList, run from @AfterViews before onResume, having created the adapter.
        myFavoriteSingleListAdapter.notifyDataSetChanged();
    }

    @AfterViews
    public void initMyFavoriteSingleList() {
        musicUtils = MusicUtils.getInstance();
        initListViewAboveBar();
        initList();
    }

    @ItemClick(R.id.fragment_album_info_single_list)
    public void fragment_album_info_single_list(int position){
        // Must come before playMusic, which indexes musicUtils.getMusicList(); tapping position 2
        // plays the third favourite of the list just set.
        musicUtils.setCurrentMusicList(myfavoriteList);
        playMusic(position);
        // Tags the current list as the favourites source after playback starts.
        musicUtils.setCurrentPlayNum(MusicUtils.COLLECT);
     }

    private void playMusic(int position) {
        // The track is taken from the player's list, not from myfavoriteList, so it depends on
        // setCurrentMusicList having run first.
        musicUtils.playMusic(musicUtils.getMusicList().get(position));
        ((IReplace) getActivity()).updateBottom();
    }

    private void initList(){
        myfavoriteList = FavoriteManager.getInstance().getFavoriteMusicModel();
        fragment_album_info_single_list.setFocusable(false);
        myFavoriteSingleListAdapter = new MyFavoriteSingleListAdapter(getActivity(),myfavoriteList);
        Utils.addFootPlayBarEmptyView(getActivity(), fragment_album_info_single_list);
        fragment_album_info_single_list.setAdapter(myFavoriteSingleListAdapter);
    }

    @Click(R.id.listview_above_bar_action_ll)//播放全部
    public void listview_above_bar_action_ll() {
        // Starts from index 0, the first favourite, then the bottom bar is refreshed.
        musicUtils.playAll(myfavoriteList, 0);
        ((IReplace) getActivity()).updateBottom();
    }

    @Click(R.id.listview_above_bar_multichoice_ll)
    public void listview_above_bar_multichoice_ll() {
        Intent intent = new Intent(getActivity(), MassEditActivity_.class);
        intent.setAction(ACTION);
        startActivity(intent);
        // Slides the edit screen in from the bottom while this one stays.
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    private void initListViewAboveBar() {
        listview_above_bar_action_iv.setImageResource(R.drawable.album_info_single_list_playall_selector);
        // The count field is hidden; this bar only shows the static play-all label.
        listview_above_bar_action_amount.setVisibility(View.GONE);
        listview_above_bar_action_tv.setText(getString(R.string.fragment_album_info_single_list_playall));
    }
}
