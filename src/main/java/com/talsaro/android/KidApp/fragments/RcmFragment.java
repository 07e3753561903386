/*
 * Builds the recommendation screen, which has a banner carousel, three promoted album tiles and
 * two song lists. Each section is first drawn from the copies cached in SugrKidApp.sugrSDKHelper.
 * It then asks RequestManager for fresh data; on success the JSON is parsed with fastjson, written
 * back to the helper on a new thread, and drawn again on the UI thread. Taps on a list song play
 * it through MusicUtils and put it at the head of the in-memory recently played list. Taps on an
 * album go to an AlbumInfoFragment_ through the host activity, which must implement IReplace. A
 * connectivity receiver reloads every section when a mobile or Wi-Fi network is connected, but
 * ignores the first broadcast.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.PartnerActivity;
import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.component.ui.RcmFragmentComponent;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.Banners;
import com.talsaro.android.KidApp.models.MainSongs;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.Partners;
import com.talsaro.android.KidApp.models.Promoted;
import com.talsaro.android.KidApp.models.entity.RecentlyPlayedLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.service.SugrKidService_;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.MainTdPartnerAdapter;
import com.talsaro.android.KidApp.views.adapters.MainTlfAdapter;
import com.talsaro.android.KidApp.views.widgets.AutoSwitchViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * 推荐界面
 */
@EFragment(R.layout.fragment_rcm)
public class RcmFragment extends Fragment {
    //轮播图图片地址
    private ArrayList<String> images = new ArrayList<>();
    //轮播图指示点所在的view
    @ViewById(R.id.fragment_rcm_loop_point_ll)
    LinearLayout fragment_rcm_loop_point_ll;

    /**
     * Pager that autoSwitchViewPager fills with banner images and advances; its dots live in
     * fragment_rcm_loop_point_ll.
     */
    @ViewById(R.id.fragment_rcm_loop_vp)
    ViewPager fragment_rcm_loop_vp;
    /**
     * Dot drawables in the order default, then focused, handed to AutoSwitchViewPager through
     * setPointImages.
     */
    private int[] points = new int[]{R.mipmap.loop_point_default, R.mipmap.loop_point_foucs};
    /**
     * Created only once, on the first banner data that has at least one entry; later refreshes
     * swap only its resource listener. Stays null while no banners have arrived, which is why
     * onDestroy checks it.
     */
    private AutoSwitchViewPager autoSwitchViewPager;
    //官方推荐播放图片
    @ViewById(R.id.fragment_rcm_rcmd_iv1)
    SimpleDraweeView fragment_rcm_rcmd_iv1;
    @ViewById(R.id.fragment_rcm_rcmd_iv2)
    SimpleDraweeView fragment_rcm_rcmd_iv2;
    @ViewById(R.id.fragment_rcm_rcmd_iv3)
    SimpleDraweeView fragment_rcm_rcmd_iv3;
    @ViewById(R.id.fragment_rcm_rcmd_tv1)
    TextView fragment_rcm_rcmd_tv1;
    @ViewById(R.id.fragment_rcm_rcmd_tv2)
    TextView fragment_rcm_rcmd_tv2;
    @ViewById(R.id.fragment_rcm_rcmd_tv3)
    TextView fragment_rcm_rcmd_tv3;
    //热门推荐list和父母推荐list
    @ViewById(R.id.fragment_rcm_tlf_lv)
            ListView fragment_rcm_tlf_lv;
    /**
     * Singleton assigned in initRcmFragment; setNewData and playMusic use it, so they rely on that
     * method having run first.
     */
    private MusicUtils musicUtils;
    private ImageLoader imageLoader;

    @ViewById(R.id.fragment_rcm_pz_lv)
    ListView fragment_rcm_pz_lv;
    @Bean
    RcmFragmentComponent rcmFragmentComponent;
    private static String Tag = "RcmFragment";

    /**
     * A single request manager serves the banner, promoted, new-song and parent-song requests.
     */
    RequestManager requestManager = new RequestManager();
    /**
     * Bound to the looper of the thread that constructs the fragment; initAllViews uses it to
     * defer loading of the two song lists.
     */
    Handler handler = new Handler();
    /**
     * Promoted entries currently shown; indexes 0, 1 and 2 back the three tiles and their click
     * handlers, so replacing this list changes where each tile leads.
     */
    List<Promoted.ResultEntity> resultEntities = new ArrayList<>();
    /**
     * Backs the first song list; item click positions index straight into it, so it must stay in
     * step with the adapter built from it in setNewData.
     */
    List<MusicModel> tlfMusicModels = new ArrayList<>();
    /**
     * Backs the parent-song list in the same way, rebuilt in setPzDate.
     */
    List<MusicModel> pzMusicModels = new ArrayList<>();
    MainSongs tlfmainSongs;
    MainSongs pzmainSongs;
    /**
     * The host activity, used for fragment replacement and for refreshing the bottom player bar.
     */
    IReplace iReplace;
    Banners banners;
    @ViewById(R.id.fragment_rcm_tdrcm_gv)
    GridView fragment_rcm_tdrcm_gv;
    Promoted promoted;
    //最近播放
    RecentlyPlayedLog recentlyPlayedLog = new RecentlyPlayedLog();
    /**
     * Read once when the fragment is constructed; playMusic then prepends to this list in memory
     * and hands it to MusicUtils.
     */
    List<MusicModel> recentlyPlayedList = recentlyPlayedLog.queryRecentlyPlayedMusicModelList();

    @AfterViews
    public void initRcmFragment() {
        musicUtils = MusicUtils.getInstance();
        imageLoader = new ImageLoader(Volley.newRequestQueue(getActivity()), new BitmapCache());
        // The cast throws ClassCastException if the host activity does not implement IReplace.
        iReplace = (IReplace) getActivity();
        initAllViews();
        LogUtil.e("main onresume1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner pager's advancing thread would otherwise run on after the screen is gone.
        if (autoSwitchViewPager != null) {
            autoSwitchViewPager.stop();
        }
    }


    /**
     * Static, so the count is shared by every instance in the process. It starts at -1 so that the
     * first connectivity broadcast brings it to 0 and is ignored. A later fragment instance sees a
     * count already above 0 and reloads on its first broadcast.
     */
    public static int flag = -1;
    /**
     * Banners and promoted tiles load at once. Both song lists are posted to run after the current
     * message has been handled.
     */
    private void initAllViews() {
        initLoopViewpager();       //初始化轮播图
        initPromoted();            //初始化推广图
        // A single try covers both calls, so an exception in initTlf also skips initPz, and
        // nothing is logged.
        handler.postDelayed((new Runnable() {
            @Override
            public void run() {
                try {
                    initTlf();
                    initPz();
                } catch (Exception e) {
                }
            }
        }), 0);
    }

    /**
     * Registered by AndroidAnnotations for CONNECTIVITY_ACTION; every matching broadcast bumps the
     * shared counter.
     */
    @Receiver(actions = ConnectivityManager.CONNECTIVITY_ACTION)
    protected void onAction1(Intent intent) {
        flag++;
        if (flag == 0) {
            //第一次进来，无监听效果
        } else {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mWiFiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A connected mobile or Wi-Fi network triggers a full reload of all sections; any
            // other state leaves the screen as it is.
            if ((mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) ||
                    (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected())) {
                initAllViews();
                LogUtil.d("nova-refreshrcm: " + flag + " " + intent.getAction());
                //network available
            } else {
                //network not available
            }
        }
    }

    /**
     * Opens the story recording screen from the record row.
     */
    @Click(R.id.fragment_rcm_record_ll)
    public void fragment_rcm_record_ll() {
        // Repeated taps within 350 ms are ignored, so only one recording screen is started.
        if (!Utils.isFastClick(350L)) {
            startActivity(new Intent(getActivity(), RecStoryFragmentActivity.class));
            // Applies the slide-in transition to the activity just started, so it must follow
            // startActivity directly.
            getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_right, R.anim.stay);
            // Pauses only while playing. Any exception from the player is ignored.
            try {
                if (Player.getInstance().playStatus == Player.Constant.PLAY_STATUS) {
                    Player.getInstance().pause();
                }
            } catch (Exception e) {
            }
        }
    }

    private void initNoNetWork() {
        banners = SugrKidApp.sugrSDKHelper.getBanners();
        setBannersData();
        resultEntities = SugrKidApp.sugrSDKHelper.getPromoted().getResult();
        setPromotedData(resultEntities);
        tlfmainSongs = SugrKidApp.sugrSDKHelper.getNewSongs();
        setNewData(tlfmainSongs.getResult());
        pzmainSongs = SugrKidApp.sugrSDKHelper.getParentSongs();
        setPzDate(pzmainSongs.getResult());
    }

    /**
     * Draws cached banners at once, then requests fresh ones; a failed request leaves the cached
     * ones on screen.
     */
    public void initLoopViewpager() {
        //轮播图接口获取数据后显示
        banners = SugrKidApp.sugrSDKHelper.getBanners();
        setBannersData();
        requestManager.sBanners(new SendUrl.HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                // The callback may arrive after the fragment has detached; without an attached
                // activity the response is dropped.
                if (getActivity() != null) {
                    // Replaces the shared banners field before the UI update is posted, so the
                    // click listener also sees the new entries.
                    banners = JSON.parseObject(str, Banners.class);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置轮播图数据
                                setBannersData();
                            }
                        });
                        // Saving to the helper is done off the callback thread; the UI update does
                        // not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SugrKidApp.sugrSDKHelper.setBanners(banners);
                            }
                        }).start();
                    }

                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }

    /**
     * A null banners object does nothing. An empty result clears the image list but skips
     * initViewPager, so the pager is not rebuilt from that empty list.
     */
    public void setBannersData() {
        if (banners != null) {
            images.clear();
            if (banners.getResult().size() > 0) {       // 添加轮播图
                for (Banners.ResultEntity result : banners.getResult()) {
                    // Only the first picture of each banner is used, one page per banner in result
                    // order.
                    images.add(result.getPicture().get(0));
                }
                //初始化轮播图
                if (autoSwitchViewPager == null) {
                    // Built with the application context and the live images list, which is handed
                    // out by reference, so later clears and adds in this method change what the
                    // pager reads.
                    autoSwitchViewPager = new AutoSwitchViewPager(SugrKidApp.getInstance(), fragment_rcm_loop_vp,
                            fragment_rcm_loop_point_ll, new AutoSwitchViewPager.onResListener() {
                        @Override
                        public ArrayList<String> setImages() {
                            LogUtil.d("nova-images:----" + images.size());
                            return images;
                        }

                        @Override
                        public int[] setPointImages() {
                            return points;
                        }
                    });
                    // Gives each page position its own listener that reads banners at click time,
                    // not at build time.
                    autoSwitchViewPager.setOnItemClickListern(new AutoSwitchViewPager.OnItemClickListern() {
                        @Override
                        public View.OnClickListener itemClick(final int postion) {
                            return new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Taps within 1000 ms of the last one are ignored.
                                    if (!Utils.isFastClick(1000L)) {
                                        // A banner with an album id opens its album screen, with
                                        // the id converted by Integer.valueOf into the "album_id"
                                        // argument. A banner without one opens PartnerActivity
                                        // with its content URL and title.
                                        if (banners.getResult().get(postion).getContent().getAlbumId() != null) {
                                            Fragment fragment = new AlbumInfoFragment_();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("album_id", Integer.valueOf(banners.getResult().get(postion).getContent().getAlbumId()));
                                            fragment.setArguments(bundle);
                                            iReplace.replace(fragment);
                                        } else {        //否则进入网页
                                            Intent intent = new Intent(getActivity(), PartnerActivity.class);
                                            intent.putExtra("url", banners.getResult().get(postion).getContent().getUrl());
                                            intent.putExtra("title", banners.getResult().get(postion).getTitle());
                                            startActivity(intent);

                                        }
                                    }
                                }
                            };
                        }
                    });
                } else {
                    // The pager already exists, so only its resource listener is replaced; the
                    // refill happens in initViewPager below.
                    autoSwitchViewPager.setResListener(new AutoSwitchViewPager.onResListener() {
                        @Override
                        public ArrayList<String> setImages() {
                            LogUtil.d("nova-images:----" + images.size());
                            return images;
                        }

                        @Override
                        public int[] setPointImages() {
                            return points;
                        }
                    });
                }
                // Rebuilds the pages from images each time banners are set, whether the pager is
                // new or reused.
                autoSwitchViewPager.initViewPager();
            }
        }
    }

    //推荐内容接口
    private void initPromoted() {
        // Draws cached promoted entries first, then replaces them when the request succeeds.
        resultEntities = SugrKidApp.sugrSDKHelper.getPromoted().getResult();
        setPromotedData(resultEntities);
        requestManager.sPromoted(new SendUrl.HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                if (getActivity() != null) {
                    promoted = JSON.parseObject(str, Promoted.class);
                    // Saves the parsed response to the helper on a separate thread while the UI
                    // update is posted.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SugrKidApp.sugrSDKHelper.setPromoted(promoted);
                        }
                    }).start();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // resultEntities is reassigned on the UI thread, so the tile click
                                // handlers use the new entries from then on.
                                resultEntities = promoted.getResult();
                                setPromotedData(resultEntities);
                            }
                        });
                        LogUtil.e("main onresume4");
                    }
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }

    /**
     * Fills at most three tiles, in list order. For example, five entries fill tiles 0 to 2 and
     * stop at i == 3, while two entries leave the third tile with whatever it showed before. Any
     * exception stops the loop at that tile and is ignored.
     */
    private void setPromotedData(List<Promoted.ResultEntity> resultEntities) {
        SimpleDraweeView[] imageViews = {fragment_rcm_rcmd_iv1, fragment_rcm_rcmd_iv2, fragment_rcm_rcmd_iv3};
        TextView[] textViews = {fragment_rcm_rcmd_tv1, fragment_rcm_rcmd_tv2, fragment_rcm_rcmd_tv3};
        try {
            if (resultEntities != null) {
                for (int i = 0; i < resultEntities.size(); i++) {

                    if (i == 3) {
                        break;
                    }
                    Uri uri = Uri.parse((resultEntities.get(i).getCover()));
                        imageViews[i].setImageURI(uri);//设置官方推荐图片
                    textViews[i].setText(resultEntities.get(i).getTitle());
                }
            }
        } catch (Exception e) {
        }
    }


    //根据对应的AlbumId进入专辑详情fragment
    @Click(R.id.fragment_rcm_rcmd_iv1)
    public void fragment_rcm_rcmd_iv1(View v) {
        //如果是快速点击则不会跳转
        if (!Utils.isFastClick(1000L)) {
            // The fragment is created before its arguments; if index 0 cannot be read, the
            // exception is ignored and the fragment is shown with no "album_id".
            Fragment fragment = new AlbumInfoFragment_();
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("album_id", resultEntities.get(0).getAlbumId());
                fragment.setArguments(bundle);
            } catch (Exception e) {
            }
            iReplace.replace(fragment);
        }
    }

    @Click(R.id.fragment_rcm_rcmd_iv2)
    public void fragment_rcm_rcmd_iv2(View v) {
        //如果是快速点击则不会跳转
        if (!Utils.isFastClick(1000L)) {
            // Same as the first tile, reading promoted entry 1.
            Fragment fragment = new AlbumInfoFragment_();
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("album_id", resultEntities.get(1).getAlbumId());
                fragment.setArguments(bundle);
            } catch (Exception e) {
            }

            iReplace.replace(fragment);
        }
    }

    @Click(R.id.fragment_rcm_rcmd_iv3)
    public void fragment_rcm_rcmd_iv3(View v) {
        //如果是快速点击则不会跳转
        if (!Utils.isFastClick(1000L)) {
            // Same as the first tile, reading promoted entry 2.
            Fragment fragment = new AlbumInfoFragment_();
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("album_id", resultEntities.get(2).getAlbumId());
                fragment.setArguments(bundle);
            } catch (Exception e) {
            }
            iReplace.replace(fragment);
        }
    }

    //热门推荐list
    public void initTlf() {
        // Draws the cached new-song list first, then the server copy when the request succeeds.
        tlfmainSongs = SugrKidApp.sugrSDKHelper.getNewSongs();
        setNewData(tlfmainSongs.getResult());
        requestManager.sMainNew(new SendUrl.HttpCallBack() {
            @Override
            public void onSuccess(String str) {

                // Logs the full raw response body.
                LogUtil.e(str);
                if (getActivity() != null) {
                    // Parsed on the callback thread and stored in tlfmainSongs, which the UI
                    // runnable below reads.
                    tlfmainSongs = JSON.parseObject(str, MainSongs.class);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SugrKidApp.sugrSDKHelper.setNewSongs(tlfmainSongs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNewData(tlfmainSongs.getResult());
                            }
                        });
                    }
                    LogUtil.e("main onresume5");
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }

    /**
     * Rebuilds tlfMusicModels from server entries and binds a new adapter. A null list leaves the
     * models empty, so the list view ends up empty as well.
     */
    private void setNewData(List<MainSongs.ResultEntity> results) {
        tlfMusicModels.clear();
        if (results != null) {
            for (MainSongs.ResultEntity result : results) {
                MusicModel musicModel = new MusicModel();
                musicModel.setName(result.getTitle());

                musicModel.setUrl(result.getFilepath());
                musicModel.setMD5(result.getHash());
                // The numeric song id is stored as a string.
                musicModel.setId(result.getSongId() + "");
                musicModel.setLike(result.getLiked());
                musicModel.setFilesize(result.getFilesize());
                // A picture is set only when Utils.judgeList accepts the list, and then only the
                // first one.
                if (Utils.judgeList(result.getPicture())) {
                    musicModel.setImageurl(result.getPicture().get(0));
                }
                // An entry with no usable artist list keeps no singer; the exception is ignored
                // and the song is still added.
                try {
                    musicModel.setSinger(result.getArtist().get(0));
                } catch (Exception e) {
                }
                tlfMusicModels.add(musicModel);
            }
            LogUtil.e("cache =====" + tlfMusicModels.toString());

            /**
             * 当musicUtils中没有当前歌曲的时候，
             * 以新歌单的第一首作为当前歌曲
             */
            try {
                // With no current song, the first song of the new list becomes current. If the
                // blur.png image is missing from the phone cache path, SugrKidService_ is first
                // started with that song's image URL. An empty list throws at get(0); the
                // exception is caught, and the bottom bar update is skipped as well.
                if (musicUtils.getCurrenMusicModel() == null) {
                    //模糊背景图不存在时，交给service根据图片地址处理
                    File file = new File(ConstantUtils.PHONE_CACHE_PATH + "/blur.png");
                    if (!file.exists()) {
                        Intent mIntent = new Intent(SugrKidApp.applicationContext, SugrKidService_.class);
                        mIntent.setFlags(1);
                        mIntent.putExtra("imageurl", tlfMusicModels.get(0).getImageurl());
                        SugrKidApp.applicationContext.startService(mIntent);
                    }

                    musicUtils.setCurrenMusicModel(tlfMusicModels.get(0));
                }
                ((IReplace) getActivity()).updateBottom();
            } catch (Exception e) {
            }
        }
        // Skipped when detached, since getActivity would be null for the adapter.
        if (getActivity() != null) {
            fragment_rcm_tlf_lv.setFocusable(false);
            fragment_rcm_tlf_lv.setAdapter(new MainTlfAdapter(getActivity(), tlfMusicModels));
        }
    }


    /**
     * The tapped position indexes tlfMusicModels, the list behind the current adapter.
     */
    @ItemClick(R.id.fragment_rcm_tlf_lv)
    public void fragment_rcm_tlf_lv(int position) {
        playMusic(tlfMusicModels.get(position));
    }

    //父母推荐list
    public void initPz() {
        // Same cache-then-network flow as initTlf, for the parent-song list.
        pzmainSongs = SugrKidApp.sugrSDKHelper.getParentSongs();
        setPzDate(pzmainSongs.getResult());
        requestManager.sMainParent(new SendUrl.HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                if (getActivity() != null) {
                    pzmainSongs = JSON.parseObject(str, MainSongs.class);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SugrKidApp.sugrSDKHelper.setParentSongs(pzmainSongs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPzDate(pzmainSongs.getResult());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }

    /**
     * Builds pzMusicModels as setNewData does, but sets no file size and never changes the current
     * song.
     */
    private void setPzDate(List<MainSongs.ResultEntity> results) {
        pzMusicModels.clear();

        if (results != null) {
            for (MainSongs.ResultEntity result : results) {

                MusicModel musicModel = new MusicModel();
                musicModel.setName(result.getTitle());

                if (Utils.judgeList(result.getPicture())) {
                    musicModel.setImageurl(result.getPicture().get(0));
                }
                musicModel.setUrl(result.getFilepath());
                musicModel.setMD5(result.getHash());
                musicModel.setId(result.getSongId() + "");
                musicModel.setLike(result.getLiked());
                try {
                    musicModel.setSinger(result.getArtist().get(0));
                } catch (Exception e) {
                }

                pzMusicModels.add(musicModel);
            }

        }
        if (getActivity() != null) {
            fragment_rcm_pz_lv.setFocusable(false);
            fragment_rcm_pz_lv.setAdapter(new MainTlfAdapter(getActivity(), pzMusicModels));
        }
    }

    /**
     * The tapped position indexes pzMusicModels.
     */
    @ItemClick(R.id.fragment_rcm_pz_lv)
    public void fragment_rcm_pz_lv(int position) {


        playMusic(pzMusicModels.get(position));
    }


    private void initTDPartners() {
        //合作方推荐
        fragment_rcm_tdrcm_gv.setFocusable(false);
        requestManager.sPartners(new SendUrl.HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                if (getActivity() != null) {
                    Partners partners = JSON.parseObject(str, Partners.class);
                    SugrKidApp.sugrSDKHelper.setPartners(partners);
                    resultEntity = partners.getResult();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment_rcm_tdrcm_gv.setAdapter(new MainTdPartnerAdapter(getActivity(), resultEntity));
                            }
                        });
                    }
                    LogUtil.e("main onresume7");
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
        // 延迟2秒后交给下载管理器处理
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileDownloadManager.getInstance().zues();
            }
        }, 2000);
    }

    List<Partners.ResultEntity> resultEntity = new ArrayList<>();

    /**
     * Starts playback first, then updates recently played. A song whose MD5 matches any listed
     * entry is not added again; otherwise it goes to index 0. For example, [A, B] plus C gives [C,
     * A, B], while playing A leaves [A, B] as it is.
     */
    private void playMusic(MusicModel musicModel) {
        musicUtils.playMusic(musicModel);

        boolean doNotSave = false;
        for (MusicModel playedModel : recentlyPlayedList) {
            if (playedModel.getMD5().equals(musicModel.getMD5())) {
                doNotSave = true;
            }
        }
        if (doNotSave == false) {
            recentlyPlayedList.add(0, musicModel);
        }

        // Makes the recently played list the current play list and sets the mode to
        // MusicUtils.RECENT, whichever list the song came from.
        musicUtils.setCurrentMusicList(recentlyPlayedList);
        musicUtils.setCurrentPlayNum(MusicUtils.RECENT);
        ((IReplace) getActivity()).updateBottom();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rcm, container, false);
        // Scales the whole inflated view tree through ViewUtil.scaleContentView before it is
        // returned.
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }
}
