/*
 * Shows the songs of one album and lets the user play one song, play all of them or pick several
 * for mass editing. The album id comes from the "album_id" argument. After the views are bound,
 * one playlist request is sent, and its reply is turned into musicModels. The adapter, the
 * song-count text and every click handler share that list. Playback goes through the MusicUtils
 * singleton, and after each play the hosting activity, which must implement IReplace, is asked to
 * update its bottom bar.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.MassEditActivity_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.AlbumPlayList;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.AlbumSingleListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_album_info_single)
public class AlbumInfoSingleFragment extends Fragment{

    @ViewById(R.id.fragment_album_info_single_list)
    ListView fragment_album_info_single_list;
    @ViewById(R.id.listview_empty_view_root)
    LinearLayout listview_empty_view_root;
    @ViewById(R.id.listview_above_bar_action_amount)
    TextView listview_above_bar_action_amount;
    @ViewById(R.id.listview_above_bar_action_iv)
    ImageView listview_above_bar_action_iv;
    @ViewById(R.id.listview_above_bar_action_tv)
    TextView listview_above_bar_action_tv;

    /**
     * Set in initSingleList, so the click handlers rely on the views having been bound first.
     */
    MusicUtils musicUtils;
    /**
     * Action put on the mass-edit intent so the opened activity can tell which screen started it.
     */
    public static String ACTION = "com.talsaro.android.KidApp.fragments.AlbumInfoSingleFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_info_single, container, false);
        // Returning true consumes each touch that reaches the root, so taps on empty space here do
        // not fall through to views laid out behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ViewUtil.scaleContentView((ViewGroup) rootView);
        return rootView;
    }

    //歌曲显示列表
    AlbumPlayList albumPlayList = null;
    List<AlbumPlayList.ResultEntity> resultEntities = null;
    /**
     * Filled in place rather than reassigned, and empty until a reply arrives, so clicks made
     * before then find no songs.
     */
    List<MusicModel> musicModels = new ArrayList<>();

    @AfterViews
    public void initSingleList(){
        // The empty view stands in while the list has no adapter rows; a failed request leaves it
        // that way, since onFailure does nothing.
        fragment_album_info_single_list.setEmptyView(listview_empty_view_root);
        Utils.addFootPlayBarEmptyView(getActivity(), fragment_album_info_single_list);

        musicUtils = MusicUtils.getInstance();
        initListViewAboveBar();

        RequestManager requestManager = new RequestManager();
        // A missing "album_id" argument falls back to 0, which is still sent as the album id.
        requestManager.sAlbumsIdPlaylist(getArguments().getInt("album_id", 0), new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the fragment has left its activity; without this
                // check, getActivity() below would be null.
                if(getActivity() != null){
                    albumPlayList = JSON.parseObject(response, AlbumPlayList.class);
                    //歌曲信息
                    resultEntities = albumPlayList.getResult();
                    //将返回结果填入MusicModel
                    if(resultEntities != null){
                        // A view set up again asks again, so the songs of the earlier reply go.
                        musicModels.clear();
                        for(AlbumPlayList.ResultEntity e : resultEntities){
                            MusicModel musicModel = new MusicModel();
                            musicModel.setName(e.getTitle());
                            // Only the first picture is used; a song with an empty picture list
                            // keeps no image url.
                            if(e.getPicture().size() != 0)
                                musicModel.setImageurl("https://media.example/" + e.getPicture().get(0));
                            musicModel.setUrl(e.getFilepath());
                            musicModel.setMD5(e.getHash());
                            // The numeric song id is stored as a string, for example 42 becomes
                            // "42".
                            musicModel.setId(e.getSongId() + "");
                            musicModels.add(musicModel);
                        }
                        // The reply comes on a network thread, so the list is shown on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment_album_info_single_list.setFocusable(false);
                                fragment_album_info_single_list.setAdapter(new AlbumSingleListAdapter(getActivity(), musicModels,
                                        String.valueOf(getArguments().getInt("album_id", 0)), null, R.color.gray));
                                // The number shown is the list adapter's count less one; for
                                // example, an adapter count of 13 shows 12.
                                listview_above_bar_action_amount.setText(getString(R.string.fragment_album_info_single_list_size_tips1)
                                        + (fragment_album_info_single_list.getAdapter().getCount() - 1) + getString(R.string.fragment_album_info_single_list_size_tips2));
                            }
                        });
                    }
                }
            }
        });
    }

    //歌曲列表点击
    @ItemClick(R.id.fragment_album_info_single_list)
    public void fragment_album_info_single_list(int position){
        // The play source is set to album before the song starts, and the whole album list is
        // handed over afterwards; the clicked position indexes musicModels directly.
        musicUtils.setCurrentPlayNum(MusicUtils.ALBUM);
        playMusic(musicModels.get(position));
        musicUtils.setCurrentMusicList(musicModels);
    }

    private void initListViewAboveBar(){
        listview_above_bar_action_iv.setImageResource(R.drawable.album_info_single_list_playall_selector);
        listview_above_bar_action_amount.setVisibility(View.VISIBLE);
        listview_above_bar_action_tv.setText(getString(R.string.fragment_album_info_single_list_playall));
    }

    //播放全部
    @Click(R.id.listview_above_bar_action_ll)
    public void listview_above_bar_action_ll(){
        // Starts at index 0, the first song of the album, then refreshes the host's bottom bar.
        musicUtils.playAll(musicModels,0);
        ((IReplace)getActivity()).updateBottom();
    }

    //多选
    @Click(R.id.listview_above_bar_multichoice_ll)
    public void listview_above_bar_multichoice_ll(){
        // The songs are handed over through Utils rather than in the intent, so they must be set
        // before the activity starts.
        Utils.setMassEditMusicModels(musicModels);
        Intent intent = new Intent(getActivity() , MassEditActivity_.class);
        intent.setAction(ACTION);
        startActivity(intent);
        // Called right after startActivity so these animations replace the default transition for
        // this launch.
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    //播放歌曲
    private void playMusic(MusicModel m){
        // Every single-song play goes through here, so the host's bottom bar is refreshed after
        // MusicUtils starts the song.
        musicUtils.playMusic(m);
        ((IReplace)getActivity()).updateBottom();
    }

}
