/*
 * Drives a page-by-page story recording screen. SugrKidRecord records each page into its own PCM
 * file while background music and sound effects play, and a page is converted to WAV for playback
 * with a synced seek bar. initRecord, or setTemoFile lazily, creates the recorder and record
 * folder. On every page change setTemoFile points the recorder at that page's files and stores the
 * page-to-path entry that isAllRecord, getFileNameList and playRecord read. initRecordPlayer links
 * player callbacks to the seek bar, and the drag callbacks share isDragging and seekbar_progress.
 * initBgmPlayer sets bgmPath and songId, which playBgm and addSound use.
 */
package com.talsaro.android.KidApp.component.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.MainRecordActivity;
import com.talsaro.android.KidApp.models.RecordMaterial;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.record.i.ISugrVolume;
import com.talsaro.android.record.r.SugrKidRecord;
import com.talsaro.android.record.r.SugrKidRecordUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

import pl.droidsonroids.gif.GifImageView;

@EBean
public class MainRecordComponent implements SeekBar.OnSeekBarChangeListener{
    /**
     * Views injected by AndroidAnnotations from the root activity's layout; they stay null until
     * injection, so initRecordPlayer and setAnimation must run after it.
     */
    @ViewById(R.id.activity_main_record_has_recorded_time_tv)
    Chronometer activity_main_record_has_recorded_time_tv;
    @ViewById(R.id.activity_main_record_has_recorded_iv)
    ToggleButton activity_main_record_has_recorded_iv;
    @ViewById(R.id.activity_main_record_has_recorded_ll)
    LinearLayout activity_main_record_has_recorded_ll;
    @ViewById(R.id.activity_main_record_reset_bt)
    ToggleButton activity_main_record_reset_bt;
    @ViewById(R.id.activity_main_record_reset_has_recorded_ll)
    LinearLayout activity_main_record_reset_has_recorded_ll;
    @ViewById(R.id.activity_main_record_reset_has_recorded_time_tv)
    Chronometer activity_main_record_reset_has_recorded_time_tv;

    @ViewById(R.id.activity_main_record_pause_iv)
    GifImageView activity_main_record_pause_iv;
    @ViewById(R.id.activity_main_record_bottom_ll)
    LinearLayout activity_main_record_bottom_ll;

    @ViewById(R.id.activity_main_record_vp_bg)
    ImageView activity_main_record_vp_bg;
    @ViewById(R.id.activity_main_record_vp)
    ViewPager activity_main_record_vp;
    @ViewById(R.id.activity_main_record_story_name_tv)
    TextView activity_main_record_story_name_tv;
    @ViewById(R.id.activity_main_record_pre)
    TextView activity_main_record_pre;
    @ViewById(R.id.activity_main_record_pre_fl)
    FrameLayout activity_main_record_pre_fl;
    @ViewById(R.id.activity_main_record_next)
    TextView activity_main_record_next;
    @ViewById(R.id.activity_main_record_pager_tv)
    TextView activity_main_record_pager_tv;

    @ViewById(R.id.activity_main_record_audition_return_bt)
    Button activity_main_record_audition_return_bt;
    @ViewById(R.id.activity_main_record_audition_text_tv)
    TextView activity_main_record_audition_text_tv;
    @ViewById(R.id.activity_main_record_audition_play_tb)
    ToggleButton activity_main_record_audition_play_tb;
    @ViewById(R.id.activity_main_record_audition_cb)
    ToggleButton activity_main_record_audition_cb;
    @ViewById(R.id.activity_main_record_force_exit_bt)
    TextView activity_main_record_force_exit_bt;

    @ViewById(R.id.activity_main_record_play)
    Button activity_main_record_play;
    @ViewById(R.id.activity_main_record_audition_myself_bt)
    ToggleButton activity_main_record_audition_myself_bt;
    @ViewById(R.id.activity_main_record_audition_ll)
    LinearLayout activity_main_record_audition_ll;
    @ViewById(R.id.activity_main_record_play_cur_duration)
    TextView activity_main_record_play_cur_duration;
    @ViewById(R.id.activity_main_record_play_duration)
    TextView activity_main_record_play_duration;
    @ViewById(R.id.activity_main_record_play_sb)
    SeekBar activity_main_record_play_sb;
    @ViewById(R.id.activity_main_record_play_sb_rl)
    RelativeLayout activity_main_record_play_sb_rl;

    @RootContext
    Activity activity;
    @RootContext
    Context context;

    /**
     * recordPlayer plays back page recordings and the original audio; bgmPlayer plays music during
     * recording.
     */
    private Player recordPlayer;
    private Player bgmPlayer;
    private String bgmPath;
    private String songId;
    private RecordMaterial recordMaterial;
    private ViewGroup anim_mask_layout;
    private ImageView animImg;
    /**
     * Preview player for sound effects, created on first use in addSound and reused after that.
     */
    Player sound;
    /**
     * Page files are named RECORD_PATH/storyName+position+suffix, e.g. story "fox" page 2 gives
     * ".../fox2.pcm" and ".../fox2.wav".
     */
    public final String WAV = ".wav";
    public final String PCM = ".pcm";
    public final String MP3 = ".mp3";

    private SugrKidRecord sugrKidRecord;

    private SugrKidRecordUtils sugrKidRecordUtils;
    private String musicDuration;
    private String musicCurrentPosition;
    /**
     * Page index to PCM path; revisiting a page overwrites its entry with the same path.
     */
    private HashMap<Integer, String> files = new HashMap<Integer, String>();

    public void setData(RecordMaterial recordMaterial) {
        this.recordMaterial = recordMaterial;
    }

    /**
     * A failure while building or initialising the recorder is only logged, which leaves
     * sugrKidRecord null so setTemoFile tries to build it again.
     */
    public void initRecord() {
        LogUtil.e(activity.getLocalClassName());
        recordPlayer = Player.newInstance();
        sugrKidRecordUtils=new SugrKidRecordUtils();
        // The same handler is given to the recorder and the utils, so their start messages are
        // logged in one place.
        sugrKidRecordUtils.setHandle(handler);
        try {
            sugrKidRecord = new SugrKidRecord(11025, -1, handler);
            sugrKidRecord.init();
        } catch (Exception e) {
            LogUtil.e("init error");
        }

        // mkdir creates only the last directory level of RECORD_PATH.
        File file = new File(ConstantUtils.RECORD_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Unlike initRecord, the lazy construction here is not wrapped in try/catch, so its exceptions
     * reach the caller.
     */
    public void setTemoFile(String storyName, int position) {
        if(sugrKidRecord==null){
            sugrKidRecord = new SugrKidRecord(11025, -1, handler);
            sugrKidRecord.init();

            File file = new File(ConstantUtils.RECORD_PATH);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        sugrKidRecord.setTempFileName(ConstantUtils.RECORD_PATH + "/" + storyName + position + PCM);
        sugrKidRecord.setWavFileName(ConstantUtils.RECORD_PATH + "/" + storyName + position + WAV);
        // While recording, moving forward (e.g. prePosition 2 to position 3) restarts the
        // recording on the new page's files. Moving back or staying on the same page (position 1
        // or 2) stops it and broadcasts main_record_pre with the new position.
        if(sugrKidRecord.isRecording()){
            if(prePosition < position){
                stopRecording();
                startRecording();
            }else{//回到前面的页：停止录音并发送广播
                stopRecording();
                Intent intent = new Intent();
                intent.putExtra("position", position);

                intent.setAction("com.talsaro.android.main_record_pre");
                activity.sendBroadcast(intent);

            }
        }
        // Stored whether or not the file exists yet; existence is checked only when the map is
        // read.
        files.put(position, ConstantUtils.RECORD_PATH + "/" + storyName + position + PCM);
        // Updated after the comparison above so the next call compares against this page.
        prePosition = position;
        LogUtil.e(files.toString() + "-------------------------------woshishuaige");

    }

    /**
     * Checks keys 0 to size-1 only; e.g. entries {0,2} have size 2, so key 1 is checked, found
     * null and the result is false. An empty map returns true.
     */
    public boolean isAllRecord(){
        LogUtil.e(files.toString() + "crlf1111");
        for (int i = 0; i < files.size(); i++) {
            String f = files.get(i);
            if(f==null){
                return false;
            }
            File file = new File(f);
            if(!file.exists()){
                return false;
            }
        }
        return true;

    }
    /**
     * Uses the same key range as isAllRecord but skips absent entries and missing files, returning
     * existing paths in page order; with entries {0,2} only key 0's path can be returned.
     */
    public ArrayList<String> getFileNameList(){
        ArrayList<String> strings = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            String f = files.get(i);
            if(f==null){
                continue;
            }
            File file = new File(f);
            if(file.exists()){
                strings.add(f);
            }
        }
        return strings;
    }



    /**
     * Only a return value of 1 from the recorder counts as started, and only then is music
     * started, provided MainRecordActivity.ear is set.
     */
    public boolean startRecording() {
        boolean result = false;
        if (sugrKidRecord.startRecording() == 1) {
            if (MainRecordActivity.ear) {
                playBgm();
            }
            result = true;
        }
        return result;
    }

    /**
     * Pause and stop both call resetSound on the recorder and pause the music.
     */
    public void pauseRecording() {
        sugrKidRecord.pause();
        sugrKidRecord.resetSound();
        pauseBgm();
    }

    public void stopRecording() {
        sugrKidRecord.stop();
        sugrKidRecord.resetSound();
        pauseBgm();
    }

    public void releaseRecord() {
        sugrKidRecord.release();
    }

    public void setOnVolumeListerner(ISugrVolume onVolumeListerner) {
        sugrKidRecord.setOnVolumeListener(onVolumeListerner);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this component; it
     * only logs record start success or error.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg==null)return;
            switch(msg.what){
                case SugrKidRecord.RECORD_START_SUCCESS:
                    LogUtil.e("RECORD_START_SUCCESS");
                    break;
                case SugrKidRecord.RECORD_START_ERROR:
                    LogUtil.e("RECORD_START_ERROR");
                    break;
            }
        };
    };


    /**
     * Deletes both of the page's files before recording again; setTemoFile must already have
     * pointed the recorder at these names.
     */
    public void resetRecord(String storyName, int position) {
        File file = new File(ConstantUtils.RECORD_PATH + "/" + storyName + position + PCM);
        if (file.exists()) {
            file.delete();
        }
        File wavFile = new File(ConstantUtils.RECORD_PATH + "/" + storyName + position + WAV);
        if (wavFile.exists()) {
            wavFile.delete();
        }
        startRecording();
    }



    /**
     * Creates the player if needed and wires its callbacks; progress updates are ignored while the
     * user drags the bar.
     */
    public void initRecordPlayer() {
        if (recordPlayer == null) {
            recordPlayer = Player.newInstance();
        }
        activity_main_record_play_sb.setOnSeekBarChangeListener(this);
        recordPlayer.setOnIPlayProgress(new Player.IPlayProgress() {
            @Override
            public void onProgress(int progress) {
                if(!isDragging){
                    activity_main_record_play_sb.setProgress(progress);
                }
            }

            @Override
            public void onSecondProgress(int second) {
                activity_main_record_play_sb.setSecondaryProgress(second);
            }

            @Override
            public void onDuration(int duration) {
                // Kept for the seek bar maths in onProgressChanged.
                current_duration = duration;
                musicDuration = fromMsToMinute(duration);
                activity_main_record_play_duration.setText(musicDuration);

                // Shown alongside the total so the current-time label is correct as soon as the
                // duration is known.
                musicCurrentPosition = fromMsToMinute(recordPlayer.getCurrentPositon());
                activity_main_record_play_cur_duration.setText(musicCurrentPosition);
            }

            @Override
            public void onComplete(boolean complete) {
                // The play toggle mirrors the completion flag, and the bar is forced to its end.
                activity_main_record_audition_play_tb.setChecked(complete);
                activity_main_record_play_sb.setProgress(activity_main_record_play_sb.getMax());
            }

            @Override
            public void onStart(boolean start) {
                activity_main_record_audition_play_tb.setChecked(false);
            }
        });
    }
    /**
     * Formats milliseconds as minutes:seconds with no hour field; e.g. 65000 gives "1:05" and
     * 600000 gives "10:00".
     */
    public String fromMsToMinute(int ms) {
        String min = "";
        String sec = "";
        int temp = ms / 1000;
        min = (temp / 60) + ":";
        temp = temp % 60;
        // Seconds below 10 get a leading zero, so 5 becomes "05".
        sec = temp > 9 ? temp + "" : 0 + "" + temp;
        return min + sec;
    }

    /**
     * Rebuilds the WAV from the page's PCM path in files, so setTemoFile must have registered this
     * position. The recorder's buffer size is passed to the conversion, then the new WAV plays.
     */
    public void playRecord(String storyName, int position) {
        File file = new File(ConstantUtils.RECORD_PATH + "/" + storyName + position + WAV);
        if (file.exists()) {
            file.delete();
        }
        sugrKidRecordUtils.pcmConvertWav(files.get(position), ConstantUtils.RECORD_PATH + "/" + storyName + position + WAV, sugrKidRecord.getRecBufSize());
        recordPlayer.start(ConstantUtils.RECORD_PATH + "/" + storyName + position + WAV, null);
        LogUtil.d("alien-playrecord:" + ConstantUtils.RECORD_PATH + "/" + storyName + position + WAV);
    }

    public void releaseRecordPlayer() {
        if (recordPlayer != null) {
            recordPlayer.destory();
        }
    }

    /**
     * Seeks to the fraction of the whole story where this page begins: the previous node's end
     * time divided by the last node's end time. E.g. end times [4,10,20] and curPage 2 give 10/20
     * = 0.5; page 0 starts at 0.
     */
    public void playOriginal(String url) {
        float start = 0;
        if (MainRecordActivity.curPage == 0) {
            start = 0;
        } else {
            start = recordMaterial.getResult().getNodes().get(MainRecordActivity.curPage - 1).getEndtime();
        }
        float end = recordMaterial.getResult().getNodes().get(recordMaterial.getResult().getNodes().size() - 1).getEndtime();
        float progress = start / end;
        LogUtil.d("alien-page:" + MainRecordActivity.curPage + "   progress:" + progress + "   start:" + start + "   end:" + end + "  status" + recordPlayer.playStatus);
        // The seek fraction is set before start so playback begins at the page's start point.
        recordPlayer.setSeekTo(progress);
        recordPlayer.start(url, null);
    }

    public boolean isRecordPlayerPlay(){
        // Returns true only while playing or paused; a null player counts as not playing.
        return recordPlayer!=null&&(recordPlayer.playStatus==Player.Constant.PLAY_STATUS||recordPlayer.playStatus==Player.Constant.PAUSE_STATUS);
    }

    /**
     * Clears the seek fraction so the next start plays from the beginning.
     */
    public void resetProgressSeek(){
        recordPlayer.setSeekTo(0);
    }

    private void playBgm() {
        if (bgmPlayer != null) {
            // A stopped player restarts the track from bgmPath, and any other status resumes with
            // play(). Does nothing before initBgmPlayer.
            if (bgmPlayer.playStatus == Player.Constant.STOP_STATUS) {
                bgmPlayer.start(bgmPath, null);
            } else {
                bgmPlayer.play();
            }
        }
    }
    private void pauseBgm(){
        if(bgmPlayer!=null){
            bgmPlayer.pause();
        }
    }

    /**
     * Lets callers reach the music player; it is null before initBgmPlayer.
     */
    public Player getBgmPlayer() {
        return bgmPlayer;
    }

    /**
     * Pause and play act on recordPlayer only and do nothing when it is null.
     */
    public void pause(){
        if(recordPlayer!=null){
            recordPlayer.pause();
        }
    }

    public void play(){
        if(recordPlayer!=null){
            recordPlayer.play();
        }
    }

    /**
     * Releases both players; the sound preview player and the recorder are not touched here.
     */
    public void playerRelease(){
        if(recordPlayer!=null){
            recordPlayer.destory();
        }
        if(bgmPlayer!=null){
            bgmPlayer.destory();
        }
    }

    public boolean isRecording(){
        return sugrKidRecord.isRecording();
    }


    /**
     * Each call builds a new music player; volume 0.1 on both channels keeps the music under the
     * voice.
     */
    public void initBgmPlayer(String bgmpath,String songid) {
        LogUtil.d("alien-sound--:recordLog.r_bgm" + bgmpath + "    songId:" + songId);
        bgmPath = bgmpath;
        songId = songid;

        bgmPlayer = Player.newInstance();
        bgmPlayer.mediaPlayer.setVolume(0.1f, 0.1f);
        bgmPlayer.setOnIPlayProgress(new Player.IPlayProgress(){

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSecondProgress(int second) {

            }

            @Override
            public void onDuration(int duration) {

            }

            @Override
            public void onComplete(boolean complete) {
                    // When the track completes, playBgm runs again so the music continues during
                    // recording.
                    if(complete){
                        playBgm();
                    }
            }

            @Override
            public void onStart(boolean start) {

            }
        });

    }


    /**
     * Adds a sound effect only while recording, and only if none is set yet. num picks the effect
     * file under songId, and startLocation is the on-screen start point of the fly-in. The MP3
     * preview plays only when MainRecordActivity.ear is set.
     */
    public void addSound(int num,int[] startLocation){

        LogUtil.d("alien-add sound:"+num+"  "+startLocation.toString());
        if(sugrKidRecord.isRecording()){
            LogUtil.d("alien-add sound 1:"+num+"  "+startLocation.toString());
           if(sugrKidRecord.getSound()==null){
               LogUtil.d("alien-add sound 2:"+num+"  "+startLocation.toString());
                // Effect files share one stem, e.g. songId "s1" and num 3 give ".../s13bgm.pcm"
                // for the recorder and ".../s13bgm.mp3" for the preview.
                sugrKidRecord.setSound(ConstantUtils.RECORD_PATH+ File.separator+songId+num+"bgm.pcm");
               LogUtil.e(ConstantUtils.RECORD_PATH+ File.separator+songId+num+"bgm.pcm");
               // A fresh icon is built for each effect and flies from startLocation to the play
               // button.
               animImg = new ImageView(context);
               animImg.setImageResource(R.mipmap.addsound_icon);
               setAnimation(animImg, startLocation);
               if(MainRecordActivity.ear){
                   LogUtil.d("alien-add sound 3:"+num+"  "+startLocation.toString());
                   if(sound==null){
                       LogUtil.d("alien-add sound 4:"+num+"  "+startLocation.toString());
                       sound = Player.newInstance();
                   }
                   sound.start(ConstantUtils.RECORD_PATH+ File.separator+songId+num+"bgm.mp3",null);
                 }
            }
        }

    }




    /**
     * Moves v from start_location to the play button's horizontal centre. With start (100,500) and
     * the button at (300,1200), width 80: endX = -100+300+40 = 240 and endY = 700. The linear X
     * and accelerating Y paths make a curve over 800 ms, and v is hidden when it ends.
     */
    private void setAnimation(final View v, int[] start_location ){
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout,v,start_location);
        int[] end_location = new int[2];
        activity_main_record_play.getLocationOnScreen(end_location);//获得播放按钮的位置

        int endX = 0- start_location[0]+ end_location[0]+ activity_main_record_play.getWidth()/2;//动画位移的X坐标
        int endY =  end_location[1] - start_location[1];//动画位移的y坐标

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);//动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);//动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        // With fillAfter false on the set, the icon does not stay at the end point after the
        // animation.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(800);//动画的执行时间
        view.startAnimation(set);
        //动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @Description: 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Adds a full-size transparent layer to the window's decor view, so margins on its
        // children act as screen positions.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }


    /**
     * @Description: 将View添加到动画层
     * @param vg 动画层
     * @param view View
     * @param location View的坐标
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // Turns the screen coordinates into left and top margins inside the full-size layer, then
        // returns the same view.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }


    /**
     * Last page given to setTemoFile; starts at 0, so the first move to any later page counts as
     * forward.
     */
    int prePosition = 0;
    private int current_duration = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // seekbar_progress is the target in milliseconds; e.g. duration 120000, max 100 and
        // progress 25 give 30000. The label uses 100 in place of getMax(), so both match when the
        // max is 100.
        seekbar_progress = current_duration * progress / activity_main_record_play_sb.getMax();
        int seekDuration = current_duration * progress / 100;
        activity_main_record_play_cur_duration.setText(fromMsToMinute(seekDuration));
    }

    private int seekbar_progress = 0;
    private boolean isDragging = false;


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While set, player progress callbacks stop moving the bar, so it does not jump under the
        // user's finger.
        isDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only on release, using the position last computed in onProgressChanged.
        if (recordPlayer != null) {
            recordPlayer.seekto(seekbar_progress);
            LogUtil.d("alien-seekto:---" + seekbar_progress);
        }
        isDragging = false;
    }
}
