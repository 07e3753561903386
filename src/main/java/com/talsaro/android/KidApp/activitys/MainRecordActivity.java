/*
 * Runs a page-by-page voice recording screen for one story, with one pager page per story node. It
 * loads the story material JSON from the network, or from a cached copy when offline or when the
 * request fails, then builds the pages. While a loading overlay with a progress bar is shown, it
 * downloads the background music and every node's sound files one after another. It then lets the
 * user record, pause, re-record and play back each page through MainRecordComponent. The static
 * curPage and the per-page flags in pagersRecord are read and written by switchPagers, the
 * page-change listener and the next/previous handlers to decide which controls show and whether
 * recording is allowed. Leaving early either deletes the uid's temporary files or saves a draft
 * RecordLog with status 3, which setData later reads back to resume at the first unrecorded page.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.component.ui.MainRecordComponent;
import com.talsaro.android.KidApp.fragments.RecordStoryPartTextFragment;
import com.talsaro.android.KidApp.interfaces.IAddSound;
import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.RecordMaterial;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.network.RecordMusicDownloadThread;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.ViewPagerAdapter;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton_;
import com.talsaro.android.KidApp.views.widgets.CustomChronometer;
import com.talsaro.android.KidApp.views.widgets.MarqueeTextView;
import com.talsaro.android.KidApp.views.widgets.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import pl.droidsonroids.gif.GifImageView;

/**
 * Recording screen whose views are injected by AndroidAnnotations; it also implements IAddSound so
 * fragments can pass sound data through to recordComponent.
 */
@EActivity(R.layout.activity_main_record)
public class MainRecordActivity extends BaseFragmentActivity implements IAddSound {
    /**
     * Intent action set on the record-list intent when the user chooses to save and exit with a
     * draft.
     */
    public static final String ACTION_RECORD_DRAFT = "com.talsaro.android.recordstory_draft";
    /**
     * Used both as the action of the record-list intent and as a broadcast sent when recording is
     * completed.
     */
    public static final String ACTION_RECORD_FINISH = "com.talsaro.android.recordstory_finish";
    /**
     * Static, so it outlives any one instance; initMainRecordActivity sets it back to 0, and the
     * page-change listener and the next/previous handlers keep it equal to the pager's current
     * item.
     */
    public static int curPage = 0;
    /**
     * Set true by the headset receiver when a headset is plugged in (state 1), and false on unplug
     * or when audio becomes noisy.
     */
    public static boolean ear = false;
    /**
     * Injected component that owns the recorder, the background-music, original and take players,
     * and the per-page take files keyed by curStoryName and page.
     */
    @Bean
    MainRecordComponent recordComponent;

    private List<Fragment> fragmentList;
    /**
     * One picture URL per node, filled in setData; its length is the page count, and the code
     * compares curPage with length - 1 to detect the last page.
     */
    private String[] imageurls = null;
    private String name;
    /**
     * Volley queue used only by setBg; it is created before initData so it exists before any page
     * background is requested, and onDestroy stops it.
     */
    RequestQueue mQueue = null;
    private List<RecordMaterial.ResultEntity.NodesEntity> nodesEntities;
    /**
     * Per-page flag that becomes true once a page has been recorded or recording has started on
     * it; a draft restores it from r_draft_page, and on exit it is saved back as a string.
     */
    private boolean[] pagersRecord = null;
    private RecordMaterial recordMaterial;
    /**
     * Persisted record for this uid, loaded in setData; while it stays null, showInterruptDialog
     * just leaves the screen.
     */
    private RecordLog recordLog;
    /**
     * Key for this recording session's files and log, taken from the intent or generated from the
     * current time.
     */
    private String uid = null;
    /**
     * Six tip images for the loading overlay; enterRecordStudio picks one with nextInt(6), which
     * yields 0 to 5 and matches these indices.
     */
    private int[] tips = new int[]{R.mipmap.main_record_tip1, R.mipmap.main_record_tip2, R.mipmap.main_record_tip3,
            R.mipmap.main_record_tip4, R.mipmap.main_record_tip5, R.mipmap.main_record_tip6};
    /**
     * True when no uid was passed in, which makes setData save a fresh RecordLog before looking it
     * up.
     */
    private boolean isNewRecord = false;

    @ViewById(R.id.activity_main_record_bottom_ll)
    LinearLayout activity_main_record_bottom_ll;

    @ViewById(R.id.activity_main_record_root)
    FrameLayout activity_main_record_root;

    /**
     * Built in code by enterRecordStudio rather than injected, as a back control placed inside the
     * loading overlay.
     */
    LinearLayout activity_main_record_back_iv_ll_loading;

    /**
     * 轮播图片
     */
    @ViewById(R.id.activity_main_record_vp_bg)
    ImageView activity_main_record_vp_bg;

    /**
     * Pages are changed from code through setCurrentItem in the next/previous handlers and
     * setData.
     */
    @ViewById(R.id.activity_main_record_vp)
    NoScrollViewPager activity_main_record_vp;
    @ViewById(R.id.activity_main_record_story_name_tv)
    MarqueeTextView activity_main_record_story_name_tv;

    /**
     * 页数
     */
    @ViewById(R.id.activity_main_record_pager_tv)
    TextView activity_main_record_pager_tv;

    /**
     * 重置
     */
    @ViewById(R.id.activity_main_record_reset_bt)
    ToggleButton activity_main_record_reset_bt;
    @ViewById(R.id.activity_main_record_reset_bt_in)
    ImageView activity_main_record_reset_bt_in;
    @ViewById(R.id.activity_main_record_reset_has_recorded_iv)
    ToggleButton activity_main_record_reset_has_recorded_iv;
    @ViewById(R.id.activity_main_record_reset_has_recorded_ll)
    LinearLayout activity_main_record_reset_has_recorded_ll;

    @ViewById(R.id.activity_main_record_reset_has_recorded_time_tv)
    CustomChronometer activity_main_record_reset_has_recorded_time_tv;

    /**
     * 试听录音
     */
    @ViewById(R.id.activity_main_record_audition_myself_bt)
    ToggleButton activity_main_record_audition_myself_bt;

    @ViewById(R.id.activity_main_record_audition_cb)
    ToggleButton activity_main_record_audition_cb;

    @ViewById(R.id.activity_main_record_audition_text_tv)
    TextView activity_main_record_audition_text_tv;

    @ViewById(R.id.activity_main_record_audition_myself_bt_in)
    ImageView activity_main_record_audition_myself_bt_in;

    @ViewById(R.id.activity_main_record_force_exit_bt)
    TextView activity_main_record_force_exit_bt;

    /**
     * 开始录音
     */
    @ViewById(R.id.activity_main_record_play)
    Button activity_main_record_play;

    /**
     * 暂停录音
     */
    @ViewById(R.id.activity_main_record_pause_iv)
    GifImageView activity_main_record_pause_iv;
    /**
     * 上一页
     */
    @ViewById(R.id.activity_main_record_pre)
    TextView activity_main_record_pre;
    @ViewById(R.id.activity_main_record_pre_fl)
    FrameLayout activity_main_record_pre_fl;

    @ViewById(R.id.activity_main_record_next_fl)
    FrameLayout activity_main_record_next_fl;

    /**
     * 下一页
     */
    @ViewById(R.id.activity_main_record_next)
    TextView activity_main_record_next;
    /**
     * Set to uid in initData and passed as the file key to setTemoFile, resetRecord and
     * playRecord.
     */
    private String curStoryName;

    private String bgmUrl;
    private String songId;
    private String title;
    private String storyImage;

    /**
     * Mirrors whether the record button was last left enabled; the audition return handler uses it
     * to restore that state.
     */
    private boolean isRecordUseful = false;

    /**
     * Wall-clock time when the total-time chronometer last started; 0 means it never started in
     * this session, which showInterruptDialog treats as nothing recorded.
     */
    long hasRecordedStartMillis = 0;
    /**
     * Milliseconds gathered from earlier runs of the total-time chronometer, so a resumed run can
     * continue from where it stopped.
     */
    long hasRecordedElapsed = 0;
    /**
     * Start time of the current re-record take, or -1 when no re-record is active on this page;
     * play, audition return and page changes all test for -1.
     */
    long resetStartMillis = -1;
    /**
     * Milliseconds of the re-record take gathered across pauses; it is cleared on reset and on
     * every page move.
     */
    long resetElapsed = 0;

    // 加载布局
    @ViewById(R.id.activity_main_record_loading_root_ll)
    RelativeLayout activity_main_record_loading_root_ll;

    @ViewById(R.id.activity_main_record_loading_iv)
    SimpleDraweeView activity_main_record_loading_iv;
    @ViewById(R.id.activity_main_record_loading_progress_tv)
    TextView activity_main_record_loading_progress_tv;
    @ViewById(R.id.activity_main_record_loading_pb)
    ProgressBar activity_main_record_loading_pb;
    @ViewById(R.id.activity_main_record_back_iv_ll)
    LinearLayout activity_main_record_back_iv_ll;
    @ViewById(R.id.activity_main_record_has_recorded_time_tv)
    CustomChronometer activity_main_record_has_recorded_time_tv;
    @ViewById(R.id.activity_main_record_has_recorded_iv)
    ToggleButton activity_main_record_has_recorded_iv;
    @ViewById(R.id.activity_main_record_has_recorded_ll)
    LinearLayout activity_main_record_has_recorded_ll;
    @ViewById(R.id.activity_main_record_play_cur_duration)
    TextView activity_main_record_play_cur_duration;
    @ViewById(R.id.activity_main_record_play_duration)
    TextView activity_main_record_play_duration;
    @ViewById(R.id.activity_main_record_play_sb)
    SeekBar activity_main_record_play_sb;
    @ViewById(R.id.activity_main_record_play_sb_rl)
    RelativeLayout activity_main_record_play_sb_rl;
    @ViewById(R.id.activity_main_record_audition_return_bt)
    Button activity_main_record_audition_return_bt;
    @ViewById(R.id.activity_main_record_top_rl)
    RelativeLayout activity_main_record_top_rl;

    @ViewById(R.id.activity_main_record_audition_play_tb)
    ToggleButton activity_main_record_audition_play_tb;
    @ViewById(R.id.activity_main_record_back_iv)
    ImageView activity_main_record_back_iv;
    @ViewById(R.id.activity_main_record_audition_ll)
    LinearLayout activity_main_record_audition_ll;

    private boolean recordPlayVisible = true;
    /**
     * True while the original recording, not the user's take, is playing; the audition return
     * handler uses it to restore the audition row.
     */
    private boolean auditionFromSource = false;

    /**
     * Set in onStop when recording is still active, so onResume can restart it.
     */
    private boolean isPause = false;

    /**
     * Runs once the views are injected; the story data then loads asynchronously through initData.
     */
    @AfterViews
    public void initMainRecordActivity() {
        // The static page index would otherwise keep the value from a previous screen.
        curPage = 0;
        ViewUtil.scaleContentView(activity_main_record_root);
        songId = getIntent().getStringExtra("KEY_RESULT_SONGID");
        recordComponent.initRecord();
        uid = getIntent().getStringExtra("KEY_RESULT_UID");
        // With no uid extra, the current time in milliseconds becomes the uid and isNewRecord is
        // set. setData then saves a new log for it.
        if (uid == null) {
            long now = System.currentTimeMillis();
            uid = "" + now;
            isNewRecord = true;
        }
        LogUtil.e("devlog ------------- uid:" + uid + " songid:" + songId);
        // Must exist before initData, because setData leads through initViewPager to setBg, which
        // queues requests on it.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        initData();
        // These controls stay disabled until setData parses the material and enables them on the
        // UI thread; if parsing fails they remain disabled.
        activity_main_record_play.setClickable(false);
        activity_main_record_play.setEnabled(false);
        activity_main_record_bottom_ll.setClickable(false);
        activity_main_record_bottom_ll.setEnabled(false);
        activity_main_record_next.setEnabled(false);
        activity_main_record_next.setClickable(false);
    }

    /**
     * Prepares the audio before recording. If the background mp3 is already on disk it converts it
     * at once; otherwise it shows the loading overlay and starts the download chain, whose finish
     * callback ends with the same conversion and request.
     */
    private void enterRecordStudio() {
        // For a songId of "42" this checks RECORD_PATH/42bgm.mp3.
        File file = new File(ConstantUtils.RECORD_PATH + File.separator + songId + "bgm.mp3");
        if (file.exists()) {
            // An existing bgm.pcm for this song is deleted before mp3_pcm(songId, uid), which is
            // the same step the download finish callback takes.
            final File file1 = new File(ConstantUtils.RECORD_PATH + File.separator + songId + "bgm.pcm");
            if (file1.exists()) {
                file1.delete();
            }
            RecordManager.getInstance().mp3_pcm(songId, uid);
            RequestManager requestManager = new RequestManager();
            // The response is only logged and a failure is ignored, so the screen works the same
            // whatever the server answers.
            requestManager.sPostRecordAdd(songId, new SendUrl.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e("add" + result);
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        } else {
            // nextInt(6) returns 0 to 5, one index per entry of tips.
            Random random = new Random();
            int num = random.nextInt(6);
            activity_main_record_loading_iv.setBackgroundResource(tips[num]);
            activity_main_record_loading_root_ll.setVisibility(View.VISIBLE);
            // Returning true consumes every touch, so the controls under the overlay cannot be
            // pressed while files download.
            activity_main_record_loading_root_ll.setOnTouchListener(
                    new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            // 拦截加载页下层的触摸
                            return true;
                        }
                    }
            );
            activity_main_record_back_iv.getTop();

            // The normal back row is hidden because the overlay covers it; a copy is built below
            // inside the overlay.
            activity_main_record_back_iv_ll.setVisibility(View.INVISIBLE);
            activity_main_record_back_iv_ll_loading = new LinearLayout(this);
            // Sizes and margins are raw pixels before ViewUtil.scaleView adjusts the view,
            // matching how the layout's own views are scaled.
            LinearLayout.LayoutParams layoutParams_ll = new LinearLayout.LayoutParams(38, 71);
            activity_main_record_back_iv_ll_loading.setPadding(0, 0, 50, 30);
            layoutParams_ll.leftMargin = 38;
            layoutParams_ll.topMargin = 60;
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams_ll);
            imageView.setBackgroundResource(R.drawable.activity_main_record_back_selector);
            ViewUtil.scaleView(imageView);
            activity_main_record_back_iv_ll_loading.addView(imageView);
            // The word beside the picture, as the normal back control shows it.
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutParams_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 71);
            layoutParams_tv.leftMargin = 4;
            layoutParams_tv.topMargin = 60;
            textView.setLayoutParams(layoutParams_tv);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText("返回");
            textView.setTextColor(getResources().getColor(R.color.text_main));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
            ViewUtil.scaleView(textView);
            activity_main_record_back_iv_ll_loading.addView(textView);
            activity_main_record_loading_root_ll.addView(activity_main_record_back_iv_ll_loading);
            // The last argument 0 starts the chain with the background music under the key songId;
            // iRecordMusicDownload.finish then fetches each entry of sounds in turn.
            RecordManager.getInstance().downloadMusic(bgmUrl, songId, iRecordMusicDownload, 0);
            // Back on the overlay opens the same exit handling as the normal back control.
            activity_main_record_back_iv_ll_loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInterruptDialog();
                }
            });
        }
    }

    /**
     * Back control in the top bar opens the same exit handling as the hardware back key.
     */
    @Click(R.id.activity_main_record_back_iv_ll)
    public void activity_main_record_back_iv_ll() {
        showInterruptDialog();
    }

    /**
     * Picks the JSON source. When the network is unusable it reads the cached JSON for songId;
     * otherwise it requests fresh material, caches it on success, and falls back to the cache on
     * failure.
     */
    private void initData() {
        curStoryName = uid;
        if (!NetWorkStateReceiver.isNetworkUsalbe()) {
            LogUtil.e("uid ----- " + uid);
            setData(SugrKidApp.sugrSDKHelper.jsonFileUtils.getStoriesJson(songId));
        } else {
            RequestManager requestManager = new RequestManager();
            requestManager.sRecordMaterial(songId, new SendUrl.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    setData(result);
                    // The cache is written after setData, so the cache only changes after a
                    // successful network response.
                    SugrKidApp.sugrSDKHelper.jsonFileUtils.setStoriesJson(songId, result);
                }

                @Override
                public void onFailure(String errorMsg) {
                    setData(SugrKidApp.sugrSDKHelper.jsonFileUtils.getStoriesJson(songId));
                }
            });
        }
    }

    /**
     * Expected bytes for the background music plus every sound, used as the denominator of the
     * loading percentage.
     */
    int total = 0;
    /**
     * Bytes of downloads already finished, passed to the next download so the progress it reports
     * can add to them.
     */
    int _progress = 0;
    /**
     * Number of downloads in the chain: 1 for the background music plus one per sound, counted in
     * setData.
     */
    int resNum = 1;
    /**
     * Downloads finished so far in the chain; the finish callback compares it with resNum.
     */
    int curResNum = 0;
    /**
     * Sound URLs in node order; entry k is downloaded under the key songId + k.
     */
    List<String> sounds = new ArrayList<String>();

    /**
     * Parses the material and sets up the whole screen. Work that touches views is posted with
     * runOnUiThread, so this can be called from a request callback. A JSON parse error returns
     * early and leaves the controls disabled.
     */
    private void setData(String result) {
        LogUtil.e("json-------------" + result);
        try {
            recordMaterial = JSON.parseObject(result, RecordMaterial.class);
        } catch (Exception e1) {
            return;
        }
        if (recordMaterial != null) {
            bgmUrl = recordMaterial.getResult().getBgm().getUrl();
            title = recordMaterial.getResult().getTitle();
            storyImage = recordMaterial.getResult().getCover().getUrl();
            // A new record is saved before getLogByUid, so the lookup on the next line can find
            // it.
            if (isNewRecord) {
                RecordLog.saveLog(songId, title, storyImage, ConstantUtils.RECORD_PATH + File.separator + songId + "bgm.mp3", uid, songId);
            }
            // The background-music player is prepared only when a log exists for this uid.
            recordLog = RecordLog.getLogByUid(uid);
            if (recordLog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordComponent.initBgmPlayer(bgmUrl, songId);
                    }
                });
            }

            // Example: bgm filesize 1000 and nodes whose sounds are [200] and [300, 400] give
            // total 1900, resNum 4 and three sound URLs.
            total = recordMaterial.getResult().getBgm().getFilesize();
            for (int i = 0; i < recordMaterial.getResult().getNodes().size(); i++) {
                if (Utils.judgeList(recordMaterial.getResult().getNodes().get(i).getSounds())) {
                    for (int j = 0; j < recordMaterial.getResult().getNodes().get(i).getSounds().size(); j++) {
                        sounds.add(recordMaterial.getResult().getNodes().get(i).getSounds().get(j).getUrl());
                        resNum++;
                        total += recordMaterial.getResult().getNodes().get(i).getSounds().get(j).getFilesize();
                    }
                }
            }
            if (recordMaterial != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading overlay, or the direct conversion, starts before the pages
                        // are built.
                        enterRecordStudio();
                        activity_main_record_story_name_tv.setText(recordMaterial.getResult().getTitle());
                        nodesEntities = recordMaterial.getResult().getNodes();
                        recordComponent.setData(recordMaterial);
                        // Both arrays are sized by the node count, so one page matches one node.
                        imageurls = new String[nodesEntities.size()];
                        pagersRecord = new boolean[nodesEntities.size()];
                        activity_main_record_play.setClickable(true);
                        activity_main_record_play.setEnabled(true);
                        activity_main_record_bottom_ll.setClickable(true);
                        activity_main_record_bottom_ll.setEnabled(true);
                        activity_main_record_next.setEnabled(true);
                        activity_main_record_next.setClickable(true);
                        // A one-page story starts on its last page, and onPageSelected does not
                        // run for the initial page, so the finish label and the disabled state are
                        // set here.
                        if (nodesEntities.size() == 1) {
                            activity_main_record_next.setText("完成录制");
                            activity_main_record_next_fl.setAlpha(0.39f);
                            activity_main_record_next.setAlpha(0.39f);
                            activity_main_record_next.setEnabled(false);
                            activity_main_record_next.setClickable(false);
                        }
                        for (int i = 0; i < nodesEntities.size(); i++) {
                            imageurls[i] = nodesEntities.get(i).getPicture().getUrl();
                            pagersRecord[i] = false;
                        }
                        // Status 3 marks a saved draft: the page flags come back from
                        // r_draft_page, and temp files are set for every page after page 0, since
                        // initViewPager handles page 0.
                        if (recordLog != null && recordLog.r_status == 3) {
                            if (recordLog.r_draft_page != null) {
                                LogUtil.e(recordLog.r_draft_page + "crlf");
                                pagersRecord = Utils.StringToBooleans(recordLog.r_draft_page);
                                for (int i = 0; i < pagersRecord.length; i++) {
                                    if (i > 0) {
                                        recordComponent.setTemoFile(uid, i);
                                    }
                                }
                            }
                        }
                        // Resumes at the first unrecorded page; for example, flags [true, true,
                        // false, false] give 2, and if all pages are recorded it stays 0.
                        int initPageNumber = 0;
                        for (int i = 0; i < pagersRecord.length; i++) {
                            if (!pagersRecord[i]) {
                                initPageNumber = i;
                                break;
                            }
                        }
                        initViewPager(nodesEntities, initPageNumber);

                        // Page 0 is already current, so a move is needed only for a later page;
                        // the move fires onPageSelected, which updates curPage.
                        if (initPageNumber != 0) {
                            activity_main_record_vp.setCurrentItem(initPageNumber, true);
                        }
                        // The audition row is hidden when the original has no URL; if there is no
                        // original object at all, its visibility is left as it is.
                        if (recordMaterial.getResult().getOriginal() != null) {
                            if (recordMaterial.getResult().getOriginal().getUrl() == null) {
                                activity_main_record_audition_ll.setVisibility(View.GONE);
                            } else {
                                activity_main_record_audition_ll.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates one RecordStoryPartTextFragment per node, wires the adapter and installs the
     * listener that keeps controls in step with the visible page.
     */
    private void initViewPager(List<RecordMaterial.ResultEntity.NodesEntity> nodesEntities, int initPageNumber) {

        fragmentList = new ArrayList<Fragment>();
        // Running index into the flattened sound list. A node with sounds gets the index of its
        // first sound, and a node without sounds gets the last index used so far. For sound counts
        // [0, 3, 1] the fragments receive -1, 0 and 3.
        int index = -1;
        for (int i = 0; i < nodesEntities.size(); i++) {
            RecordMaterial.ResultEntity.NodesEntity nodesEntity = nodesEntities.get(i);
            if (nodesEntity.getSounds().size() > 0) {
                index += 1;
                fragmentList.add(RecordStoryPartTextFragment.newInstance(index, nodesEntities.get(i)));
                index += nodesEntity.getSounds().size() - 1;
            } else {
                fragmentList.add(RecordStoryPartTextFragment.newInstance(index, nodesEntities.get(i)));
            }
        }
        ViewPagerAdapter mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        activity_main_record_vp.setAdapter(mAdapter);
        // The label starts at page 1 even when a draft resumes later; the later setCurrentItem
        // fires onPageSelected, which corrects it.
        activity_main_record_pager_tv.setText("1 / " + nodesEntities.size());
        if (imageurls.length != 0) {
            setBg(imageurls[0]);
        }
        // The temp file for page 0 is set here; the listener sets it for each page selected later.
        recordComponent.setTemoFile(curStoryName, 0);
        // curPage is still 0 at this point, so the flags used inside switchPagers are page 0's,
        // while initPageNumber only chooses the background.
        switchPagers(initPageNumber);
        activity_main_record_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // curPage is updated before switchPagers, because switchPagers reads the flags
                // through curPage and not through its argument.
                curPage = position;
                LogUtil.e("crlf" + pagersRecord.length + "crlf" + curPage);
                activity_main_record_pager_tv.setText((position + 1) + " / " + imageurls.length);
                switchPagers(position);
                recordComponent.setTemoFile(curStoryName, position);

                // The previous control is dimmed only on page 0.
                if (curPage != 0) {
                    activity_main_record_pre.setAlpha(1.0f);
                    activity_main_record_pre_fl.setAlpha(0.5f);
                } else {
                    activity_main_record_pre.setAlpha(0.39f);
                    activity_main_record_pre_fl.setAlpha(0.39f);
                }

                // On the last page the next control becomes finish, and it is enabled only when
                // every take exists, nothing is recording, and neither chronometer is running.
                if (curPage == imageurls.length - 1) {
                    LogUtil.e("crlf进来");
                    activity_main_record_next.setText("完成录制");
                    if (!recordComponent.isAllRecord()) {
                        activity_main_record_next_fl.setAlpha(0.39f);
                        activity_main_record_next.setAlpha(0.39f);
                        activity_main_record_next.setEnabled(false);
                        activity_main_record_next.setClickable(false);
                        LogUtil.e("crlf进来1");
                    } else {
                        LogUtil.e("crlf进来21" + !recordComponent.isRecording() + "2" + !activity_main_record_has_recorded_time_tv.isRunning() + "3" + !activity_main_record_reset_has_recorded_time_tv.isRunning());
                        if (recordComponent.isRecording() || activity_main_record_has_recorded_time_tv.isRunning() || activity_main_record_reset_has_recorded_time_tv.isRunning()) {
                            activity_main_record_next_fl.setAlpha(0.39f);
                            activity_main_record_next.setAlpha(0.39f);
                            activity_main_record_next.setEnabled(false);
                            activity_main_record_next.setClickable(false);
                            LogUtil.e("chongchongde2");
                        } else {
                            activity_main_record_next_fl.setAlpha(0.5f);
                            activity_main_record_next.setAlpha(1.0f);
                            activity_main_record_next.setEnabled(true);
                            activity_main_record_next.setClickable(true);
                            LogUtil.e("chongchongde1");
                        }
                    }
                } else {
                    activity_main_record_next.setText("下一页");
                    activity_main_record_next_fl.setAlpha(0.5f);
                    activity_main_record_next.setAlpha(1.0f);
                    activity_main_record_next.setEnabled(true);
                    activity_main_record_next.setClickable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Loads a page picture into the background view at most 540x816 in RGB_565, stretched with
     * FIT_XY; on error it shows the default icon instead.
     */
    private void setBg(String imageurl) {
        ImageRequest imageRequest = new ImageRequest(imageurl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        activity_main_record_vp_bg.setImageBitmap(response);
                    }
                }, 540, 816, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity_main_record_vp_bg.setImageResource(R.mipmap.default_record_icon);
                    }
                });
        mQueue.add(imageRequest);
    }

    /**
     * Handles the "main_record_pre" broadcast. It refreshes the widgets for the given position,
     * marks the page after it as recorded, and closes any running chronometer the same way the
     * pause handler does.
     */
    @Receiver(actions = "com.talsaro.android.main_record_pre")
    public void onAction1(Intent intent) {
        int position = intent.getIntExtra("position", -1);
        if (position != -1) {
            switchPagers(position);
            // position must be at most the page count minus 2, or this index is out of range.
            pagersRecord[position + 1] = true;
            // Each running chronometer is stopped and its run length added to the matching elapsed
            // total, so a later start can resume from it.
            if (activity_main_record_has_recorded_time_tv.isRunning()) {
                activity_main_record_has_recorded_time_tv.stop();
                int difValue = (int) (System.currentTimeMillis() - hasRecordedStartMillis);
                hasRecordedElapsed += difValue;
            }
            if (activity_main_record_reset_has_recorded_time_tv.isRunning()) {
                activity_main_record_reset_has_recorded_time_tv.stop();
                int difValue = (int) (System.currentTimeMillis() - resetStartMillis);
                resetElapsed += difValue;
            }
        }
    }

    /**
     * Sets the background for location and updates the record, reset and audition controls for the
     * current page. If recording is active it either marks the page recorded or, during a
     * re-record of an already recorded page, stops everything and runs again.
     */
    private void switchPagers(int location) {

        LogUtil.d("alien-switch:" + location);
        // Any re-record start time ends with a page change, so a later play counts as normal
        // recording again.
        resetStartMillis = -1;

        setBg(imageurls[location]);

        // When idle, a recorded page shows reset and audition with recording disabled; an
        // unrecorded page enables recording and shows the inactive reset and audition images.
        if (!recordComponent.isRecording()) {
            if (pagersRecord[curPage]) {
                recordUnuseful();
                activity_main_record_reset_bt.setVisibility(View.VISIBLE);
                activity_main_record_audition_myself_bt.setVisibility(View.VISIBLE);
                activity_main_record_bottom_ll.setVisibility(View.VISIBLE);
                activity_main_record_reset_has_recorded_ll.setVisibility(View.INVISIBLE);
            } else {
                recordUseful();
                activity_main_record_reset_has_recorded_ll.setVisibility(View.INVISIBLE);
                activity_main_record_audition_myself_bt.setVisibility(View.INVISIBLE);
                activity_main_record_audition_myself_bt_in.setVisibility(View.VISIBLE);
                activity_main_record_reset_bt.setVisibility(View.INVISIBLE);
                activity_main_record_reset_bt_in.setVisibility(View.VISIBLE);
            }
            // Pages must be recorded in order: for example, on page 2 with flags [true, false,
            // false], the record button stays disabled.
            if (curPage != 0 && !pagersRecord[curPage - 1]) {
                recordUnuseful();
            }
        } else {
            // A re-record chronometer running on a recorded page means the take is stopped and the
            // method runs again, now taking the idle branch once stopRecording has ended
            // recording.
            if (activity_main_record_reset_has_recorded_time_tv.isRunning()) {
                if (pagersRecord[curPage]) {//当重录下翻页的时候
                    LogUtil.e("crlf ------- stop");
                    activity_main_record_reset_has_recorded_time_tv.stop();
                    recordComponent.stopRecording();
                    switchPagers(curPage);
                } else {
                    pagersRecord[curPage] = true;
                }
            } else {
                // Recording carries on across the page move, so the new page counts as recorded.
                pagersRecord[curPage] = true;
            }
        }
        // A playing take is closed as if its return button were pressed, so audition does not
        // continue on another page.
        if (recordComponent.isRecordPlayerPlay()) {
            activity_main_record_audition_return_bt();
        }
    }

    private void updateHasRecordTime() {

    }

    /**
     * Enables the record button with the active icon, hides the pause gif and records that state
     * in isRecordUseful.
     */
    private void recordUseful() {
        activity_main_record_pause_iv.setVisibility(View.INVISIBLE);
        activity_main_record_play.setBackgroundResource(R.mipmap.activity_main_record_record_icon_useful);
        activity_main_record_play.setVisibility(View.VISIBLE);
        activity_main_record_play.setClickable(true);
        activity_main_record_play.setEnabled(true);
        isRecordUseful = true;
    }

    /**
     * Shows the record button with the inactive icon, disables it and clears isRecordUseful.
     */
    private void recordUnuseful() {
        activity_main_record_pause_iv.setVisibility(View.INVISIBLE);

        activity_main_record_play.setBackgroundResource(R.mipmap.activity_main_record_record_icon_unuseful);
        activity_main_record_play.setEnabled(false);
        activity_main_record_play.setClickable(false);
        activity_main_record_play.setVisibility(View.VISIBLE);
        isRecordUseful = false;
    }

    /**
     * 下一页，最后一页时完成录制
     */
    @Click(R.id.activity_main_record_next)
    public void activity_main_record_next() {
        // On the last page nothing happens unless isAllRecord is true; otherwise a confirm dialog
        // decides whether to finish.
        if (curPage == imageurls.length - 1) {
            if (recordComponent.isAllRecord()) {
                final DialogTwoButton dialogTwoButton = showDialog("确定要完成录制吗？", "否", "是");
                dialogTwoButton.setTwoButtonClickListner(new DialogTwoButton.OnTwoButtonClickListner() {
                    @Override
                    public void button1OnClick() {

                    }

                    @Override
                    public void button2OnClick() {
                        // A draft being completed moves from status 3 to 0, so it no longer opens
                        // as a draft.
                        if (recordLog != null && recordLog.r_status == 3) {
                            recordLog.r_status = 0;
                            recordLog.save();
                        }
                        Intent intent = new Intent(MainRecordActivity.this, MineRecordListActivity_.class);
                        intent.setAction(ACTION_RECORD_FINISH);
                        intent.putExtra("KEY_RESULT_SONGID", songId);
                        intent.putExtra("KEY_RESULT_NAME", title);
                        intent.putExtra("KEY_RESULT_UID", uid);
                        intent.putStringArrayListExtra("list", recordComponent.getFileNameList());
                        startActivity(intent);
                        // Besides opening the list screen, this broadcasts ACTION_RECORD_FINISH so
                        // other receivers of that action are told.
                        Intent localIntent = new Intent();
                        localIntent.setAction(ACTION_RECORD_FINISH);
                        sendBroadcast(localIntent);
                        finish();
                    }
                }).show(getFragmentManager(), null);
            }
        } else {
            // curPage is raised before setCurrentItem; onPageSelected then sets it to the same
            // value and runs switchPagers.
            curPage++;
            resetStartMillis = -1;
            resetElapsed = 0;
            activity_main_record_vp.setCurrentItem(curPage, true);

            activity_main_record_pre.setAlpha(1.0f);
            activity_main_record_pre_fl.setAlpha(0.5f);

            // Repeats the listener's last-page check so the finish control state is set
            // immediately after this click.
            if (curPage == imageurls.length - 1) {
                activity_main_record_next.setText("完成录制");
                if (!recordComponent.isAllRecord()) {
                    activity_main_record_next_fl.setAlpha(0.39f);
                    activity_main_record_next.setAlpha(0.39f);
                    activity_main_record_next.setEnabled(false);
                    activity_main_record_next.setClickable(false);
                } else {
                    if (recordComponent.isRecording() || activity_main_record_has_recorded_time_tv.isRunning() || activity_main_record_reset_has_recorded_time_tv.isRunning()) {
                        activity_main_record_next_fl.setAlpha(0.39f);
                        activity_main_record_next.setAlpha(0.39f);
                        activity_main_record_next.setEnabled(false);
                        activity_main_record_next.setClickable(false);
                        LogUtil.e("chongchongde2");
                    } else {
                        activity_main_record_next_fl.setAlpha(0.5f);
                        activity_main_record_next.setAlpha(1.0f);
                        activity_main_record_next.setEnabled(true);
                        activity_main_record_next.setClickable(true);
                        LogUtil.e("chongchongde1");
                    }
                }
            }
        }
    }

    /**
     * 上一页录制
     */
    @Click(R.id.activity_main_record_pre)
    public void activity_main_record_pre() {
        // On page 0 there is no previous page, so the click only logs.
        if (curPage == 0) {
            LogUtil.e("123456");
        } else {

            // Moving to page 0 dims the previous control; leaving the last page restores the next
            // label, and other moves only change the page.
            if (curPage == 1) {
                curPage--;
                activity_main_record_vp.setCurrentItem(curPage, true);
                activity_main_record_pre.setAlpha(0.39f);
                activity_main_record_pre_fl.setAlpha(0.39f);
            } else if (curPage == imageurls.length - 1) {
                curPage--;
                activity_main_record_vp.setCurrentItem(curPage, true);
                activity_main_record_next.setText("下一页");
            } else {
                curPage--;
                activity_main_record_vp.setCurrentItem(curPage, true);
            }
            // Re-record timing does not carry over to another page.
            resetStartMillis = -1;
            resetElapsed = 0;
        }
    }

    /**
     * 开始录音
     */
    @Click(R.id.activity_main_record_play)
    public void activity_main_record_play() {
        // The page is marked recorded before startRecording, and the mark stays even when
        // startRecording returns false.
        pagersRecord[curPage] = true;
        boolean startRecording = recordComponent.startRecording();
        if (startRecording) {
            recordingWidgetStatus();
            recordingOperation();
            // With no re-record active, the total chronometer runs. The first start counts from
            // zero; a later start sets the base back by hasRecordedElapsed, so 12000 ms gathered
            // shows as 00:12 and keeps counting.
            if (resetStartMillis == -1) {
                if (hasRecordedStartMillis == 0) {
                    activity_main_record_has_recorded_time_tv.setBase(SystemClock.elapsedRealtime());
                    activity_main_record_has_recorded_time_tv.start();
                    hasRecordedStartMillis = System.currentTimeMillis();
                } else {
                    activity_main_record_has_recorded_time_tv.setBase(SystemClock.elapsedRealtime() - hasRecordedElapsed);
                    activity_main_record_has_recorded_time_tv.start();
                    hasRecordedStartMillis = System.currentTimeMillis();
                }
            }
            // A re-record take resumes its own chronometer from resetElapsed instead of the total
            // one.
            if (resetStartMillis != -1) {
                activity_main_record_reset_has_recorded_time_tv.setBase(SystemClock.elapsedRealtime() - resetElapsed);
                activity_main_record_reset_has_recorded_time_tv.start();
                resetStartMillis = System.currentTimeMillis();
            }
        } else {
            // startRecording returning false is treated as the recorder being held by another app,
            // and a toast is shown.
            ToastComponent_.getInstance_(getApplicationContext()).show("录音资源被占用,请关闭相关应用!");
        }
    }

    /**
     * Widget state while recording: the pause gif replaces the record button, reset and audition
     * show inactive images, and the total-time row is visible.
     */
    private void recordingWidgetStatus() {
        activity_main_record_pause_iv.setVisibility(View.VISIBLE);
        activity_main_record_play.setVisibility(View.INVISIBLE);

        activity_main_record_reset_bt.setVisibility(View.INVISIBLE);
        activity_main_record_reset_bt_in.setVisibility(View.VISIBLE);

        activity_main_record_audition_myself_bt.setVisibility(View.INVISIBLE);
        activity_main_record_audition_myself_bt_in.setVisibility(View.VISIBLE);

        activity_main_record_has_recorded_ll.setVisibility(View.VISIBLE);

    }

    private void recordingOperation() {

    }

    /**
     * 暂停录制 只有录音时才会出现暂停按钮
     */
    @Click(R.id.activity_main_record_pause_iv)
    public void activity_main_record_pause_iv() {
        // Recording stops before the widgets and timers are updated.
        recordComponent.stopRecording();
        recordPauseWedgetsStatus();
        recordUseful();
    }

    /**
     * Closes any running chronometer: each stop adds now minus its start time to its elapsed
     * total. For example, a start at 1000 and a pause at 6000 add 5000 ms. It then restores the
     * idle controls for a recorded page.
     */
    private void recordPauseWedgetsStatus() {
        if (activity_main_record_has_recorded_time_tv.isRunning()) {
            pagersRecord[curPage] = true;
            activity_main_record_has_recorded_time_tv.stop();
            int difValue = (int) (System.currentTimeMillis() - hasRecordedStartMillis);
            hasRecordedElapsed += difValue;
            activity_main_record_has_recorded_iv.setChecked(false);
        }

        // A paused re-record also re-enables the reset toggle for another take.
        if (activity_main_record_reset_has_recorded_time_tv.isRunning()) {
            pagersRecord[curPage] = true;
            activity_main_record_reset_has_recorded_iv.setChecked(false);
            activity_main_record_reset_bt.setChecked(false);
            activity_main_record_reset_bt.setClickable(true);
            activity_main_record_reset_bt.setEnabled(true);
            activity_main_record_reset_has_recorded_time_tv.stop();
            int difValue = (int) (System.currentTimeMillis() - resetStartMillis);
            resetElapsed += difValue;
        }

        activity_main_record_pause_iv.setVisibility(View.GONE);
        recordUseful();

        activity_main_record_reset_bt.setVisibility(View.VISIBLE);
        activity_main_record_audition_myself_bt.setVisibility(View.VISIBLE);
        activity_main_record_bottom_ll.setVisibility(View.VISIBLE);
        activity_main_record_audition_cb.setVisibility(View.VISIBLE);
        activity_main_record_audition_text_tv.setVisibility(View.VISIBLE);
        // On the last page the finish control is enabled here directly; its click handler still
        // checks isAllRecord before showing the dialog.
        if (curPage == imageurls.length - 1) {
            activity_main_record_next_fl.setAlpha(0.5f);
            activity_main_record_next.setAlpha(1.0f);
            activity_main_record_next.setEnabled(true);
            activity_main_record_next.setClickable(true);
        }
        pagersRecord[curPage] = true;
    }

    private void recordPauseOperation() {
    }

    /**
     * 重置录音
     */
    @Click(R.id.activity_main_record_reset_bt)
    public void activity_main_record_reset_bt() {
        // Starts a new take for the current page: the re-record chronometer counts from zero, and
        // recordComponent resets that page's file and releases the take player.
        recordResetWidgetStatus();
        // The -1 is immediately replaced by the current time; a value other than -1 is what the
        // play and audition return handlers read as a re-record in progress.
        resetStartMillis = -1;
        resetElapsed = 0;
        activity_main_record_reset_has_recorded_time_tv.setBase(SystemClock.elapsedRealtime());
        activity_main_record_reset_has_recorded_time_tv.start();
        resetStartMillis = System.currentTimeMillis();
        // The re-record time row follows the toggle's checked state at click time, and then the
        // toggle is unchecked.
        if (activity_main_record_reset_bt.isChecked()) {
            activity_main_record_reset_has_recorded_ll.setVisibility(View.VISIBLE);
        } else {
            activity_main_record_reset_has_recorded_ll.setVisibility(View.GONE);
        }
        activity_main_record_reset_bt.setChecked(false);
        recordComponent.resetRecord(curStoryName, curPage);
        recordComponent.releaseRecordPlayer();
        ToastComponent_.getInstance_(getApplicationContext()).show("已开始重录");
    }

    /**
     * Widget state during a re-record: pause gif shown, record button hidden, reset and audition
     * shown as inactive images.
     */
    private void recordResetWidgetStatus() {
        activity_main_record_reset_bt.setVisibility(View.INVISIBLE);
        activity_main_record_reset_bt_in.setVisibility(View.VISIBLE);

        activity_main_record_pause_iv.setVisibility(View.VISIBLE);
        activity_main_record_play.setVisibility(View.INVISIBLE);

        activity_main_record_audition_myself_bt.setVisibility(View.INVISIBLE);
        activity_main_record_audition_myself_bt_in.setVisibility(View.VISIBLE);
        activity_main_record_has_recorded_ll.setVisibility(View.VISIBLE);
    }

    /**
     * 试听录音
     */
    @Click(R.id.activity_main_record_audition_myself_bt)
    public void activity_main_record_audition_myself_bt() {
        // Plays back the user's take for the current page, which is keyed by curStoryName and
        // curPage.
        recordComponent.initRecordPlayer();
        recordComponent.playRecord(curStoryName, curPage);
        auditionWidgetStatus();
    }

    /**
     * 试听退出
     */
    @Click(R.id.activity_main_record_audition_return_bt)
    public void activity_main_record_audition_return_bt() {

        // A recorded page gets reset and audition back, with the re-record time row shown only
        // while a re-record take exists; an unrecorded page shows the inactive images.
        if (pagersRecord[curPage]) {
            activity_main_record_reset_bt.setVisibility(View.VISIBLE);
            activity_main_record_audition_myself_bt.setVisibility(View.VISIBLE);
            if (resetStartMillis != -1) {
                activity_main_record_reset_has_recorded_ll.setVisibility(View.VISIBLE);
            } else {
                activity_main_record_reset_has_recorded_ll.setVisibility(View.INVISIBLE);
            }
        } else {
            activity_main_record_audition_myself_bt.setVisibility(View.INVISIBLE);
            activity_main_record_audition_myself_bt_in.setVisibility(View.VISIBLE);
            activity_main_record_pause_iv.setVisibility(View.INVISIBLE);
            activity_main_record_reset_bt.setVisibility(View.INVISIBLE);
            activity_main_record_reset_bt_in.setVisibility(View.VISIBLE);
        }

        // Ending original playback re-enables the audition row and resets its checkbox and text
        // colour.
        if (auditionFromSource) {
            activity_main_record_audition_cb.setChecked(false);
            activity_main_record_audition_ll.setClickable(true);
            activity_main_record_audition_ll.setEnabled(true);
            activity_main_record_audition_text_tv.setTextColor(getResources().getColor(R.color.white));
            auditionFromSource = false;
        }
        // This sets isRecordUseful to false when the previous page is unrecorded, so the check
        // below then keeps recording disabled; otherwise the state saved before audition is
        // restored.
        if (curPage != 0 && !pagersRecord[curPage - 1]) {
            recordUnuseful();
        }
        if (isRecordUseful) {
            recordUseful();
        } else {
            recordUnuseful();
        }
        activity_main_record_audition_return_bt.setVisibility(View.INVISIBLE);
        activity_main_record_audition_play_tb.setVisibility(View.INVISIBLE);
        activity_main_record_play_sb.setProgress(0);
        activity_main_record_play_sb_rl.setVisibility(View.INVISIBLE);
        activity_main_record_pause_iv.setVisibility(View.INVISIBLE);
        activity_main_record_audition_myself_bt.setChecked(false);
        // The seek position is reset and the take player released, so the next audition starts
        // from a new player.
        recordComponent.resetProgressSeek();
        recordComponent.releaseRecordPlayer();
    }

    /**
     * 试听播放
     */
    @Click(R.id.activity_main_record_audition_play_tb)
    public void activity_main_record_audition_play_tb() {
        // The toggle is read after it flips, so a checked state means pause and an unchecked state
        // means play.
        if (activity_main_record_audition_play_tb.isChecked()) {
            recordComponent.pause();
        } else {
            recordComponent.play();
        }
    }

    /**
     * Hides every record control and shows the seek bar and return button while a take plays.
     */
    private void auditionWidgetStatus() {
        activity_main_record_audition_return_bt.setVisibility(View.VISIBLE);
        activity_main_record_audition_play_tb.setVisibility(View.VISIBLE);
        activity_main_record_audition_myself_bt.setVisibility(View.INVISIBLE);
        activity_main_record_audition_myself_bt_in.setVisibility(View.INVISIBLE);
        activity_main_record_reset_has_recorded_ll.setVisibility(View.INVISIBLE);
        activity_main_record_play_sb.setProgress(0);
        activity_main_record_play_sb_rl.setVisibility(View.VISIBLE);
        activity_main_record_pause_iv.setVisibility(View.INVISIBLE);

        activity_main_record_play.setVisibility(View.INVISIBLE);
        activity_main_record_reset_bt.setVisibility(View.INVISIBLE);
        activity_main_record_reset_bt_in.setVisibility(View.INVISIBLE);
    }

    @Click(R.id.activity_main_record_audition_ll)
    public void activity_main_record_audition_ll() {
        // Playing the original is ignored while recording is active.
        if (!recordComponent.isRecording()) {
            if (View.INVISIBLE == activity_main_record_play.getVisibility()) {
                recordPlayVisible = false;
            } else {
                recordPlayVisible = true;
            }
            recordComponent.initRecordPlayer();
            auditionFromSource = true;
            auditionSourceWidgetStatus();
            // The row stays disabled until the audition return handler re-enables it.
            activity_main_record_audition_ll.setClickable(false);
            activity_main_record_audition_ll.setEnabled(false);
            // Progress is reset before playOriginal, so the seek bar starts at zero for the new
            // stream.
            if (recordMaterial != null) {
                activity_main_record_play_sb.setProgress(0);
                recordComponent.playOriginal(recordMaterial.getResult().getOriginal().getUrl());
            }
        }

    }

    /**
     * Same layout as auditionWidgetStatus, and additionally checks the audition box and colours
     * its label green.
     */
    private void auditionSourceWidgetStatus() {
        activity_main_record_audition_cb.setChecked(true);
        activity_main_record_audition_return_bt.setVisibility(View.VISIBLE);
        activity_main_record_audition_play_tb.setVisibility(View.VISIBLE);
        activity_main_record_audition_myself_bt.setVisibility(View.INVISIBLE);
        activity_main_record_audition_myself_bt_in.setVisibility(View.INVISIBLE);
        activity_main_record_reset_has_recorded_ll.setVisibility(View.INVISIBLE);
        activity_main_record_play_sb.setProgress(0);
        LogUtil.d("alien-progress:auditionSourceWidgetStatus::" + activity_main_record_play_sb.getProgress());
        activity_main_record_play_sb_rl.setVisibility(View.VISIBLE);
        activity_main_record_pause_iv.setVisibility(View.INVISIBLE);

        activity_main_record_play.setVisibility(View.INVISIBLE);
        activity_main_record_reset_bt.setVisibility(View.INVISIBLE);
        activity_main_record_reset_bt_in.setVisibility(View.INVISIBLE);
        activity_main_record_audition_text_tv.setTextColor(getResources().getColor(R.color.main_green));
    }

    /**
     * 退出按钮
     */
    public void showInterruptDialog() {
        // Without a log there is nothing to save or clean, so the screen closes at once.
        if (recordLog == null) {
            back();
            return;
        }
        // If the total chronometer never ran and this is not a draft, the take files are deleted
        // on a background thread and the screen closes without asking.
        if (hasRecordedStartMillis == 0 && recordLog.r_status != 3) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RecordLog recordLog = RecordLog.getLogByUid(uid);
                    // The log is read again on the worker thread, so the status it checks is the
                    // stored value and not the field.
                    if (recordLog.r_status != 3) {
                        File fileD = new File(ConstantUtils.RECORD_PATH);
                        File[] records = fileD.listFiles();
                        if (records != null) {
                            for (int i = 0; i < records.length; i++) {
                                // Only this uid's files are deleted, except .mp3 files and
                                // bgm.pcm; other drafts' takes stay.
                                if (records[i].getName().startsWith(uid)
                                        && !records[i].getAbsolutePath().endsWith("mp3")
                                        && !records[i].getAbsolutePath().contains("bgm.pcm")) {
                                    records[i].delete();
                                }
                            }
                        }
                    }
                }
            }).start();
            back();
        } else {
            // If anything was recorded, or this is a draft, the user chooses between continuing
            // and saving the draft before leaving.
            final DialogTwoButton dialogTwoButton = showDialog(this.getString(R.string.dialog_exit_recored_alert),
                    "继续录制", "保存并退出");
            dialogTwoButton.setTwoButtonClickListner(new DialogTwoButton.OnTwoButtonClickListner() {
                @Override
                public void button1OnClick() {
                    dialogTwoButton.dismiss();
                }

                @Override
                public void button2OnClick() {
                    // The draft stores the take file list, status 3 and the page flags as a
                    // string, which setData reads back to resume.
                    RecordLog recordLog = RecordLog.getLogByUid(uid);
                    recordLog.r_pcmPathList = Utils.StringListToString(recordComponent.getFileNameList());
                    recordLog.r_status = 3;
                    recordLog.r_draft_page = Utils.BooleansToString(pagersRecord);
                    recordLog.save();
                    SugrKidApp.sugrSDKHelper.setShowReadPoint(true);
                    Intent intent = new Intent(MainRecordActivity.this, MineRecordListActivity_.class);
                    intent.setAction(ACTION_RECORD_DRAFT);
                    intent.putExtra("KEY_RESULT_SONGID", songId);
                    intent.putExtra("KEY_RESULT_NAME", name);
                    intent.putExtra("KEY_RESULT_UID", uid);
                    intent.putStringArrayListExtra("list", recordComponent.getFileNameList());
                    startActivity(intent);
                    dialogTwoButton.dismiss();
                    finish();
                }
            }).show(getFragmentManager(), null);
        }
    }

    /**
     * If ActivitysManager reports neither the main screen nor StoriesActivity as active,
     * RecStoryFragmentActivity is started before finishing, which closes with a slide-down
     * animation.
     */
    private void back() {
        if (!ActivitysManager.getInstance().isMainActive() && !ActivitysManager.getInstance().isActiveByName("StoriesActivity")) {
            Intent intent = new Intent(this, RecStoryFragmentActivity.class);
            startActivity(intent);
        }
        finish();
        this.overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_bottom);
    }

    /**
     * Restarts recording only when onStop found it still active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            recordComponent.startRecording();
            isPause = false;
        }
    }

    /**
     * Listens for headset plug changes and for audio becoming noisy; the registration is paired
     * with unregisterReceiver in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter commonFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // 这个监听配置的拔插监听
        commonFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        registerReceiver(headsetReceiver, commonFilter);
    }

    /**
     * Mutes the background music when no headset is present and restores full volume when one is
     * plugged in, updating the static ear flag and the hint text.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The plug state extra is 0 for unplugged and 1 for plugged; any other value,
            // including the -1 default, changes nothing.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        LogUtil.e("zues 没有插耳机");

                        // The volume is changed only when recordComponent already has a
                        // background-music player.
                        if (recordComponent.getBgmPlayer() != null) {
                            recordComponent.getBgmPlayer().mediaPlayer.setVolume(0F, 0F);
                        }
                        ear = false;
                        activity_main_record_force_exit_bt.setText("佩戴耳机会更好");
                        break;
                    case 1:
                        LogUtil.e("zues 已插入耳机");
                        if (recordComponent.getBgmPlayer() != null) {
                            recordComponent.getBgmPlayer().mediaPlayer.setVolume(1F, 1F);
                        }
                        activity_main_record_force_exit_bt.setText("已佩戴耳机");
                        ear = true;
                        break;
                    default:
                        break;
                }
            }

            // 监听耳机被拔掉
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Audio becoming noisy mutes the background music the same way as an unplug, but
                // does not change the hint text.
                LogUtil.e("zues 耳机被拔出");
                if (recordComponent.getBgmPlayer() != null) {
                    recordComponent.getBgmPlayer().mediaPlayer.setVolume(0F, 0F);
                }
                ear = false;
            }
        }
    };

    /**
     * Pauses recording through recordComponent and unregisters the headset receiver. onPause runs
     * first and already calls the pause handler whenever isRecording is true.
     */
    @Override
    protected void onStop() {
        super.onStop();
        recordComponent.pauseRecording();
        unregisterReceiver(headsetReceiver);
        if (recordComponent.isRecording()) {
            isPause = true;
        }
    }

    /**
     * Stops image requests and releases the recorder and players held by recordComponent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
        recordComponent.releaseRecord();
        recordComponent.playerRelease();
        LogUtil.e("main record_ destroy");
    }

    /**
     * The back key is consumed and routed to the same exit handling as the on-screen back
     * controls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInterruptDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Builds the two-button dialog from arguments only; callers attach the listener and call show
     * themselves.
     */
    private DialogTwoButton showDialog(String msg, String btn1Text, String btn2Text) {
        DialogTwoButton dialogTwoButton = new DialogTwoButton_();
        Bundle bundle = new Bundle();
        bundle.putString("ARGUMENT_BUTTON1_TEXT", btn1Text);
        bundle.putString("ARGUMENT_BUTTON2_TEXT", btn2Text);
        bundle.putString("ARGUMENT_CONTENT_TEXT", msg);
        dialogTwoButton.setArguments(bundle);
        return dialogTwoButton;
    }

    /**
     * Callbacks for the download chain that enterRecordStudio starts. Each finish converts the
     * finished sound and starts the next download; the final one converts the background music for
     * this uid, posts the record and hides the overlay.
     */
    RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload = new RecordMusicDownloadThread.IRecordMusicDownload() {
        @Override
        public void error() {

        }

        @Override
        public void finish(final String url, final int toalLength) {
            // The first argument is compared with songId, the key of the background-music
            // download, so the music is not converted as a sound here.
            if (!url.equals(songId)) {
                RecordManager.getInstance().mp3_pcm(url, url);
                LogUtil.e("java---------" + _progress + "--------progress");
            }
            // Trace with resNum 3: the music finishes (1) and sounds[0] starts as songId0; it
            // finishes (2) and sounds[1] starts as songId1; it finishes (3) and the final branch
            // runs.
            curResNum++;
            if (curResNum != resNum) {
                _progress += toalLength;
                // The finished length is added to _progress before the next download so that the
                // progress it reports continues from the bytes already done.
                RecordManager.getInstance().downloadMusic(sounds.get(curResNum - 1), songId + (curResNum - 1), iRecordMusicDownload, 1, _progress);
            } else {
                // With no sounds (resNum 1), this is the first mp3_pcm call and receives songId;
                // otherwise it receives the last sound's key again.
                RecordManager.getInstance().mp3_pcm(url, url);
                LogUtil.d("alien-downloand:finish:" + url + "  songId:" + songId);
                // The stale bgm.pcm is deleted before mp3_pcm(songId, uid), the same step
                // enterRecordStudio takes when the mp3 already exists.
                final File file = new File(ConstantUtils.RECORD_PATH + File.separator + songId + "bgm.pcm");
                if (file.exists()) {
                    file.delete();
                }
                RecordManager.getInstance().mp3_pcm(songId, uid);
                RequestManager requestManager = new RequestManager();
                requestManager.sPostRecordAdd(songId, new SendUrl.HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e("add" + result);
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
                // The counters are cleared, so a later chain would start from the background music
                // again.
                _progress = 0;
                curResNum = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity_main_record_loading_root_ll.setVisibility(View.GONE);
                        activity_main_record_back_iv_ll.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void progress(final int progress, final int totalLength) {
            // The percentage is progress over total times 100, cut to an int; for example, 950 of
            // 1900 shows "50% ".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity_main_record_loading_progress_tv.setText((int) (((float) progress / (float) total) * 100) + "% ");
                    activity_main_record_loading_pb.setProgress((int) (((float) progress / (float) total) * 100));
                }
            });
        }
    };

    /**
     * Fragments pass sound data here, and it is forwarded unchanged to recordComponent.
     */
    @Override
    public void addSound(int position, int[] data) {
        recordComponent.addSound(position, data);
    }

    @Override
    public void setAnim(int[] ids) {

    }

    /**
     * Leaving the foreground while recording runs the pause handler, so chronometer totals and
     * widgets stay consistent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recordComponent.isRecording()) {
            activity_main_record_pause_iv();
        }
    }
}
