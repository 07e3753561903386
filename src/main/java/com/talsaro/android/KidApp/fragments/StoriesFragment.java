/*
 * Shows a category's stories, or the user's favorites, as a horizontally paged set of cards with a
 * row of dots and a background that fades to each story's color. After views are bound,
 * initStoriesFragment reads the tag and color from the arguments and loads data from one of three
 * sources: FavoriteManager for favorites, a list the SDK helper already holds for the tag, or a
 * network request that falls back to persisted JSON. Both initData and initFavoriteData fill
 * entities, build one card fragment per non-null entry into fragmentList and attach a new
 * ViewPagerAdapter. Page changes move the dot and call changeBackgroundColor, which broadcasts the
 * new color and animates on a worker thread.
 */
package com.talsaro.android.KidApp.fragments;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.interfaces.ISwitch;
import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.ViewPagerAdapter;
import com.talsaro.android.KidApp.views.widgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * 故事列表的fragment
 */
@EFragment(R.layout.fragment_stories)
public class StoriesFragment extends Fragment {

    @ViewById(R.id.fragment_stories_root)
    LinearLayout fragment_stories_root;

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    @ViewById(R.id.fragment_stories_listview_empty_view_root)
    LinearLayout fragment_stories_listview_empty_view_root;

    @ViewById(R.id.fragment_stories_vp)
    NoScrollViewPager fragment_stories_vp;

    @ViewById(R.id.gallery_indicator_root)
    LinearLayout gallery_indicator_root;

    // 从参数中取得的故事分类tag
    private String storyTag = "";

    // 持久化stories内容所采用的文件名
    public String STORIES_FILENAME = "classify_stories";

    // 保存得到的数据结果
    private List<RecordStorys.ResultsEntity> entities = new ArrayList<>();

    /**
     * The hosting activity cast to ISwitch; it is told every intermediate color while a fade runs.
     */
    private ISwitch iSwitch;

    /**
     * Dot row for the pager; it is rebuilt whenever the adapter is replaced.
     */
    private GalleyViewIndicator indicator;

    private ArgbEvaluator mArgbEvaluator;

    /**
     * Holds the last non-empty bgcolor of a selected page; the default stands until a page with
     * its own color is selected.
     */
    private String bgColor = "#41b664";

    /**
     * Index of the page shown before the latest selection; it supplies the start color of the next
     * fade and the dot highlighted after a rebuild.
     */
    private int currentPosition = 0;
    /**
     * Action that onAction1 listens for to drop a single card by story id.
     */
    public static final String NOTIFY_STORIES = "com.talsaro.android.notify_stories";

    // 从“我的收藏”来时，保存的收藏列表的背景色
    int favoriteColor = -1;
    /**
     * Runs the deferred pager builds in initData and initFavoriteData on the thread that created
     * the fragment.
     */
    Handler handler = new Handler();
    /**
     * Replaced by a new adapter each time the card list is rebuilt or shrunk.
     */
    ViewPagerAdapter vpAdapter;
    /**
     * Card fragments, one per non-null entity; onAction1 removes from it by the same index it uses
     * for entities.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    @AfterViews
    public void initStoriesFragment(){
        // On KitKat and later the status bar is made translucent so the colored background shows
        // behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Rescales the whole layout once, before any child views are added to it.
        ViewUtil.scaleContentView(fragment_stories_root);


        if((getArguments() != null)){
            storyTag = getArguments().getString("storytag");
            // The tag also becomes the file name for persisted JSON, so each category keeps its
            // own cached response.
            STORIES_FILENAME = storyTag;
            String color = getArguments().getString("color");
            if(color != null){
                // Color.parseColor throws IllegalArgumentException if the string is not a color it
                // can parse.
                fragment_stories_root.setBackgroundColor(Color.parseColor(color));
            }
            fragment_back_header_title.setText(storyTag);
        }
        // Throws ClassCastException if the host activity does not implement ISwitch.
        iSwitch = (ISwitch)getActivity();

        indicator = new GalleyViewIndicator(getActivity(), gallery_indicator_root);

        mArgbEvaluator = new ArgbEvaluator();
        // Keeps up to three pages on each side of the current one alive, so nearby cards are not
        // rebuilt while paging.
        fragment_stories_vp.setOffscreenPageLimit(3);
        fragment_stories_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // An empty bgcolor leaves bgColor as it was.
                String bgcolor = entities.get(position).getMaterial().getBgcolor();
                if(!bgcolor.equals("")){
                    bgColor = bgcolor;
                }
                indicator.selectItem(position);
                try {
                    // Fades from the previous page's color to the new one; if either color fails
                    // to parse, the exception is caught, only the fade is skipped, and
                    // currentPosition is still updated below.
                    changeBackgroundColor(Color.parseColor(entities.get(currentPosition).getMaterial().getBgcolor()), Color.parseColor(entities.get(position).getMaterial().getBgcolor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Favorites read their list locally and never hit the network; favoriteColor stays -1 when
        // the argument is absent, meaning no saved color.
        if (storyTag.equals("我的收藏")) {
            favoriteColor = getArguments().getInt("favoriteColor", -1);
            initFavoriteData();

        }else {
            // When the helper already holds a list for this tag that Utils.judgeList accepts, it
            // is reused instead of requesting again.
            List<RecordStorys.ResultsEntity> stories = SugrKidApp.sugrSDKHelper.getClassifyFragment(storyTag);
            if(Utils.judgeList(stories)){
                LogUtil.e("get --------------------------------------------------------------------------------------------- get");

                // "has" 表示直接使用已缓存的分类数据
                initData("has");
            }else{
                initRecStoriesList();
            }
        }
    }

    // 通知菜单换色，并在后台线程中逐步把背景从startColor过渡到endColor
    private void changeBackgroundColor(final int startColor, final int endColor) throws Exception {

        // The menu is sent the final color at once, before the fade begins.
        Intent intent = new Intent("com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity.ACTION_MENU_CHANGECOLOR");
        intent.putExtra("bgColor", endColor);
        getActivity().sendBroadcast(intent);

        // Each step is posted to the UI thread, so the sleeps never block it. When startColor
        // equals endColor, all 20 steps set the same color, and iSwitch is still called each time.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // progress goes 0, 5, …, 95, so there are 20 steps about 10 ms apart, roughly
                // 200 ms in all. The last step evaluates at 0.95, so the final color is 95% of the
                // way to endColor.
                int step = 5;
                int progress = 0;
                while (progress < 100)
                {
                    // Once the fragment is detached, steps are skipped, but the thread keeps
                    // looping until progress reaches 100.
                    if (getActivity() != null) {
                        final int percent = progress;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fraction runs from 0.00 to 0.95; for example, percent 50
                                // between red and blue gives the mix halfway between them.
                                int color = (Integer) mArgbEvaluator.evaluate(percent/100f, startColor, endColor);
                                fragment_stories_root.setBackgroundColor(color);
                                iSwitch.onMessage(color);
                            }
                        });
                    }
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }finally {
                        // progress grows in finally, so an interrupt cannot stop or stall the loop;
                        // it always ends after 20 passes.
                        progress += step;
                    }
                }
            }
        });
        thread.start();
    }

    // 网络请求,来获取的StoryList, 取决于网络是否可用,是否使用网络数据
    private void initRecStoriesList() {
        // Offline, the persisted JSON is used directly; a missing or empty cache then leads
        // initData to show the empty view.
        if(!NetWorkStateReceiver.isNetworkUsalbe()){
            initData(SugrKidApp.sugrSDKHelper.getStoriesJson(STORIES_FILENAME));
        }else{
            RequestManager requestManager = new RequestManager();
            requestManager.sGetRecordStorysByTag(storyTag, new SendUrl.HttpCallBack() {
                @Override
                public void onSuccess(final String response) {
                    // The response is dropped if the fragment has been detached by the time it
                    // arrives.
                    if(getActivity() != null) {
                        initData(response);
                        // The raw response is saved only after initData has handled it, so the
                        // file holds the latest successful response.
                        SugrKidApp.sugrSDKHelper.setStoriesJson(STORIES_FILENAME, response);
                    }
                }

                @Override
                public void onFailure(String error) {
                    // 读取持久化缓存的内容。
                    try {
                        // Any exception while loading the persisted copy is swallowed, so a failed
                        // request with no usable cache leaves the screen unchanged.
                        initData(SugrKidApp.sugrSDKHelper.getStoriesJson(STORIES_FILENAME));
                    }catch (Exception e){

                    }
                }
            });
        }
    }

    /**
     * load favorites stories data from local
     */
    private void initFavoriteData() {
        // Replaces the entities reference with the manager's list rather than copying into it.
        entities = FavoriteManager.getInstance().getFavoriteStories();
        if (!Utils.judgeList(entities)) {
            showListEmptyView();
        }else {
            // The pager is built 500 ms later on the handler's thread, unless the screen is gone by
            // then. Null favorites get no card.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Start and end are the same color, so this sets the first story's color
                        // and broadcasts it to the menu without a visible fade.
                        changeBackgroundColor(Color.parseColor(entities.get(0).getMaterial().getBgcolor()), Color.parseColor(entities.get(0).getMaterial().getBgcolor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for(int i = 0; i < entities.size(); ++i) {
                        if (entities.get(i) != null) {
                            // The underscore class is the subclass AndroidAnnotations generates;
                            // only that subclass gets its annotated views and callbacks wired.
                            StoriesCardFragment storyCardFragment = new StoriesCardFragment_();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("entity", entities.get(i));
                            storyCardFragment.setArguments(bundle);
                            // Unlike initData, this appends to the existing fragmentList instead
                            // of starting a new one.
                            fragmentList.add(storyCardFragment);
                        }
                    }
                    fragment_stories_listview_empty_view_root.setVisibility(View.GONE);
                    fragment_stories_vp.setVisibility(View.VISIBLE);
                    vpAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(),fragmentList);
                    fragment_stories_vp.setAdapter(vpAdapter);
                    indicator.initGalleyViewIndicator(entities.size());
                    indicator.selectItem(currentPosition);
                }
            }, 500);
        }
    }

     /**
      * 用来显示空view，可以根据storyag来显示不同的字符串
      */
    private void showListEmptyView(){
        // Posted to the UI thread so the method can be called from any thread, including network
        // callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The inflated view has no parent, so it is scaled here on its own before being
                // added.
                View view = View.inflate(getActivity(), R.layout.view_record_list_emptyview, null);
                ViewUtil.scaleContentView((ViewGroup) view);
                if (storyTag.equals("我的收藏")) {
                    TextView tv = (TextView) view.findViewById(R.id.view_record_list_emptyview_tv);
                    tv.setText(getString(R.string.tips_collect_list_empty));
                    try {
                        // 没有保存背景色时使用默认的绿色，否则使用保存的颜色
                        if (favoriteColor == -1) {
                            // Favorites with no saved color fall back to the app's main green;
                            // both ends match, so the color is set without a fade.
                            changeBackgroundColor(getResources().getColor(R.color.main_green), getResources().getColor(R.color.main_green));
                        } else {
                            changeBackgroundColor(favoriteColor, favoriteColor);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    TextView tv = (TextView) view.findViewById(R.id.view_record_list_emptyview_tv);
                    tv.setText(getString(R.string.tips_classify_list_empty));
                }

                // Removes any earlier empty view so repeated calls leave just one.
                fragment_stories_listview_empty_view_root.removeAllViewsInLayout();
                fragment_stories_listview_empty_view_root.addView(view);
                fragment_stories_listview_empty_view_root.setVisibility(View.VISIBLE);
            }
        });

    }

    // 请求回来的数据的处理.
    public void initData(final String response) {
        if(getActivity() != null) {
            // A null or empty response means neither the request nor the cache produced data.
            if(response == null || response.equals("")) {
                showListEmptyView();
            }else {
                RecordStorys recordStorys = null;
                // The marker "has" skips parsing and uses the list the helper already holds for
                // this tag.
                if(!response.equals("has")){
                    recordStorys = JSON.parseObject(response, RecordStorys.class);
                    if(recordStorys == null){
                        showListEmptyView();
                        return;
                    }
                }

                // A list held by the helper wins over the parsed response. It is copied into
                // entities, so later removals do not touch the helper's list. Otherwise the parsed
                // results become entities and are stored under the tag for next time.
                if(SugrKidApp.sugrSDKHelper.getClassifyFragment(storyTag) != null){
                    entities.clear();
                    entities.addAll(SugrKidApp.sugrSDKHelper.getClassifyFragment(storyTag));
                }else{
                    entities = recordStorys.getResults();
                    LogUtil.e("set --------------------------------------------------------------------------------------------- set");
                    SugrKidApp.sugrSDKHelper.setClassifyFragment(storyTag, entities);

                }
                // 在这里显示空的list的view
                if (!Utils.judgeList(entities)) {
                    showListEmptyView();
                }else {
                    // A zero delay still defers the build to a later pass of the message loop,
                    // after initData returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("alien-res " + response);
                            if (getActivity() != null) {

                                try {
                                    // Sets the first story's color without a fade, matching the
                                    // first page shown.
                                    changeBackgroundColor(Color.parseColor(entities.get(0).getMaterial().getBgcolor()), Color.parseColor(entities.get(0).getMaterial().getBgcolor()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A new list is created so cards from an earlier build are not
                                // kept.
                                fragmentList = new ArrayList<>();
                                for(int i = 0; i < entities.size(); ++i) {
                                    if (entities.get(i) != null) {
                                        // Category cards use CstoriesCardFragment, while favorites
                                        // use StoriesCardFragment.
                                        CstoriesCardFragment storyCardFragment = new CstoriesCardFragment_();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("entity", entities.get(i));
                                        storyCardFragment.setArguments(bundle);
                                        fragmentList.add(storyCardFragment);
                                    }
                                }
                                fragment_stories_listview_empty_view_root.setVisibility(View.GONE);
                                fragment_stories_vp.setVisibility(View.VISIBLE);
                                vpAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(),fragmentList);
                                fragment_stories_vp.setAdapter(vpAdapter);
                                indicator.initGalleyViewIndicator(entities.size());
                                indicator.selectItem(currentPosition);
                            }
                        }
                    }, 0);
                }
            }
        }
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon(){
        // If the main screen is not running, it is started first so that leaving this screen does
        // not close the app.
        if(!ActivitysManager.getInstance().isMainActive()){
            Intent intent = new Intent(getActivity(), RecStoryFragmentActivity.class);
            startActivity(intent);
        }
        getActivity().finish();
        // Runs right after finish to swap the default exit animation for a slide to the right.
        getActivity().overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);

    }

    /**
     * A NOTIFY_STORIES broadcast carries the "id" of a story whose card should be dropped; the
     * pager and its dots are then rebuilt without it. Any exception during the lookup is ignored.
     */
    @Receiver(actions = NOTIFY_STORIES)
    public void onAction1(Intent intent){
        String id = intent.getStringExtra("id");
        if(id != null) {
            // Example: with story ids a, b and c and a broadcast id of b, position becomes 1; that
            // card and entity are removed and the dots shrink to two.
            int position = -1;
            try {
                for (int i = 0; i < entities.size(); i++) {
                    if (id.equals(entities.get(i).get_id())) {
                        position = i;
                        break;
                    }
                }
                if( position != -1) {
                    fragmentList.remove(position);
                    entities.remove(position);
                    vpAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList);
                    fragment_stories_vp.setAdapter(vpAdapter);
                    // The rebuilt dots highlight the first one; selectItem is not called here.
                    indicator.initGalleyViewIndicator(entities.size());
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Keeps one dot ImageView per page inside a shared LinearLayout; previousSelected is the index
     * of the dot drawn as focused, so the next selection can reset it.
     */
    public static class GalleyViewIndicator {
        private Context context;
        private LinearLayout linearLayout;
        private ArrayList<ImageView> imageViews;
        private int previousSelected = 0;
        public GalleyViewIndicator(Context context , LinearLayout linearLayout) {
            this.context = context;
            this.linearLayout = linearLayout;
            imageViews = new ArrayList<ImageView>();
            // Starts with no dots, clearing anything already in the layout.
            initGalleyViewIndicator(0);
        }
        /**
         * 所有图片的很小的点，共用linearlayout
         * */
        public void initGalleyViewIndicator(int size){
            // Removes the old dots from both the layout and the list so they stay in step with
            // size.
            linearLayout.removeAllViews();
            imageViews.clear();
            for(int i=0; i<size; ++i){
                LinearLayout chileLayout = new LinearLayout(context);
                // Width 0 with weight 1 splits the row evenly, so each dot sits centered in an
                // equal share of the width.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                chileLayout.setLayoutParams(linearLayoutParams);
                chileLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);

                ImageView indicatorImageView = new ImageView(context);
                // 16 by 16 pixels before scaleContentView below adjusts the size.
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(16, 16);
                indicatorImageView.setLayoutParams(imageParams);

                // Only dot 0 starts focused, whatever previousSelected holds.
                if(i == 0){
                    indicatorImageView.setBackgroundResource(R.mipmap.play_point_foucus);
                }else{
                    indicatorImageView.setBackgroundResource(R.mipmap.play_point_default);
                }
                chileLayout.addView(indicatorImageView);
                imageViews.add(i, indicatorImageView);

                ViewUtil.scaleContentView(chileLayout);

                linearLayout.addView(chileLayout);
            }

        }

        /**
         * 选择一个点
         * */
        public void selectItem(int position){
            // Does nothing while there are no dots; otherwise position must be a valid index into
            // imageViews.
            if(imageViews.size() != 0){
                // Resets the old dot before focusing the new one, so selecting the same position
                // twice leaves it focused.
                imageViews.get(previousSelected).setBackgroundResource(R.mipmap.play_point_default);
                imageViews.get(position).setBackgroundResource(R.mipmap.play_point_foucus);
                previousSelected = position;
            }
        }

    }


}
