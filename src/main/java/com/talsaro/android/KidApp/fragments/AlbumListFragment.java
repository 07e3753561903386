/*
 * Lists the albums of one category and opens an album's detail screen when a row is tapped. The
 * category id and name arrive as the "category_id" and "category_name" arguments. After the views
 * are bound, initListView sets the header title and, for a non-zero id, sends one request. The
 * reply replaces the shared list field, which both the adapter and the item-click handler read.
 * The pending request is kept in call so onDestroy can cancel it, and navigation goes through the
 * hosting activity as IReplace.
 */
package com.talsaro.android.KidApp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Call;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.AlbumList;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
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

@EFragment(R.layout.fragment_album_list)
public class AlbumListFragment extends Fragment {
    @ViewById(R.id.fragment_album_list_listview)
    ListView fragment_album_list_listview;
    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;
    @ViewById(R.id.listview_empty_view_root)
    LinearLayout listview_empty_view_root;

    RequestManager requestManager = null;
    private IReplace iReplace;
    /**
     * Reused for every item click; it is cleared first so no earlier album id lingers.
     */
    private Bundle bundle = new Bundle();
    /**
     * Starts empty and is replaced wholesale by the parsed reply, so a lookup made before the
     * reply fails and is caught in the click handler.
     */
    private List<AlbumList.ResultEntity> list = new ArrayList<>();
    Call call = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_list, container, false);
        // Consuming every touch on the root keeps taps from reaching views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ViewUtil.scaleContentView((ViewGroup) rootView);
        return rootView;
    }

    @AfterViews
    public void initAlbumListFragment(){
        // The host activity must implement IReplace, or this cast throws.
        iReplace = (IReplace)getActivity();
        requestManager = new RequestManager();
        initListView();
    }

    //初始化列表
    private void initListView(){
        LogUtil.d("alien-init");
        fragment_album_list_listview.setEmptyView(listview_empty_view_root);
        Utils.addFootPlayBarEmptyView(getActivity(),fragment_album_list_listview);
        // Without arguments, no request is sent and the title stays unset.
        if(getArguments() != null){
            final int category_id = getArguments().getInt("category_id", 0);
            String category_name = getArguments().getString("category_name");
            // Created while the views are being set up on the UI thread, so runnables posted to it
            // run on that thread.
            final Handler handler = new Handler();
            //设置标题头
            fragment_back_header_title.setText(category_name);
            //获取该目录下专辑列表信息
            if(category_id != 0){
                // Only reached for a non-zero id; a missing argument gives 0 and leaves the list
                // without rows.
                call = requestManager.sCategoriesId(category_id, new SendUrl.HttpCallBack() {
                    @Override
                    public void onFailure(String msg) {
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the empty view is hidden, so the screen shows
                                    // neither albums nor the empty hint.
                                    listview_empty_view_root.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        //获得专辑列表
                        if(getActivity() != null){
                            list = JSON.parseObject(response, AlbumList.class).getResult();
                            //添加数据到ListView
                            try {
                                if(getActivity() != null){
                                    // A reply with no albums hides the empty view instead of
                                    // showing it.
                                    if(list.size() == 0){
                                        listview_empty_view_root.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if(getActivity() != null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The adapter is set 300 ms after the reply reaches
                                            // the UI thread, through the handler made in
                                            // initListView.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fragment_album_list_listview.setAdapter(new AlbumListAdapter(getActivity(), list));
                                                }
                                            }, 300);
                                        }
                                    });
                                }

                            }catch (Exception e){

                            }
                        }
                    }
                });
            }
        }
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon(){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @ItemClick(R.id.fragment_album_list_listview)
    public void fragment_album_list_listview_itemclick(int position){
        // The album screen is built even if the lookup below throws; in that case it is opened
        // without any arguments.
        Fragment fragment = new AlbumInfoFragment_();
        bundle.clear();
        try {
            bundle.putInt("album_id", list.get(position).getAlbumId());
            fragment.setArguments(bundle);
        }catch (Exception e){

        }
        iReplace.replaceWithParamsClasses(fragment);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the category request if one was sent, so the destroyed fragment stops waiting on
        // it.
        if(call != null){
            call.cancel();
        }
    }

}
