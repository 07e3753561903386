/*
 * Shows a pager of recommended story cards behind a free-recording entrance page, and fades the
 * screen background to each story's colour. After the views are bound, initRecStoriesList loads
 * the story list from the network, or from the cached JSON when offline or when the request fails.
 * initData then posts a rebuild of the pager pages and the dot indicator. It also starts
 * initOtherData, which fetches tag lists and record data into shared helpers. Page changes drive
 * the title, the indicator and changeBackgroundColor, which shares bgColor and currentPosition
 * with the listener.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.RecordClassifyActivity;
import com.talsaro.android.KidApp.activitys.RecordClassifyActivity_;
import com.talsaro.android.KidApp.interfaces.ISwitch;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.Record;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.StoryTag;
import com.talsaro.android.KidApp.models.entity.RecordLog;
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

@EFragment(R.layout.activity_recommend_story)
public class RecStoryFragment extends Fragment {
    /**
     * Container that GalleyViewIndicator fills with one dot per story.
     */
    @ViewById(R.id.gallery_indicator_root)
    LinearLayout gallery_indicator_root;
    private GalleyViewIndicator indicator;
    @ViewById(R.id.activity_recommend_story_title)
    TextView activity_recommend_story_title;
    @ViewById(R.id.activity_rec_story_galleryview)
    NoScrollViewPager activity_rec_story_galleryview;
    @ViewById(R.id.activity_rec_story_root)
    LinearLayout activity_rec_story_root;
    @ViewById(R.id.rec_story_listview_empty_view_root)
    LinearLayout rec_story_listview_empty_view_root;
    @ViewById(R.id.activity_recommend_story_red_point)
    ImageView activity_recommend_story_red_point;

    /**
     * Stories from the last successful parse; page p of the pager shows entities.get(p - 1),
     * because page 0 is the free-record entrance.
     */
    private List<RecordStorys.ResultsEntity> entities;
    public static final String LOGIN_UPDATE_MAIN = "com.talsaro.android.login_updata_main";
    /**
     * Last selected pager page, written by the page listener into a static field that any code can
     * read.
     */
    public static int CURRENT_POSITION = -1;
    /**
     * Key for the cached recommendation JSON, written after a successful download and read back
     * when offline or after a failed request.
     */
    public final String STORIES_FILENAME = "stories";


    private ArgbEvaluator mArgbEvaluator;
    /**
     * Hex colour of the page currently shown; used as the start colour when moving to page 0.
     */
    private String bgColor = "#41b664";
    /**
     * Previous page index, used to pick the start colour of the next fade; 0 means the fixed
     * #ffd757 entrance colour.
     */
    private int currentPosition = 1;
    private ISwitch iSwitch;
    private List<Fragment> fragmentList = new ArrayList<>();

    private ViewPagerAdapter viewPagerAdapter = null;

    @AfterViews
    public void initRecStoryFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewUtil.scaleContentView(activity_rec_story_root);
        // The host activity must implement ISwitch; it receives every animated colour and the
        // back-button switch.
        iSwitch = (ISwitch) getActivity();
        indicator = new GalleyViewIndicator(getActivity(), gallery_indicator_root);
        mArgbEvaluator = new ArgbEvaluator();
        freedomRecordEntranceFragment = new FreedomRecordEntranceFragment();
        // A limit of 4 keeps up to four pages on each side of the current one alive, so story
        // cards are not rebuilt on short swipes.
        activity_rec_story_galleryview.setOffscreenPageLimit(4);
        Log.e("devtag", "[MyReceiver] 接收Registration Id : " + JPushInterface.getRegistrationID(getActivity()));
        activity_rec_story_galleryview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title follows the page: page 0 is free recording, page 1 today's
                // recommendation, and later pages the general recommendation title.
                CURRENT_POSITION = position;
                if (position == 0) {
                    activity_recommend_story_title.setText(getString(R.string.freedom_record));
                } else if (position == 1) {
                    activity_recommend_story_title.setText(getString(R.string.recommend_today));
                } else {
                    activity_recommend_story_title.setText(getString(R.string.recommend));
                }

                if (position == 0) {
                    try {
                        indicator.setVisibility(View.GONE);
                        // The entrance page has no story, so it fades from the current colour to a
                        // fixed yellow and records that yellow as the new bgColor.
                        changeBackgroundColor(Color.parseColor(bgColor), Color.parseColor("#ffd757"));
                        bgColor = "#ffd757";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    indicator.setVisibility(View.VISIBLE);
                    try {
                        // Story colours are read from entities.get(position - 1); a missing entity
                        // or a bad colour string is caught below and leaves the background
                        // unchanged.
                        String s = entities.get(position - 1).getMaterial().getBgcolor();
                        if (!s.equals("")) {
                            bgColor = s;
                        }
                        LogUtil.e("selector position  " + position);
                        // While a reload is in progress the indicator may be rebuilt, so selection
                        // is skipped until isUpdating is cleared.
                        if (!isUpdating) {
                            indicator.selectItem(position - 1);
                        }
                        // The fade starts from the colour of the page being left. For example,
                        // moving from page 0 to page 2 fades from #ffd757 to entities.get(1)'s
                        // colour.
                        if (currentPosition == 0) {
                            changeBackgroundColor(Color.parseColor("#ffd757"), Color.parseColor(entities.get(position - 1).getMaterial().getBgcolor()));
                        } else {
                            changeBackgroundColor(Color.parseColor(entities.get(currentPosition - 1).getMaterial().getBgcolor()), Color.parseColor(entities.get(position - 1).getMaterial().getBgcolor()));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Updated last so the next selection knows which page it left.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initRecStoriesList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The red point appears only when draft logs exist and the helper allows showing it; it
        // is re-checked on every resume.
        List<RecordLog> list = RecordLog.getLogByStatus(RecordLog.R_STATUS_DRAFT);
        // The helper's flag can suppress the dot even when drafts exist.
        if (list != null && list.size() > 0 && SugrKidApp.sugrSDKHelper.getIsShowReadPoint()) {
            activity_recommend_story_red_point.setVisibility(View.VISIBLE);
        } else {
            activity_recommend_story_red_point.setVisibility(View.GONE);
        }
    }

    /**
     * 发送广播改变颜色
     */
    private void sendBroadCastToChangeColor(int endColor) {
        // The target colour is broadcast first, so any receiver of this action gets the final
        // colour while the local fade is still running.
        Intent intent = new Intent("com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity.ACTION_MENU_CHANGECOLOR");
        intent.putExtra("bgColor", endColor);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Fades the root background on a worker thread. It runs 20 frames at fractions 0, 0.05 … 0.95,
     * with a 10 ms sleep between frames, and each frame is posted to the UI thread. Frames are
     * skipped once the fragment is detached, because getActivity() then returns null.
     */
    private void changeBackgroundColor(final int startColor, final int endColor) throws Exception {
        sendBroadCastToChangeColor(endColor);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0, timespan = 10, step = 5; i < 100; ) {
                    if (getActivity() != null) {
                        final int percent = i;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int evaluate = (Integer) mArgbEvaluator.evaluate(percent / 100f, startColor, endColor);
                                activity_rec_story_root.setBackgroundColor(evaluate);
                                // Each intermediate colour also goes to the host through
                                // ISwitch.onMessage, so the host can tint its own views in step
                                // with this one.
                                iSwitch.onMessage(evaluate);
                            }
                        });
                    }
                    try {
                        Thread.sleep(timespan);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Incrementing in finally keeps the loop moving even when the sleep is
                        // interrupted.
                        i = i + step;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Jumps to the story whose id equals str, for example index 3 goes to page 4. The id is stored
     * in pushId either way, so initData can apply it again after a rebuild; if no story matches,
     * the page stays as it is.
     */
    public void setCurrent(String str) {
        if (Utils.judgeList(entities)) {
            for (int i = 0; i < entities.size(); i++) {
                if (str.equals(entities.get(i).get_id())) {
                    // page 0 is the free record entrance, stories start at page 1
                    activity_rec_story_galleryview.setCurrentItem(i + 1, true);
                }
            }
        }
        pushId = str;
    }

    /**
     * Row of dots under the pager, one per story, where one dot has the focus image and the rest
     * the default image.
     */
    public static class GalleyViewIndicator {
        private Context context;
        private LinearLayout linearLayout;
        private ArrayList<ImageView> imageViews;
        /**
         * Index of the dot that currently has the focus image; selectItem resets it before
         * focusing the new one.
         */
        private int previousSelected = 0;


        public GalleyViewIndicator(Context context, LinearLayout linearLayout) {
            this.context = context;
            this.linearLayout = linearLayout;
            imageViews = new ArrayList<>();
            // Starts empty; initData builds the real dots once the story count is known.
            initGalleyViewIndicator(0);
        }

        /**
         * Rebuilds the row with length dots, each centred in an equal-weight cell so the dots
         * spread evenly. Dot 0 starts with focus, and a length of 0 leaves the row empty.
         */
        public void initGalleyViewIndicator(int length) {
            LogUtil.d("dbg-indicator: init:" + length);
            linearLayout.removeAllViews();
            imageViews.clear();
            for (int i = 0; i < length; i++) {
                LinearLayout chileLayout = new LinearLayout(context);
                chileLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                chileLayout.setGravity(Gravity.CENTER);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(16, 16));
                if (i == 0) {
                    imageView.setBackgroundResource(R.mipmap.play_point_foucus);
                } else {
                    imageView.setBackgroundResource(R.mipmap.play_point_default);
                }
                chileLayout.addView(imageView);
                imageViews.add(i, imageView);
                ViewUtil.scaleContentView(chileLayout);
                linearLayout.addView(chileLayout);
            }

        }

        /**
         * An index outside the current dot list throws inside the try block and is ignored, so the
         * dots stay unchanged.
         */
        public void selectItem(int index) {
            LogUtil.d("dbg--indicator:index:" + index + "  pre:" + previousSelected+"    size:"+imageViews.size());
            try {
                imageViews.get(previousSelected).setBackgroundResource(R.mipmap.play_point_default);
                imageViews.get(index).setBackgroundResource(R.mipmap.play_point_foucus);
                previousSelected = index;
            } catch (Exception e) {

            }

        }

        public void setVisibility(int visibility) {
            linearLayout.setVisibility(visibility);
        }
    }

    /**
     * 加载推荐页面
     */
    private void initRecStoriesList() {
        // Guards against overlapping loads; the flag is cleared when the posted page rebuild
        // finishes, or when initData finds nothing to show.
        if (isUpdating) {
            return;
        }
        // Set before any work so that a second call, for example from the login broadcast, returns
        // at once until this load finishes.
        isUpdating = true;
        if (!NetWorkStateReceiver.isNetworkUsalbe()) {
            LogUtil.e("network unuse");
            // Offline, the last cached response is used, which may be null or empty on first run;
            // initData then only clears isUpdating.
            initData(SugrKidApp.sugrSDKHelper.getStoriesJson(STORIES_FILENAME));
        } else {
            LogUtil.e("network use");
            RequestManager requestManager = new RequestManager();
            requestManager.sRecordStorys(SugrKidApp.sugrSDKHelper.getUserChildAge(), new SendUrl.HttpCallBack() {
                @Override
                public void onFailure(String response) {
                    initData(SugrKidApp.sugrSDKHelper.getStoriesJson(STORIES_FILENAME));
                }

                @Override
                public void onSuccess(String response) {
                    LogUtil.e(response);
                    initData(response);
                    // The response is cached only after initData has used it, so later offline
                    // starts show this list.
                    SugrKidApp.sugrSDKHelper.setStoriesJson(STORIES_FILENAME, response);
                }
            });
        }
    }

    String pushId = null;

    private FreedomRecordEntranceFragment freedomRecordEntranceFragment;
    /**
     * True from the start of a load until the posted rebuild ends or initData stops early; it
     * blocks new loads and indicator selection.
     */
    private boolean isUpdating = false;
    /**
     * JSON串解析处理
     *
     * @param response
     */
    public void initData(final String response) {
        if (response == null || response.equals("") || getActivity() == null) {
            isUpdating = false;
            return;
        }
        RecordStorys recordStorys = JSON.parseObject(response, RecordStorys.class);
        if (recordStorys == null) {
            isUpdating = false;
            return;
        }
        if (entities == null) {
            entities = new ArrayList<>();
        }
        if (Utils.judgeList(recordStorys.getResults())) {
            entities.clear();
            entities = recordStorys.getResults();
            // The runnable captures this list, so the delayed rebuild uses the stories parsed in
            // this call.
            final List<RecordStorys.ResultsEntity> entityList = entities;
            if (Utils.judgeList(entities)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("dbg-res " + response);
                        // The fragment may be detached during the 300 ms delay; the flag is still
                        // cleared so later loads are not blocked.
                        if (getActivity() == null) {
                            isUpdating = false;
                            return;
                        }
                        fragmentList.clear();
                        // The free-record entrance is always page 0; null entries get no card.
                        fragmentList.add(0, freedomRecordEntranceFragment);
                        for (int i = 0; i < entityList.size(); i++) {
                            if (entityList.get(i) != null) {
                                LogUtil.e("重要--------------------------------------------------" + i);
                                StoryCardFragment storyCardFragment = new StoryCardFragment_();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("entity", entityList.get(i));
                                storyCardFragment.setArguments(bundle);
                                fragmentList.add(storyCardFragment);
                            }
                        }
                        rec_story_listview_empty_view_root.setVisibility(View.GONE);
                        activity_rec_story_galleryview.setVisibility(View.VISIBLE);
                        indicator.initGalleyViewIndicator(entityList.size());
                        // The dots are rebuilt but hidden until a story page is selected, which
                        // makes them visible again through the page listener.
                        indicator.setVisibility(View.GONE);
                        viewPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList);
                        activity_rec_story_galleryview.setAdapter(viewPagerAdapter);
                        // Page 1 is the first story.
                        activity_rec_story_galleryview.setCurrentItem(1, true);
                        try {
                            // The same start and end colour gives a solid fill in the first
                            // story's colour, plus the broadcast of that colour.
                            changeBackgroundColor(Color.parseColor(entityList.get(0).getMaterial().getBgcolor()), Color.parseColor(entityList.get(0).getMaterial().getBgcolor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pushId != null) {
                            // A pending id, for example from a push, is applied after the new
                            // adapter is in place.
                            setCurrent(pushId);
                        }
                        isUpdating = false;
                    }
                }, 300);
                // Runs right away, not after the delay, so tag and record requests proceed in
                // parallel with the pager rebuild.
                initOtherData();
            }
        } else {
            isUpdating = false;
        }

    }

    /**
     * Created when the fragment is constructed, so the posted rebuild runs on that thread's
     * looper.
     */
    Handler handler = new Handler();

    /**
     * Fetches secondary data: the story tags with one story-list request per tag, and the server's
     * record list that replaces local record logs.
     */
    private void initOtherData() {
        RequestManager requestManager = new RequestManager();
        requestManager.sGetRecordStoryTag(new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    if (getActivity() == null) {
                        return;
                    }
                    StoryTag storyTag = JSON.parseObject(response, StoryTag.class);
                    if (storyTag == null) {
                        return;
                    } else {
                        if (Utils.judgeList(storyTag.getResults())) {
                            // The tag names are published through a static field of the classify
                            // screen, and the loop index i becomes that tag's colour slot.
                            RecordClassifyActivity.buttonText = storyTag.getResults();
                            for (int i = 0; i < storyTag.getResults().size(); i++) {
                                initRecStoriesList(i, storyTag.getResults().get(i));
                            }
                        }
                    }

                }
            }

        });
        requestManager.sGetRecord(new SendUrl.HttpCallBack() {

            @Override
            public void onSuccess(String response) {
                LogUtil.d("dbg-record:" + response);
                // Only responses containing "true" are processed; otherwise the local records are
                // already current.
                if (response.contains("true")) {
                    Record record = JSON.parseObject(response, Record.class);
                    if (record != null) {
                        if (Utils.judgeList(record.getResult())) {
                            for (int i = 0; i < record.getResult().size(); i++) {
                                try {
                                    // Local logs with the same id are removed one at a time; a
                                    // failure on one id is ignored so the rest are still deleted.
                                    RecordLog.deleteLogBy_id(record.getResult().get(i).get_id());
                                } catch (Exception e) {

                                }
                            }
                            // The in-memory list is cleared before the server list is stored, then
                            // retRecordList is called on the helper.
                            RecordManager.getInstance().getRecordLogList().clear();
                            SugrKidApp.sugrSDKHelper.setRecordList(record);
                            SugrKidApp.sugrSDKHelper.retRecordList();
                        }
                    }

                }//没有的话说明，本地记录已经是最新的了。
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 加载对应的分类列表数据
     *
     * @param position
     * @param storyTag
     */
    private void initRecStoriesList(final int position, final String storyTag) {
        if (NetWorkStateReceiver.isNetworkUsalbe()) {//判断网络是否可用
            RequestManager requestManager = new RequestManager();
            requestManager.sGetRecordStorysByTag(storyTag, new SendUrl.HttpCallBack() {
                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onSuccess(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    initClassifyData(response, storyTag, position);

                }

            });
        }
    }

    /**
     * Stores a tag's stories in the helper, and puts the first story's background colour into the
     * classify screen's colour map at position. An empty list stores an empty list and a null
     * colour, so that slot is still filled.
     */
    public void initClassifyData(String response, String storyTag, int position) {
        if (getActivity() == null || response == null || response.equals("")) {
            return;
        }
        RecordStorys recordStorys = JSON.parseObject(response, RecordStorys.class);
        if (recordStorys == null) {
            return;
        }
        List<RecordStorys.ResultsEntity> entities = recordStorys.getResults();
        if (!Utils.judgeList(entities)) {
            SugrKidApp.sugrSDKHelper.setClassifyFragment(storyTag, new ArrayList<RecordStorys.ResultsEntity>());
            RecordClassifyActivity.colorStrings.put(position, null);
        } else {
            String color_hex = null;
            LogUtil.e("set --------------------------------------------------------------------------------------------- set");
            SugrKidApp.sugrSDKHelper.setClassifyFragment(storyTag, entities);
            color_hex = entities.get(0).getMaterial().getBgcolor();
            RecordClassifyActivity.colorStrings.put(position, color_hex);
        }

    }

    @Override
    public void onDestroy() {
        // Stops any record download the manager is running when the fragment is destroyed.
        RecordManager.getInstance().cancelCurDownloadThread();
        super.onDestroy();
    }

    @Click(R.id.activity_recommend_story_clc)
    public void activity_recommend_story_clc() {
        Intent intent = new Intent(getActivity(), RecordClassifyActivity_.class);
        startActivity(intent);
        // The next screen slides in from the right while this one slides out to the left.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Click(R.id.activity_recommend_story_back)
    public void activity_recommend_story_back_OnClick(View view) {
        // Asks the host to switch to view 0.
        iSwitch.onSwitch(0);
    }

    @Receiver(actions = LOGIN_UPDATE_MAIN)
    public void onAction1(Intent intent) {
        // After login the fade restarts as if leaving page 1, and the list is reloaded unless a
        // load is already running.
        currentPosition = 1;
        initRecStoriesList();
        LogUtil.e("action init update");
    }
}
