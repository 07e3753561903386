/*
 * Shows one album. Once the views are bound, it reads album_id from the arguments and requests the
 * album details, then applies them 300 ms later on the UI thread and requests the playlist. The
 * playlist reply becomes MusicModel entries in musicModels. That list feeds the list adapter, item
 * clicks, play-all and the mass-edit screen. The like toggle updates FavoriteManager and the
 * AlbumLog record, then shows a toast. albumInfo and musicModels stay empty until those requests
 * succeed, and onDestroy cancels the playlist call and stops the image request queue.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.Call;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.MassEditActivity_;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.AlbumInfo;
import com.talsaro.android.KidApp.models.AlbumPlayList;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.entity.AlbumLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.Blur;
import com.talsaro.android.KidApp.utils.ImageUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.AlbumSingleListAdapter;
import com.talsaro.android.KidApp.views.dialog.AlbumInfoDetailsDialog;
import com.talsaro.android.KidApp.views.dialog.AlbumInfoDetailsDialog_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_album_info)
public class AlbumInfoFragment extends Fragment{
    /**
     * Set as the action of the intent that opens MassEditActivity_ from the multi-choice bar.
     */
    public static String ACTION = "com.talsaro.android.KidApp.fragments.AlbumInfoSingleFragment";
    @ViewById(R.id.fragment_album_info_cover)
    NetworkImageView fragment_album_info_cover;
    @ViewById(R.id.fragment_album_info_title)
    TextView fragment_album_info_title;
    @ViewById(R.id.fragment_album_info_singer)
    TextView fragment_album_info_singer;
    @ViewById(R.id.fragment_album_info_liketoggle)
    ToggleButton fragment_album_info_liketoggle;
    @ViewById(R.id.fragment_album_info_des)
    TextView fragment_album_info_des;
    @ViewById(R.id.fragment_album_info_des_bt)
    TextView fragment_album_info_des_bt;
    @ViewById(R.id.fragment_album_info_single_list)
    ListView fragment_album_info_single_list;
    @ViewById(R.id.fragment_album_info_indicator1_tv)
    TextView fragment_album_info_viewpager_indicator1_tv;
    @ViewById(R.id.fragment_album_info_indicator2_tv)
    TextView fragment_album_info_viewpager_indicator2_tv;
    @ViewById(R.id.fragment_album_info_indicator1_view)
    View fragment_album_info_indicator1_view;
    @ViewById(R.id.fragment_album_info_indicator2_view)
    View fragment_album_info_indicator2_view;
    @ViewById(R.id.fragment_album_info_header)
    LinearLayout fragment_album_info_header;
    @ViewById(R.id.album_info_layout_root)
    LinearLayout album_info_layout_root;
    @ViewById(R.id.listview_above_bar_action_tv)
    TextView listview_above_bar_action_tv;
    @ViewById(R.id.listview_above_bar_action_iv)
    ImageView listview_above_bar_action_iv;
    @ViewById(R.id.listview_above_bar_action_amount)
    TextView listview_above_bar_action_amount;
    @ViewById(R.id.listview_empty_view_root)
    LinearLayout listview_empty_view_root;

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;
    private List<Fragment> fragmentList;
    private String[] CONTENT;
    private AlbumInfo albumInfo;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    AlbumPlayList albumPlayList = null;
    List<AlbumPlayList.ResultEntity> resultEntities = null;
    /**
     * Shared by the adapter, item clicks, play-all and mass edit; the playlist callback only ever
     * appends to it.
     */
    List<MusicModel> musicModels = new ArrayList<>();

    MusicUtils musicUtils;
    /**
     * Assigned only once the album details have arrived and the playlist request has started, so
     * it can still be null when onDestroy checks it.
     */
    Call call = null;
    /**
     * Only read, in the item-click handler.
     */
    private boolean isClick = false;

    /**
     * Runs after AndroidAnnotations binds the views. The empty view stays visible and the content
     * invisible until the playlist reply swaps them.
     */
    @AfterViews
    public void initAlbumFragment() {
        listview_empty_view_root.setVisibility(View.VISIBLE);
        album_info_layout_root.setVisibility(View.INVISIBLE);
        fragment_back_header_title.setText(getString(R.string.fragment_album_name));
        fragment_album_info_cover.setDefaultImageResId(
                R.mipmap.play_icon);
        setLikeOnCheckedChangeListener();
        CONTENT = new String[]{getString(R.string.fragment_album_info_single),
                getString(R.string.fragment_album_info_details)};
        // One Volley queue per fragment, used for the cover image and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(requestQueue,
                new BitmapCache());

        Utils.addFootPlayBarEmptyView(getActivity(),fragment_album_info_single_list);
        musicUtils = MusicUtils.getInstance();
        initListViewAboveBar();
        // Runs after imageLoader is created above, because its delayed runnable hands imageLoader
        // to the cover view.
        initViewPager();
    }

    /**
     * 初始化Listview声音的数量和按钮效果
     */

    private void initListViewAboveBar() {
        listview_above_bar_action_iv.setImageResource(R.drawable.album_info_single_list_playall_selector);
        listview_above_bar_action_amount.setVisibility(View.VISIBLE);
        listview_above_bar_action_tv.setText(getString(R.string.fragment_album_info_single_list_playall));
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载fragment布局文件
        View view = inflater.inflate(R.layout.fragment_album_info, container, false);
        // The back key pops this fragment when it is released; the press itself and all other keys
        // are left unhandled.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                } else {
                    return false; // 将该事件分发给主窗口
                }
            }
        });
        // Consumes every touch on the fragment's root, so taps on its empty areas do not reach
        // views underneath it.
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
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("album des");
        if(call != null){
            call.cancel();
        }
        // Ends the worker threads of the cover's request queue made when the views were set up.
        if(requestQueue != null){
            requestQueue.stop();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Turns off the cover's drawing cache, should it still be on.
        fragment_album_info_cover.setDrawingCacheEnabled(false);
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setLikeOnCheckedChangeListener() {
        // A ToggleButton flips its checked state before it calls the click listener, so isChecked
        // here is the state the user just chose.
        fragment_album_info_liketoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment_album_info_liketoggle.isChecked()) {
                    //加入喜欢
                    if (albumInfo != null) {
                        FavoriteManager.getInstance().addFavorite(1, String.valueOf(albumInfo.getResult().getAlbumId()));
                        // The stored track count is the size of the playlist inside the album
                        // details, not the size of musicModels.
                        AlbumLog.saveAlbumLog(String.valueOf(albumInfo.getResult().getAlbumId()),
                                albumInfo.getResult().getTitle(),
                                albumInfo.getResult().getCover(), albumInfo.getResult().getDescription(),
                                albumInfo.getResult().getPlaylist().size());
                        ToastComponent_.getInstance_(getActivity())
                                .show(getString(R.string.toast_has_added_my_favorite_album));
                    }
                } else {
                    //取消喜欢
                    if (albumInfo != null) {
                        FavoriteManager.getInstance().addFavorite(1, String.valueOf(albumInfo.getResult().getAlbumId()));
                        // Removes the saved album record by its id and shows the removal toast.
                        AlbumLog.deleteById(String.valueOf(albumInfo.getResult().getAlbumId()));
                        ToastComponent_.getInstance_(getActivity())
                                .show(getString(R.string.toast_has_remove_from_my_favorite_album));
                    }
                }

            }
        });
    }


    private void initViewPager() {

        final RequestManager requestManager = new RequestManager();
        // Created on the UI thread during view setup, so runnables posted to it run there,
        // whatever thread delivers the network callback.
        final Handler handler = new Handler();
        Bundle b = getArguments();
        // Without arguments no request is made and the empty view stays shown; a missing album_id
        // falls back to 0.
        if (b != null) {
            requestManager.sAlbumsId(getArguments().getInt("album_id", 0),
                    new SendUrl.HttpCallBack() {
                        // Failures are ignored, which leaves the empty view in place.
                        @Override
                        public void onFailure(String msg) {

                        }

                        @Override
                        public void onSuccess(final String returnMsg) {
                            // Skips the update if the fragment is no longer attached when the
                            // reply arrives.
                            if (getActivity() == null) return;
                            // The reply is parsed and applied 300 ms later on the UI thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    albumInfo = JSON.parseObject(returnMsg, AlbumInfo.class);
                                    fragment_album_info_title.setText(albumInfo.getResult().getTitle());
                                    fragment_back_header_title.setText(albumInfo.getResult().getTitle());

                                    // Only the first artist is shown, and only when the artist
                                    // list is non-empty.
                                    if (albumInfo.getResult().getArtist() != null && albumInfo.getResult().getArtist().size() > 0)
                                        fragment_album_info_singer.setText(albumInfo.getResult().getArtist().get(0));
                                    // With no description, the details button is hidden but keeps
                                    // its place in the layout, because INVISIBLE is used rather
                                    // than GONE.
                                    if (albumInfo.getResult().getDescription()!=null)
                                    fragment_album_info_des.setText("简介: "+albumInfo.getResult().getDescription());
                                    else
                                        fragment_album_info_des_bt.setVisibility(View.INVISIBLE);
                                    //初始化喜欢
                                    if (FavoriteManager.getInstance().isFavorite(1, String.valueOf(albumInfo.getResult().getAlbumId()))) {
                                        // Setting the state in code does not call the click
                                        // listener above, so loading the page stores nothing.
                                        fragment_album_info_liketoggle.setChecked(true);
                                    } else {
                                        fragment_album_info_liketoggle.setChecked(false);
                                    }

                                    /**
                                     * album的music请求数据
                                     */
                                    final RequestManager requestManager = new RequestManager();
                                    // The playlist request starts only after albumInfo is parsed,
                                    // so its callback can rely on albumInfo for the album id and
                                    // the cover fallback. The returned Call is kept so onDestroy
                                    // can cancel it.
                                    call = requestManager.sAlbumsIdPlaylist(getArguments().getInt("album_id", 0),
                                            new SendUrl.HttpCallBack() {
                                                @Override
                                                public void onFailure(String msg) {

                                                }

                                                @Override
                                                public void onSuccess(final String returnMsg) {
                                                    // Any exception while parsing or converting is
                                                    // swallowed, for example a null picture list at the
                                                    // size check below, and the list then stays hidden
                                                    // behind the empty view.
                                                    try{
                                                        if(getActivity()==null) return;
                                                        LogUtil.e("singger album" + returnMsg);
                                                        if (getActivity() == null) return;
                                                        albumPlayList = JSON.parseObject(returnMsg, AlbumPlayList.class);
                                                        resultEntities = albumPlayList.getResult();
                                                        LogUtil.e(returnMsg);
                                                        // A reply without a result list leaves the views
                                                        // unchanged.
                                                        if (resultEntities != null) {
                                                            // Each entry becomes one MusicModel, appended in
                                                            // reply order.
                                                            for (AlbumPlayList.ResultEntity resultEntity : resultEntities) {
                                                                MusicModel musicModel = new MusicModel();
                                                                musicModel.setName(resultEntity.getTitle());
                                                                if (resultEntity.getPicture().size() != 0)
                                                                    musicModel.setImageurl("https://media.example/" + resultEntity.getPicture().get(0));
                                                                if (Utils.judgeList(resultEntity.getArtist())) {
                                                                    musicModel.setSinger(resultEntity.getArtist().get(0));
                                                                }
                                                                musicModel.setUrl(resultEntity.getFilepath());
                                                                musicModel.setMD5(resultEntity.getHash());
                                                                // The numeric song id is stored as a string.
                                                                musicModel.setId(resultEntity.getSongId() + "");
                                                                musicModel.setFilesize(resultEntity.getFilesize());
                                                                // This decides the final image URL, because both
                                                                // branches set it: the first picture as-is when
                                                                // judgeList accepts the list, otherwise the album
                                                                // cover.
                                                                if (Utils.judgeList(resultEntity.getPicture())) {
                                                                    musicModel.setImageurl(resultEntity.getPicture().get(0));
                                                                } else {
                                                                    musicModel.setImageurl(albumInfo.getResult().getCover());
                                                                }
                                                                musicModels.add(musicModel);

                                                            }
                                                            // View changes go through runOnUiThread, whichever
                                                            // thread delivers this callback.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    fragment_album_info_single_list.setFocusable(false);
                                                                    // Swaps the empty view for the album content.
                                                                    listview_empty_view_root.setVisibility(View.GONE);
                                                                    album_info_layout_root.setVisibility(View.VISIBLE);
                                                                    fragment_album_info_single_list.setAdapter(new AlbumSingleListAdapter(getActivity(), musicModels,
                                                                            String.valueOf(albumInfo.getResult().getAlbumId()),
                                                                            albumInfo.getResult().getCover(), R.color.gray));
                                                                    try {
                                                                        // Shows one less than the adapter's count between
                                                                        // the two tip strings; for example, a count of 13
                                                                        // displays 12. Any exception leaves the label as it
                                                                        // was.
                                                                        listview_above_bar_action_amount.setText(
                                                                                getString(R.string.fragment_album_info_single_list_size_tips1)
                                                                                        + (fragment_album_info_single_list.getAdapter().getCount() - 1) +
                                                                                        getString(R.string.fragment_album_info_single_list_size_tips2));
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            });

                                                        }
                                                    }catch (Exception e){

                                                    }
                                                }
                                            });
                                    // The cover load starts right after the playlist request is
                                    // sent, not after its reply, and the default icon shows until
                                    // the image arrives.
                                    fragment_album_info_cover.setDefaultImageResId(
                                            R.mipmap.play_icon);
                                    fragment_album_info_cover.setImageUrl(albumInfo.getResult().getCover(), imageLoader);
                                }

                            }, 300);
                        }

                    });
        }


    }

    @Click(R.id.fragment_album_info_des_bt)
    public void fragment_album_info_des_bt() {
        showAlbumInfoDialog();
    }

    private void showAlbumInfoDialog() {
        AlbumInfoDetailsDialog albumInfoDetailsDialog = new AlbumInfoDetailsDialog_();
        Bundle b = new Bundle();
        // Needs albumInfo, which is set only after the album details arrive.
        b.putString("ARGUMENTS_ALBUM_DESCRIPTIONS", albumInfo.getResult().getDescription());
        b.putString("ARGUMENTS_ALBUM_TITLE", albumInfo.getResult().getTitle());
        albumInfoDetailsDialog.setArguments(b);
        albumInfoDetailsDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @ItemClick(R.id.fragment_album_info_single_list)
    public void fragment_album_info_single_list(int positon) {
        musicUtils.setCurrentPlayNum(MusicUtils.ALBUM);
        musicUtils.setCurrentMusicList(musicModels);
        if (!isClick) {
            // While isClick is false, each click copies the cover's cached bitmap here, on the UI
            // thread, and starts a thread that blurs the copy and saves it as "cover". The drawing
            // cache is turned on for this and off again afterward; without one nothing is saved.
            fragment_album_info_cover.setDrawingCacheEnabled(true);
            Bitmap cache = fragment_album_info_cover.getDrawingCache();
            // The bitmap is copied before the cache is switched off, because disabling the cache
            // discards the cached bitmap; the worker thread blurs only this copy.
            final Bitmap b = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
            fragment_album_info_cover.setDrawingCacheEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 模糊封面并保存为图片文件
                    if (b == null) return;
                    Blur.blur(b, 1.0F, 50.0F, "-1");
                    try {
                        ImageUtils.saveBitmapFile("cover", b);
                    } catch (IOException e) {
                        // A failed save is only printed; playback below goes ahead either way.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        playMusic(musicModels.get(positon));
    }

    /**
     * Queues the whole album from its first track, reports it to the server with a reply that is
     * only logged, and refreshes the bottom bar. It needs albumInfo to be loaded and the host
     * activity to implement IReplace.
     */
    @Click(R.id.listview_above_bar_action_ll)
    public void listview_above_bar_action_ll() {
        musicUtils.playAll(musicModels, 0);
        RequestManager requestManager = new RequestManager();
        requestManager.sAlbumCount(albumInfo.getResult().getAlbumId(), new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onSuccess(String returnMsg) {
                LogUtil.e(returnMsg + "count");
            }
        });
        ((IReplace) getActivity()).updateBottom();
    }

    @Click(R.id.listview_above_bar_multichoice_ll)
    public void  listview_above_bar_multichoice_ll() {
        // musicModels is handed over through Utils before the activity starts, so
        // MassEditActivity_ can read it.
        Utils.setMassEditMusicModels(musicModels);
        Intent intent = new Intent(getActivity(), MassEditActivity_.class);
        intent.setAction(ACTION);
        startActivity(intent);
        // The transition is overridden right after startActivity, as Android requires for it to
        // apply to that launch.
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    /**
     * Plays one track through the shared MusicUtils instance, then casts the host activity to
     * IReplace to refresh its bottom bar, so the host must implement that interface.
     */
    private void playMusic(MusicModel musicModel) {
        musicUtils.playMusic(musicModel);
        ((IReplace) getActivity()).updateBottom();

    }
}
