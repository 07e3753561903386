/*
 * Shows the detail screen for one song item, identified by the "_id" intent extra, with a cover, a
 * title, a web description page, a favorite toggle, a share action and an audition player bar.
 * onCreate binds the views, then initRecordDetailActivity creates the player, adds a back button
 * and requests the item's details over HTTP. The success callback fills the item fields, and
 * initData pushes them into the views on the UI thread and wires the favorite, play and seek
 * listeners. The player is shared by the audition, cancel, play toggle and seek controls, and it
 * is released in onDestroy.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.models.StoryDetail;
import com.talsaro.android.KidApp.models.entity.StoryLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.AnimUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;

public class RecordDetailActivity extends BaseFragmentActivity {
    /**
     * Item id taken from the launching intent; it keys the detail request, the web page URL,
     * favorites and the record screen.
     */
    private String _id;
    private String imageUrl;
    private String title;
    /**
     * Audio URL from the item's file. Playback, sharing and the play toggle only act when it is
     * non-null.
     */
    private String originUrl;
    private String recordsNum;
    private String des;
    private String bgColor;
    RelativeLayout activity_record_detail_root;
    SimpleDraweeView activity_record_detail_cover;
    LinearLayout activity_record_detail_button;
    ToggleButton collectToggleButton;
    TextView activity_record_detail_title;
    WebView activity_record_detail_wv;
    LinearLayout listview_empty_view_root;

    ImageView activity_record_detail_button_iv;
    TextView activity_record_detail_button_tv;

    TextView activity_record_detail_play_cancel;
    TextView activity_record_detail_current_time;
    LinearLayout activity_record_detail_audition;
    SeekBar playSeekBar;
    ToggleButton playToggleButton;
    LinearLayout activity_record_detail_play_bar;

    private Player mPlayer;

    private String json;
    /**
     * Caller code from the "type" extra. Only -1 (the default) makes this screen save or delete
     * the favorite itself; any other value hands the change to another screen by broadcast.
     */
    private int type = -1;
    /**
     * Tracks whether the play bar is shown. showPlayBar writes it and uses it to set the audition
     * row's clickability.
     */
    private boolean isShowPlayBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);

        initUi();

        initRecordDetailActivity();
    }

    private void initUi() {
        activity_record_detail_current_time = (TextView) findViewById(R.id.activity_record_detail_current_time);
        activity_record_detail_play_cancel = (TextView) findViewById(R.id.activity_record_detail_play_cancel);

        activity_record_detail_button = (LinearLayout)findViewById(R.id.activity_record_detail_button);
        activity_record_detail_title = (TextView)findViewById(R.id.activity_record_detail_title);
        activity_record_detail_button_iv = (ImageView)findViewById(R.id.activity_record_detail_button_iv);
        activity_record_detail_button_tv = (TextView)findViewById(R.id.activity_record_detail_button_tv);
        collectToggleButton = (ToggleButton)findViewById(R.id.activity_record_detail_collect_togglebutton);
        activity_record_detail_wv = (WebView) findViewById(R.id.activity_record_detail_wv);
        listview_empty_view_root = (LinearLayout)findViewById(R.id.listview_empty_view_root);
        activity_record_detail_cover = (SimpleDraweeView)findViewById(R.id.activity_record_detail_cover);
        activity_record_detail_root = (RelativeLayout) findViewById(R.id.activity_record_detail_root);

        activity_record_detail_play_bar = (LinearLayout)findViewById(R.id.activity_record_detail_play_bar);
        activity_record_detail_audition = (LinearLayout)findViewById(R.id.activity_record_detail_audition);
        playSeekBar = (SeekBar) findViewById(R.id.activity_record_detail_seekbar);
        playToggleButton = (ToggleButton) findViewById(R.id.activity_record_detail_play_tg);

        // Opening the audition reveals the play bar and starts streaming originUrl. mPlayer
        // already exists here because initPlayer runs during onCreate, before any click can
        // arrive.
        activity_record_detail_audition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originUrl != null) {
                    showPlayBar(true);
                    mPlayer.start(originUrl, null);
                }
            }
        });

        // Cancel hides the bar and pauses without releasing the player, so a later audition tap
        // can call start again.
        activity_record_detail_play_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayBar(false);
                mPlayer.pause();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mPlayer.destory();
        super.onDestroy();
    }

    /**
     * Sets up the player, adds a back button, styles the record button and starts the detail
     * request. Views are filled later, only when the request succeeds.
     */
    public void initRecordDetailActivity() {
        initPlayer();
        // Builds a fixed 100x100 back button container. The top margin is 110 on KitKat and later
        // and 30 below it, and the left margin is 40.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100,100);
        LinearLayout layout = new  LinearLayout(this);
        int margin = 40;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            lp.topMargin= 110;
        }else{
            lp.topMargin= 30;
        }
        lp.leftMargin = margin;
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        layout.setGravity(Gravity.CENTER);
        View view = new View(this);
        View.inflate(this, R.layout.back_button, layout);
        layout.addView(view);
        // Same exit path as the hardware back key in onKeyDown: reopen the main screen if it is
        // not active, then finish with a slide-out transition.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前主界面不在栈顶，则重新启动主界面
                if(!ActivitysManager.getInstance().isMainActive()) {
                    Intent intent = new Intent(RecordDetailActivity.this, RecStoryFragmentActivity.class);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
            }
        });
        activity_record_detail_root.addView(layout);

        //给按钮设置描边和颜色
        GradientDrawable gradientDrawable = (GradientDrawable) activity_record_detail_button.getBackground();
        gradientDrawable.setStroke(ViewUtil.scaleValue(this,2f), Color.parseColor("#7bc5eb"));
        activity_record_detail_button_iv.setBackgroundColor(Color.parseColor("#7bc5eb"));
        activity_record_detail_button_tv.setTextColor(Color.parseColor("#7bc5eb"));

        _id = getIntent().getStringExtra("_id");
        type = getIntent().getIntExtra("type", -1);
        LogUtil.e("action jdoe"+_id+"-------------"+type);
        // Without an id no request is made, so the screen keeps its layout defaults and the
        // listeners set up in initData are never attached.
        if(_id!=null) {
            RequestManager requestManager = new RequestManager();
            requestManager.sStoryDetail(_id, new SendUrl.HttpCallBack() {

                @Override
                public void onSuccess(String json) {
                    if (json != null && !json.equals("")) {
                        LogUtil.e("action 3" + json);
                        StoryDetail storyDetail = JSON.parseObject(json, StoryDetail.class);
                        // Only the first entry of results is used. initData runs only when the
                        // results list passes Utils.judgeList.
                        if (storyDetail != null && Utils.judgeList(storyDetail.getResults())) {
                            if (storyDetail.getResults().get(0) != null) {
                                StoryDetail.ResultsEntity resultEntity = storyDetail.getResults().get(0);
                                // Each field is read in its own try block, so a null nested object
                                // such as missing pictures, file or material leaves only that
                                // field null. The other fields are still read.
                                try {
                                    imageUrl = resultEntity.getPictures().get(0).getUrl();
                                } catch (NullPointerException e) {
                                }
                                try {
                                    title = resultEntity.getTitle();
                                } catch (NullPointerException e) {
                                }
                                try {
                                    originUrl = resultEntity.getFile().getUrl();
                                } catch (NullPointerException e) {
                                }
                                try {
                                    // String.valueOf on the records value: a plain number such as
                                    // 12 becomes "12", and a null object becomes the text "null".
                                    recordsNum = String.valueOf(resultEntity.getRecords());
                                } catch (NullPointerException e) {
                                }
                                try {
                                    des = resultEntity.getMaterial().getDescription();
                                } catch (NullPointerException e) {
                                }
                                try {
                                    bgColor = resultEntity.getMaterial().getBgcolor();
                                } catch (NullPointerException e) {
                                }
                            }
                            LogUtil.e("action1," + imageUrl + "," + title + "," + originUrl);
                            initData();
                        }
                    }
                }

                @Override
                public void onFailure(String reason) {

                }
            });
        }
        // Runs after the back button layout is added, so that layout is part of the view tree
        // passed to the scaling helper.
        ViewUtil.scaleContentView(activity_record_detail_root);
    }

    public void initData() {
        // Wrapped in runOnUiThread so the view updates run on the main thread, whichever thread
        // delivers the HTTP callback.
        RecordDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(imageUrl != null){
                    activity_record_detail_cover.setImageURI(Uri.parse(imageUrl));
                }

                // The audition row is enabled only for a non-empty audio URL. Otherwise it is made
                // unclickable and dimmed to alpha 0.4.
                if (originUrl != null  && !originUrl.equals("")) {
                    activity_record_detail_audition.setClickable(true);
                    activity_record_detail_audition.setAlpha(1);
                } else {
                    activity_record_detail_audition.setClickable(false);
                    activity_record_detail_audition.setAlpha(0.4f);
                }
                activity_record_detail_title.setText(title);
                activity_record_detail_wv.getSettings().setSupportZoom(true);
                activity_record_detail_wv.getSettings().setJavaScriptEnabled(true);
                activity_record_detail_wv.getSettings().setDefaultTextEncodingName("utf-8");
                activity_record_detail_wv.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The web view is revealed and the empty placeholder hidden only once
                        // loading reports 100, so a partly loaded page stays hidden.
                        if (newProgress == 100) {
                            activity_record_detail_wv.setVisibility(View.VISIBLE);
                            listview_empty_view_root.setVisibility(View.INVISIBLE);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                // The description page address is built from _id, not from any field of the JSON
                // response.
                activity_record_detail_wv.loadUrl("https://content.example/songs/"+_id+"/detail");
                LogUtil.d("alien-detail url:https://content.example/songs/" + _id + "/detail");
                // The initial checked state is set before the change listener is attached below.
                // Setting it therefore does not trigger the save, delete or broadcast logic.
                if(FavoriteManager.getInstance().isFavorite(2,  _id)){
                    collectToggleButton.setChecked(true);
                }else{
                    collectToggleButton.setChecked(false);
                }
                collectToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // With the default type, this screen writes the favorite to the local
                        // StoryLog store itself. Checking saves the item's fields, and unchecking
                        // deletes by id, both using 0 as the first argument.
                        if(type==-1 && _id!=null){
                            if(collectToggleButton.isChecked()){

                                Toast.makeText(RecordDetailActivity.this, "已添加到我的收藏", Toast.LENGTH_SHORT).show();
                                StoryLog.saveInDB(_id,title,imageUrl,recordsNum,des,bgColor,originUrl,0);

                            }else{
                                Toast.makeText(RecordDetailActivity.this, "已从我的收藏移出", Toast.LENGTH_SHORT).show();
                                StoryLog.deleteLog(0, _id);
                            }
                            // Category 2 here matches the category checked by isFavorite when the
                            // screen opens.
                            FavoriteManager.getInstance().addFavorite(2,  _id);
                        }else{
                            //如果是从别的界面进入，通过广播让相应页面处理收藏
                            String action;
                            // Any other caller type maps to a broadcast action: 1 and 2 each pick
                            // their own action, and every other non-default value uses the third.
                            // The new checked state and the id are sent as extras.
                            if(type == 1){
                                action = "com.talsaro.android.card_collect_update_mian";
                            }else if(type == 2){
                                action = "com.talsaro.android.card_collect_update_collect";
                            }else{
                                action = "com.talsaro.android.card_collect_update_classify";
                            }

                            Intent intent = new Intent();
                            intent.setAction(action);
                            intent.putExtra("check", collectToggleButton.isChecked());
                            intent.putExtra("id", _id);
                            sendBroadcast(intent);
                        }
                    }
                });

               playToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       // Play and pause act only once image, title and audio URL are all known, so
                       // toggles made before the details arrive are ignored.
                       if(imageUrl != null && title != null && originUrl != null) {
                           if(isChecked) {
                               mPlayer.play();
                           }else{
                               mPlayer.pause();
                           }
                       }
                   }
               });

               playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                   @Override
                   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                   }

                   @Override
                   public void onStartTrackingTouch(SeekBar seekBar) {
                   }

                   @Override
                   public void onStopTrackingTouch(SeekBar seekBar) {
                       // Converts the bar position to a player position. For example, progress 30
                       // of max 100 with a duration of 200000 gives p = 0.3 and a seek to 60000.
                       float p = (float) seekBar.getProgress() / seekBar.getMax();
                       float to_postion = p * mPlayer.getPlay_duration();
                       mPlayer.seekto((int) to_postion);
                   }
               });
            }
        });
    }

    private void initPlayer() {
        // The listener set here drives the seek bar, time text and play toggle from player events.
        mPlayer = Player.newInstance();
        mPlayer.setOnIPlayProgress(new Player.IPlayProgress() {
            @Override
            public void onProgress(int progress) {
                // Progress values below 2 are raised to 2, so a reported 0 or 1 shows as 2 on the
                // bar.
                if (progress < 2) {
                    progress = 2;
                }
                playSeekBar.setProgress(progress);
            }

            @Override
            public void onSecondProgress(int second) {
                playSeekBar.setSecondaryProgress(second);
            }

            @Override
            public void onDuration(int duration) {
                // Despite the callback name, the text shows the media player's current position,
                // formatted by Utils.fromMsToMinute.
                activity_record_detail_current_time.setText(Utils.fromMsToMinute(mPlayer.mediaPlayer.getCurrentPosition()));
            }

            @Override
            public void onComplete(boolean complete) {
                // On completion the bar is pinned to its maximum, whatever the last progress event
                // reported.
                if (complete) {
                    playSeekBar.setProgress(playSeekBar.getMax());
                }
            }

            @Override
            public void onStart(boolean start) {
                // Each start resets the bar to 0 and mirrors the start flag into the play toggle,
                // which in turn fires that toggle's change listener.
                playSeekBar.setProgress(0);
                playToggleButton.setChecked(start);
            }
        });
    }

    private void showPlayBar(boolean isShow) {
        isShowPlayBar = isShow;
        // While the bar is shown, the audition row cannot be tapped again. Hiding the bar makes it
        // clickable again.
        activity_record_detail_audition.setClickable(!isShowPlayBar);

        if (isShowPlayBar) {
            activity_record_detail_button.setVisibility(View.GONE);
            activity_record_detail_play_bar.setVisibility(View.VISIBLE);
            // Opening the bar resets the time text and both progress values, so no position from a
            // previous session is shown.
            activity_record_detail_current_time.setText("0:00");
            playSeekBar.setProgress(0);
            playSeekBar.setSecondaryProgress(0);
        } else {
            activity_record_detail_play_bar.setVisibility(View.GONE);
            activity_record_detail_button.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Click handler for the favorite control. Taps within 400 by Utils.isFastClick are dropped.
     */
    public void activity_record_detail_collect(View view){
        //防止按钮连续点击
        if(!Utils.isFastClick(400)){
            // The network check only applies when the SDK helper has a cookie. Then an unusable
            // network shows a toast instead of toggling.
            if(SugrKidApp.sugrSDKHelper.getCookie() != null && !NetWorkStateReceiver.isNetworkUsalbe()){
                ToastComponent_.getInstance_(RecordDetailActivity.this).show("网络状况不佳");
            }else {
                // toggle fires the checked-change listener set in initData, which performs the
                // save, delete or broadcast. The fly-in animation is started from the toggle's
                // window position only when the new state is checked.
                collectToggleButton.toggle();
                if(collectToggleButton.isChecked()) {
                    AnimUtils animUtils = new AnimUtils();
                    ImageView animImg;
                    animImg = new ImageView(this);
                    animImg.setImageResource(R.mipmap.story_collected_icon);
                    int[] rawXY = new int[2];
                    collectToggleButton.getLocationInWindow(rawXY);
                    animUtils.setAnimationView(this, animImg, rawXY[0], rawXY[1], R.anim.scale_view_amplification);
                }
            }
        }
    }

    public void setActivity_record_detail_share(View v){
        // Sharing requires image, title and audio URL, which are known only after a successful
        // detail response.
        if(imageUrl != null && title != null && originUrl != null) {
            ShareManager.getInstance().showShareBoard(RecordDetailActivity.this, title,  "", imageUrl, originUrl,_id,"",0);
        }
    }

    public void activity_record_detail_button(View v){
        // Opens the record screen with this item's id as the song key, sliding it in from the
        // bottom.
        Intent intent = new Intent(RecordDetailActivity.this,MainRecordActivity_.class);
        intent.putExtra("KEY_RESULT_SONGID",_id);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, reopen the main screen if it is not active, then finish with the slide
        // transition. The event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果当前主界面不在栈顶，则重新启动主界面
            if(!ActivitysManager.getInstance().isMainActive()) {
                Intent intent = new Intent(RecordDetailActivity.this, RecStoryFragmentActivity.class);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
        }
        return super.onKeyDown(keyCode, event);
    }
}
