/*
 * Runs one free-form voice recording session: the recorder writes audio to a pcm file named from a
 * per-session uid, the player replays a wav rebuilt from that pcm, and the chronometer keeps
 * recorded time across pauses. UI_STATUS holds one of the five UiStatus values and is set only
 * through setUiStatus; the pause and play listeners read it to choose the next state. When an id
 * extra is present, a background-track mp3 is handed to RecordManager for conversion at start. On
 * completion the recording is logged and passed to RecordManager through createNewMar or amendPcm
 * before EditStoryInfoActivity opens. Leaving with recorded time asks for confirmation and deletes
 * the session's files.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton_;
import com.talsaro.android.KidApp.views.widgets.CustomChronometer;
import com.talsaro.android.KidApp.views.widgets.VisualizerView;
import com.talsaro.android.record.i.ISugrVolume;
import com.talsaro.android.record.r.SugrKidRecord;
import com.talsaro.android.record.r.SugrKidRecordUtils;
import com.talsaro.android.record.visualizer.renderer.BarGraphRenderer;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RecordFreedomActivity extends BaseFragmentActivity {


    /**
     * 录音时长计时
     */
    private CustomChronometer customChronometer;

    //当前你播放位置
    private TextView currentTimeTextView;
    //总共的时长
    private TextView durationTextView;
    //播放录音
    private ToggleButton playRecordButton;

    //开始录音
    private ImageView startRecordButton;
    //暂停录音
    private GifImageView pauseRecordButton;
    //完成录音
    private ImageView completeRecordButton;

    /**
     * 计时器 这边开启定时器记录计时
     */
    private long timerCount = 0;
    /**
     * Milliseconds of recording segments that have been closed by timerCountPause, which is the
     * only place it grows; back() shows the discard dialog only when it is above zero, so a
     * recording never paused leaves it at zero.
     */
    private long timerCountTotal = 0;

    //可视化录音效果
    private VisualizerView visualizerView;

    /**
     * Recorder created in initRecord; it writes to the pcm and wav names built from uid and
     * reports start results to handler.
     */
    private SugrKidRecord sugrKidRecord;

    /**
     * Used only by playRecord to turn the growing pcm file into a playable wav.
     */
    private SugrKidRecordUtils sugrKidRecordUtils;

    /**
     * Plays the rebuilt wav; its prepared flag decides whether the play toggle rebuilds the file
     * or just resumes.
     */
    private Player player;

    /**
     * Optional "id" intent extra naming the background track; null means no track, and every
     * id-based file step is skipped.
     */
    private String id;

    /**
     * Per-session key assigned in initRecord from the current time in milliseconds; every pcm, wav
     * and mp3 name of this recording is built from it.
     */
    private String uid;

    //录音播放进度
    private SeekBar seekBar;
    //录音播放进度根布局
    private View seekBarRootView;

    /**
     * Wires the views, builds the recorder and player, starts the background-track conversion when
     * an id is given, and shows the ready-to-record state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_record_freedom, null, false);
        ViewUtil.scaleContentView((ViewGroup) view);
        setContentView(view);
        recordManager = RecordManager.getInstance();
        id = getIntent().getStringExtra("id");
        LogUtil.e("name---" + id);
        // initRecord must run before the conversion below because it assigns uid, which is passed
        // in the trailing array.
        initUI(view);
        initRecord();
        if (id != null) {
            // The mp3 under BLANCK_RECORD_BGM_PATH is converted into id + "bgm.pcm" and id +
            // "bgm.wav" in RECORD_PATH; the completion step later checks for that pcm to pick
            // createNewMar or amendPcm.
            recordManager.mp3_pcm(ConstantUtils.BLANCK_RECORD_BGM_PATH + File.separator + id + ".mp3", ConstantUtils.RECORD_PATH + File.separator + id + "bgm.pcm", ConstantUtils.RECORD_PATH + File.separator + id + "bgm.wav", new String[]{id, uid});

        }
        // The start button is the only visible control until recording begins.
        setUiStatus(UiStatus.PREPARE_RECORD);
    }

    private void initHeader() {
        View backButton = findViewById(R.id.fragment_back_header_tp_backicon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.fragment_back_header_tp_title);
        titleTextView.setText("录制故事");
    }

    /**
     * Shared by the header back icon and the hardware back key; it either exits at once or first
     * asks before throwing the session away.
     */
    private void back() {
        if (timerCountTotal > 0) {
            // The dialog's second button discards the session; the first button does nothing, so
            // the dialog closes and recording state stays as it was.
            DialogTwoButton dialogTwoButton = new DialogTwoButton_();
            Bundle bundle = new Bundle();
            bundle.putString("ARGUMENT_BUTTON1_TEXT", "取消");
            bundle.putString("ARGUMENT_BUTTON2_TEXT", "确定");
            bundle.putString("ARGUMENT_CONTENT_TEXT", "确定放弃本次录音吗？");

            dialogTwoButton.setArguments(bundle);
            dialogTwoButton.setTwoButtonClickListner(new DialogTwoButton.OnTwoButtonClickListner() {
                @Override
                public void button1OnClick() {

                }

                @Override
                public void button2OnClick() {
                    // Deletes the uid pcm, wav and mp3 files and, when an id exists, the converted
                    // background pcm and wav, before the sweep below runs.
                    File file_pcm = new File(ConstantUtils.RECORD_PATH + File.separator + uid + "pcm" + ".pcm");
                    if (file_pcm.exists()) {
                        file_pcm.delete();
                    }
                    File file_wav = new File(ConstantUtils.RECORD_PATH + File.separator + uid + "wav" + ".wav");
                    if (file_wav.exists()) {
                        file_wav.delete();
                    }
                    File file_mp3 = new File(ConstantUtils.RECORD_PATH + File.separator + uid + ".mp3");
                    if (file_mp3.exists()) {
                        file_mp3.delete();
                    }
                    if (id != null) {
                        File file_bgm_pcm = new File(ConstantUtils.RECORD_PATH + File.separator + id + "bgm" + ".pcm");
                        if (file_bgm_pcm.exists()) {
                            file_bgm_pcm.delete();
                        }

                    }

                    if (id != null) {
                        File file_bgm_wav = new File(ConstantUtils.RECORD_PATH + File.separator + id + "bgm" + ".wav");
                        if (file_bgm_wav.exists()) {
                            file_bgm_wav.delete();
                        }
                    }
                    // Sweeps RECORD_PATH on a worker thread so the directory listing does not
                    // block the UI, removing any file whose name contains the uid or the id.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //删除缓存文件
                            File file = new File(ConstantUtils.RECORD_PATH);
                            File[] files = file.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                if ((uid != null && files[i].getName().contains(uid)) || (id != null && files[i].getName().contains(id))) {
                                    files[i].delete();
                                }
                            }
                        }
                    }).start();

                    // finish() is called without waiting for the sweep thread, so deletion may
                    // still be running after the activity is gone.
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
                }
            });
            dialogTwoButton.show(getFragmentManager(), "RecordFreedomActivity");
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
        }
    }

    /**
     * Looks up every control and attaches the listeners that move the screen between the UiStatus
     * states.
     */
    private void initUI(View view) {
        initHeader();
        customChronometer = (CustomChronometer) view.findViewById(R.id.activity_record_freedom_timer_tv);
        startRecordButton = (ImageView) view.findViewById(R.id.activity_freedom_record_start_iv);
        pauseRecordButton = (GifImageView) view.findViewById(R.id.activity_freedom_record_pause_iv);
        playRecordButton = (ToggleButton) view.findViewById(R.id.activity_freedom_record_audition_myself_bt);
        completeRecordButton = (ImageView) view.findViewById(R.id.activity_freedom_record_reset_bt_in);
        visualizerView = (VisualizerView) view.findViewById(R.id.activity_record_freedom_visualizer);
        seekBar = (SeekBar) view.findViewById(R.id.activity_record_freedom_seebar);
        seekBarRootView = view.findViewById(R.id.activity_record_freedom_seebar_ll);
        durationTextView = (TextView) view.findViewById(R.id.activity_record_freedom_duration);
        currentTimeTextView = (TextView) view.findViewById(R.id.activity_record_freedom_current);
        startRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state is switched before startRecording so the animated pause control shows
                // at once; the return value is only logged.
                setUiStatus(UiStatus.RECORDING);

                LogUtil.e("listener ---" + sugrKidRecord.startRecording());
                timerCountStart();
            }
        });


        // This one control both pauses and resumes recording: from RECORDING it pauses, and from
        // PAUSE_RECORD or RECORD_PLAYI_PAUSE it resumes recording.
        pauseRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UI_STATUS == UiStatus.RECORDING) {
                    setUiStatus(UiStatus.PAUSE_RECORD);
                    sugrKidRecord.pause();
                    timerCountPause();
                } else if (UI_STATUS == UiStatus.PAUSE_RECORD || UI_STATUS == UiStatus.RECORD_PLAYI_PAUSE) {

                    setUiStatus(UiStatus.RECORDING);
                    sugrKidRecord.startRecording();
                    timerCountStart();
                }
                // Each pause or resume changes the pcm file, so the player is marked unprepared
                // and the next play goes through playRecord to rebuild the wav.
                player.setPrepared(false);
            }
        });
        playRecordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means play: an unprepared player gets a freshly built wav, while a
                // prepared one resumes where it paused.
                if (isChecked) {
                    //播放
                    if (player != null) {
                        if (!player.getPrepared()) {
                            playRecord();
                        } else {
                            player.play();
                        }
                    }
                } else {
                    //暂停播放
                    setUiStatus(UiStatus.RECORD_PLAYI_PAUSE);
                    // Unchecking leaves the seek bar visible through RECORD_PLAYI_PAUSE, from
                    // which the pause control can resume recording.
                    player.pause();
                }
            }
        });


        completeRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries both id and uid so the next screen can find the same files
                // and log entry.
                Intent intent = new Intent(RecordFreedomActivity.this, EditStoryInfoActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("uid", uid);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The log is saved and then read back by uid on a worker thread, so
                        // RecordManager only receives the record if the save produced one.
                        RecordLog.saveLog(null, null, null,
                                id != null ? ConstantUtils.BLANCK_RECORD_BGM_PATH + File.separator + id + ".mp3" : null
                                , uid, null);
                        RecordLog recordLog = RecordLog.getLogByUid(uid);
                        if (recordLog != null) {
                            LogUtil.e("record not null");
                            recordManager.addRecord(recordLog);
                            ArrayList<String> pcmPaths = new ArrayList<String>();
                            pcmPaths.add(ConstantUtils.RECORD_PATH + File.separator + uid + "pcm" + ".pcm");
                            if (id != null) {
                                // With a background track, a missing converted bgm pcm sends the
                                // recording to createNewMar, and an existing one sends it to
                                // amendPcm; without a track amendPcm is called with a null id.
                                File file_bgm_pcm = new File(ConstantUtils.RECORD_PATH + File.separator + id + "bgm" + ".pcm");
                                if (!file_bgm_pcm.exists()) {
                                    recordManager.createNewMar(pcmPaths, id, uid);
                                } else {
                                    recordManager.amendPcm(id, pcmPaths, uid);
                                }
                            } else {
                                recordManager.amendPcm(id, pcmPaths, uid);
                            }
                        }
                    }
                }).start();

                // The next activity starts while the worker thread may still be saving and handing
                // the record to RecordManager.
                startActivity(intent);
                finish();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //当前时间
                float seek = (float) progress / seekBar.getMax() * player.getPlay_duration();
                currentTimeTextView.setText(Utils.fromMsToMinute((int) seek));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends, using the same ratio as the label, so
                // dragging updates the time text without moving playback.
                float seek = (float) seekBar.getProgress() / seekBar.getMax() * player.getPlay_duration();
                player.seekto((int) seek);
            }
        });
    }

    /**
     * 当前录音按钮状态
     */
    private int UI_STATUS;

    /**
     * The five screen states: 0 before any recording, 1 recording, 2 recording paused, 3 playback
     * running, 4 playback paused.
     */
    private static class UiStatus {
        public static final int PREPARE_RECORD = 0;
        public static final int RECORDING = 1;
        public final static int PAUSE_RECORD = 2;
        public static final int RECORD_PLAYING = 3;
        public final static int RECORD_PLAYI_PAUSE = 4;
    }


    /**
     * Builds the recorder, player and their listeners, then fixes this session's uid and file
     * names and adds the bar renderer to the visualizer.
     */
    private void initRecord() {
        try {
            sugrKidRecordUtils = new SugrKidRecordUtils();
            // handler is a field with an initializer, so it already exists when this runs from
            // onCreate even though it is declared further down.
            sugrKidRecord = new SugrKidRecord(11025, -1, handler);
            sugrKidRecord.init();
            player = Player.newInstance();
            player.setOnIPlayProgress(new Player.IPlayProgress() {
                @Override
                public void onProgress(int currentProgress) {
                    // Progress below 2 is raised to 2: 0 or 1 shows as 2, while 5 stays 5.
                    int progress = currentProgress >= 2 ? currentProgress : 2;
                    seekBar.setProgress(progress);
                }

                @Override
                public void onSecondProgress(int currentSecondProgress) {
                    seekBar.setSecondaryProgress(currentSecondProgress);
                }

                @Override
                public void onDuration(int duration) {
                    // Playback reporting its duration is treated as playback having started, which
                    // shows the seek bar and locks the pause control.
                    setUiStatus(UiStatus.RECORD_PLAYING);
                    currentTimeTextView.setText(Utils.fromMsToMinute(player.mediaPlayer.getCurrentPosition()));
                    durationTextView.setText(Utils.fromMsToMinute(player.mediaPlayer.getDuration()));
                }

                @Override
                public void onComplete(boolean isComplete) {
                    if (isComplete) {
                        seekBar.setProgress(seekBar.getMax());
                    }
                    // The state is set to PAUSE_RECORD, but unchecking the toggle fires its
                    // listener, which then sets RECORD_PLAYI_PAUSE and pauses the player if the
                    // toggle was checked.
                    setUiStatus(UiStatus.PAUSE_RECORD);
                    playRecordButton.setChecked(false);

                }

                @Override
                public void onStart(boolean isStart) {
                    // Changing the checked state here goes through the same listener as a user
                    // tap.
                    playRecordButton.setChecked(isStart);
                }
            });

            sugrKidRecord.setOnVolumeListener(new ISugrVolume() {
                @Override
                public void volume(double v) {
                    LogUtil.e("volume ---" + v);
                }

                @Override
                public void onFftDataCapture(final byte[] bytes) {
                    if (visualizerView != null) {
                        // Visualizer updates are posted with runOnUiThread because views may only
                        // be changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("----" + bytes.length);
                                visualizerView.updateVisualizerFFT(bytes);

                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // On any setup failure the method returns early, so uid, the file names and the
            // renderer stay unset.
            LogUtil.e("init error");
            return;
        }

        /**
         * 创建录音目录
         */
        File file = new File(ConstantUtils.BLANCK_RECORD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        //以当前时间作为本次录音的uid
        uid = System.currentTimeMillis() + "";
        // The recorder appends every recording segment to this one pcm file, which playRecord and
        // the completion step both read.
        sugrKidRecord.setTempFileName(ConstantUtils.RECORD_PATH + File.separator + uid + "pcm" + ".pcm");
        sugrKidRecord.setWavFileName(ConstantUtils.RECORD_PATH + File.separator + uid + "wav" + ".wav");

        Paint paint = new Paint();
        paint.setStrokeWidth(6f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 227, 69, 53));
        // A single bar renderer drawn with a 6-pixel anti-aliased, partly transparent red stroke.
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
        visualizerView.addRenderer(barGraphRendererBottom);
    }


    /**
     * Rebuilds the wav from the current pcm each time so playback includes every recorded segment,
     * then starts the player on it.
     */
    public void playRecord() {
        LogUtil.d("alien-play record:------");
        File file = new File(ConstantUtils.RECORD_PATH + File.separator + uid + "wav" + ".wav");
        // The old wav is removed first so the conversion writes a fresh file from the current pcm.
        if (file.exists()) {
            file.delete();
        }
        sugrKidRecordUtils.pcmConvertWav(
                ConstantUtils.RECORD_PATH + File.separator + uid + "pcm" + ".pcm",
                ConstantUtils.RECORD_PATH + File.separator + uid + "wav" + ".wav"
                , sugrKidRecord.getRecBufSize());
        player.start(ConstantUtils.RECORD_PATH + File.separator + uid + "wav" + ".wav", null);
    }

    /**
     * Receives the recorder's start messages; both outcomes are only logged and do not change the
     * UI state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // Start success and start error are only logged.
                    case SugrKidRecord.RECORD_START_SUCCESS:
                        LogUtil.e("RECORD_START_SUCCESS");
                        break;
                    case SugrKidRecord.RECORD_START_ERROR:
                        LogUtil.e("RECORD_START_ERROR");
                        break;
                }
            }
        }
    };

    /**
     * RecordManager instance fetched in onCreate; used for the background-track conversion and for
     * handing over the finished record.
     */
    private RecordManager recordManager;


    /**
     * 计时器开始/重新开始
     */
    private void timerCountStart() {
        // A zero timerCount means this is the first segment, so the chronometer starts from now;
        // later starts set the base back by timerCountTotal, so with 5000 ms recorded the display
        // resumes at five seconds.
        if (timerCount == 0) {
            customChronometer.setBase(SystemClock.elapsedRealtime());
            customChronometer.start();
            timerCount = System.currentTimeMillis();
        } else {
            customChronometer.setBase(SystemClock.elapsedRealtime() - timerCountTotal);
            customChronometer.start();
            // timerCount keeps the wall-clock start of the current segment, which timerCountPause
            // subtracts from.
            timerCount = System.currentTimeMillis();
        }
    }

    /**
     * 定时器暂停
     */
    private void timerCountPause() {
        //如果计时器还在走
        if (customChronometer.isRunning()) {
            customChronometer.stop();
            // A segment started at timerCount and paused 3000 ms later adds 3000 to
            // timerCountTotal.
            int timeCount = (int) (System.currentTimeMillis() - timerCount);
            timerCountTotal += timeCount;
        }
    }

    /**
     * Records the state and sets visibility and clickability for it; the seek bar shows only in
     * the two playback states.
     */
    private void setUiStatus(int uiStatus) {
        UI_STATUS = uiStatus;
        switch (uiStatus) {
            case UiStatus.PREPARE_RECORD:
                startRecordButton.setVisibility(View.VISIBLE);
                pauseRecordButton.setVisibility(View.INVISIBLE);
                pauseRecordButton.setClickable(true);
                completeRecordButton.setClickable(false);
                playRecordButton.setClickable(false);
                seekBarRootView.setVisibility(View.GONE);
                break;
            case UiStatus.RECORDING:
                startRecordButton.setVisibility(View.INVISIBLE);
                pauseRecordButton.setVisibility(View.VISIBLE);
                pauseRecordButton.setClickable(true);
                pauseRecordButton.setImageResource(R.drawable.activity_main_record_recording_gif);
                // The cast holds because the resource set just above is the GIF, which must be
                // started to animate.
                GifDrawable drawable = (GifDrawable) pauseRecordButton.getDrawable();
                drawable.start();
                completeRecordButton.setClickable(false);
                playRecordButton.setClickable(false);
                seekBarRootView.setVisibility(View.GONE);

                break;
            case UiStatus.PAUSE_RECORD:
                startRecordButton.setVisibility(View.INVISIBLE);
                pauseRecordButton.setVisibility(View.VISIBLE);
                pauseRecordButton.setImageResource(R.mipmap.activity_main_record_record_icon_useful);
                pauseRecordButton.setClickable(true);
                completeRecordButton.setClickable(true);
                playRecordButton.setClickable(true);
                seekBarRootView.setVisibility(View.GONE);
                break;
            case UiStatus.RECORD_PLAYING:
                startRecordButton.setVisibility(View.INVISIBLE);
                pauseRecordButton.setVisibility(View.VISIBLE);
                // The pause control is locked while playback runs, so recording cannot resume over
                // audio that is playing.
                pauseRecordButton.setClickable(false);
                pauseRecordButton.setImageResource(R.mipmap.activity_main_record_record_icon_useful);
                completeRecordButton.setClickable(true);
                playRecordButton.setClickable(true);
                seekBarRootView.setVisibility(View.VISIBLE);
                break;
            case UiStatus.RECORD_PLAYI_PAUSE:
                startRecordButton.setVisibility(View.INVISIBLE);
                pauseRecordButton.setVisibility(View.VISIBLE);
                pauseRecordButton.setClickable(true);
                pauseRecordButton.setImageResource(R.mipmap.activity_main_record_record_icon_useful);
                completeRecordButton.setClickable(true);
                playRecordButton.setClickable(true);
                seekBarRootView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Releases the recorder and the player when the activity is destroyed, including after
     * finish() from back or completion.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sugrKidRecord.release();
        player.destory();
        LogUtil.e("main record_ destroy");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is not called, so back() alone decides whether to leave
        // or ask first.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
