/*
 * Lists favourite albums from FavoriteManager with a header that shows their count. Tapping a row
 * opens AlbumInfoFragment for that album's id through the host's IReplace. The multi-select link
 * opens MassEditActivity tagged with this class's ACTION. onResume refreshes the adapter and
 * rewrites the count from the adapter's item count.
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
import com.talsaro.android.KidApp.models.AlbumList;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.AlbumListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mine_myfavorite_album)
public class MyFavoriteAlbumFragment extends Fragment  {//我的喜爱_专辑

    @ViewById(R.id.listview_above_bar_action_iv)
    ImageView listview_above_bar_action_iv;//listview上方的操作栏

    @ViewById(R.id.listview_above_bar_action_tv)
    TextView listview_above_bar_action_tv;

    @ViewById(R.id.listview_above_bar_action_amount)
    TextView listview_above_bar_action_amount;//数量

    @ViewById(R.id.fragment_mine_myfavorite_album_listview)
    ListView fragment_mine_myfavorite_album_listview;

    private IReplace iReplace;

    /**
     * The empty list is replaced by FavoriteManager's list in initAlbumListView.
     */
    List<AlbumList.ResultEntity> albumLogs =  new  ArrayList<AlbumList.ResultEntity>();
    /**
     * One Bundle is reused for every row tap and cleared each time.
     */
    private  Bundle  bundle =  new  Bundle();
    private AlbumListAdapter albumListAdapter;
    public static String ACTION = "com.talsaro.android.KidApp.fragments.MyFavoriteAlbumFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_myfavorite_album, container, false);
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
        albumListAdapter.notifyDataSetChanged();
        // For example, 3 albums give "3个" followed by the album label string.
        listview_above_bar_action_tv.setText(albumListAdapter.getCount() + "个" + getString(R.string.fragment_mine_myfavorite_vp_indicator_album));
    }

    @AfterViews
    public void initMyFavoriteAlbum(){
        // The cast fails at once if the host does not implement IReplace.
        iReplace = (IReplace) getActivity();
        initAlbumListView();
        initListViewAboveBar();
    }

    @ItemClick(R.id.fragment_mine_myfavorite_album_listview)
    public void fragment_mine_myfavorite_album_listview(int position){
        Fragment fragment = new AlbumInfoFragment_();
        // Clearing first keeps a previous album_id from lingering in the reused bundle.
        bundle.clear();
        // If the lookup throws, for instance for a position past the list, the fragment is still
        // shown, just without arguments.
        try {
            bundle.putInt("album_id", albumLogs.get(position).getAlbumId());
            fragment.setArguments(bundle);
        }catch (Exception e){

        }
        iReplace.replace(fragment);
    }
    @Click(R.id.listview_above_bar_multichoice_ll)
    public void listview_above_bar_multichoice_ll() {
        Intent intent = new Intent(getActivity(), MassEditActivity_.class);
        intent.setAction(ACTION);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    private void initAlbumListView() {
        albumLogs = FavoriteManager.getInstance().getFavoriteAlbumList();
        // The adapter gets the same list object held in albumLogs.
        albumListAdapter = new AlbumListAdapter(getActivity(),albumLogs);
        Utils.addFootPlayBarEmptyView(getActivity(), fragment_mine_myfavorite_album_listview);
        fragment_mine_myfavorite_album_listview.setAdapter(albumListAdapter);
    }
    private void initListViewAboveBar() {
        listview_above_bar_action_iv.setImageResource(R.mipmap.album_title_flag);
        listview_above_bar_action_amount.setVisibility(View.GONE);
        // Same count format as onResume, but based on albumLogs.size() at setup time.
        listview_above_bar_action_tv.setText(albumLogs.size() +"个"+ getString(R.string.fragment_mine_myfavorite_vp_indicator_album));
    }
}
