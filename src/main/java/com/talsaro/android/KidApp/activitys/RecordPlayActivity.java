/*
 * Plays back one recorded song picked from RecordManager's shared record list by the position
 * extra, and lets the user share it or record it again. Setup reads the RecordLog's fields and
 * loads the cover into the image view, from a URL through Volley or from a local file. It also
 * shows the cover blurred as the background and wires the Player to the toggle and seek bar.
 * Tapping the share area opens login, shows the share board for a record already at status 2, or
 * uploads it: sometimes the cover picture first, then the record file carrying the picture's id.
 * On completion, the status, story id and remote url go to the database and the shared list, and a
 * list-update broadcast is sent.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.talsaro.SugrKid.blur.SugrKidBlur;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.models.QiniuToken;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.QiniuUpload;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton_;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音播放
 */
@EActivity(R.layout.activity_record_play)
public class RecordPlayActivity extends BaseFragmentActivity {

    /**
     * Cover image; tapping it acts like tapping the play toggle.
     */
    @ViewById(R.id.activity_record_play_iv)
    NetworkImageView activity_record_play_iv;
    @ViewById(R.id.activity_record_play_name)
    TextView activity_record_play_name;
    /**
     * Redo label, shown only when the status is 1 and the song id passes Utils.judgeString.
     */
    @ViewById(R.id.activity_record_play_redo)
    TextView activity_record_play_redo;
    /**
     * Play/pause toggle; checked means the player should be playing.
     */
    @ViewById(R.id.activity_record_play_play_icon)
    ToggleButton activity_record_play_toggle;
    @ViewById(R.id.activity_record_play_root)
    FrameLayout activity_record_play_root;
    /**
     * Bound to the same view id as upload_progressBar below.
     */
    @ViewById(R.id.activity_record_play_upload_progressbar)
    ProgressBar activity_record_play_upload_progressbar;
    @ViewById(R.id.activity_record_play_upload_progressbar_text)
    TextView activity_record_play_upload_progressbar_text;
    @ViewById(R.id.activity_record_play_duration)
    TextView activity_record_play_duration;
    @ViewById(R.id.activity_record_play_seekbar)
    SeekBar activity_record_play_seekbar;
    @ViewById(R.id.activity_record_play_cur_duration)
    TextView  activity_record_play_cur_duration;


    @ViewById(R.id.activity_record_play_upload_progressbar)
    ProgressBar upload_progressBar;
    /**
     * Share area; its click runs the login, share-board or upload flow.
     */
    @ViewById(R.id.activity_record_play_upload_progressbar_root)
    FrameLayout upload_progressbar_root;


    /**
     * The record shown here, taken from the shared list at position during setup; the upload
     * callbacks read its fields later.
     */
    private RecordLog mRecordLog;


    private String result_coverurl;
    private String result_path;
    private String result_songId;
    private String result_UId;
    private String result_name;
    /**
     * Status 1 allows redo; status 2 means the record has been uploaded, so the share area opens
     * the share board instead of uploading again.
     */
    private int result_status;

    RecordManager recordManager;
    /**
     * Formats the millisecond value in r_text8 into the x:createdAt upload parameter.
     */
    private SimpleDateFormat createdAtFormat;
    private boolean hasUploaded = false;

    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    private Player mRecordPlayer;

    /**
     * Index into RecordManager's record list, defaulting to -1 when the extra is absent.
     */
    int position;

    /**
     * Created on the first upload attempt in the share click handler; uploadPic and
     * uploadRecordFile need it to exist before they run.
     */
    private RequestManager requestManager;


    @AfterViews
    public void initRecordPlayAcitivty() {

        ViewUtil.scaleContentView(activity_record_play_root);

        recordManager = RecordManager.getInstance();

        createdAtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        createdAtFormat.setTimeZone(TimeZone.getDefault());

        // The caller puts the list index under KEY_RECORDLIST_POSITION; every later lookup of the
        // shared list uses this same index.
        position = getIntent().getIntExtra(RecordManager.KEY_RECORDLIST_POSITION, -1);

        mRecordLog = recordManager.getRecordLogList().get(position);

        result_songId = mRecordLog.r_id;
        result_UId = mRecordLog.r_text9;
        result_name = mRecordLog.r_text1;
        result_status = mRecordLog.r_status;

        result_coverurl = mRecordLog.r_text2;
        LogUtil.e("cover-----------"+result_coverurl);
        // Prefers the local recording path; otherwise falls back to r_text6, which a finished
        // upload sets to the remote file url.
        if (mRecordLog.r_record != null) {
            result_path = mRecordLog.r_record;
        } else {
            result_path = mRecordLog.r_text6;
        }

        // Uploads still running are kept in RecordManager.upload keyed by r_text9, so reopening
        // this screen mid-upload can replace the listener and show progress here.
        if (result_UId != null) {
            QiniuUpload qiniuUpload = RecordManager.getInstance().upload.get(result_UId);

            if (qiniuUpload != null) {
                QiniuUpload.IQiniu iQiniu = new QiniuUpload.IQiniu() {
                    @Override
                    public void progress(int progress) {
                        activity_record_play_upload_progressbar.setProgress(progress);
                        activity_record_play_upload_progressbar_text.setText("分享中...");
                    }

                    @Override
                    public void complete(JSONObject jsonObject) {
                        activity_record_play_upload_progressbar_text.setText(getString(R.string.share_to_child));
                        // Marks the record shared so the next tap on the share area shows the
                        // share board rather than starting another upload.
                        result_status = 2;
                        Intent intent = new Intent();
                        intent.setAction("com.talsaro.android.record_list_update");
                        sendBroadcast(intent);
                    }

                };
                qiniuUpload.setiQiniuListener(iQiniu);

            }


        }

        LogUtil.d("alien-result:" + result_songId + " uid:" + result_UId);


        // The image loader and the blurred background share one application-context queue,
        // stopped in onDestroy.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());


        // A cover containing "http" is loaded over the network; anything else is treated as a
        // local file path and skipped if the file is missing.
        if (Utils.judgeString(result_coverurl)) {
            if (result_coverurl.contains("http")) {
                activity_record_play_iv.setDefaultImageResId(R.mipmap.play_icon);
                activity_record_play_iv.setErrorImageResId(R.mipmap.play_icon);
                activity_record_play_iv.setImageUrl(result_coverurl, mImageLoader);
                setBackground(result_coverurl);
            } else {
                File file = new File(result_coverurl);
                if (file.exists()) {
                    setBackground(result_coverurl);
                    LogUtil.e("file exsit2");
                    FileInputStream fis;
                    try {
                        fis = new FileInputStream(file);
                        LogUtil.e("file exsit3");
                        // The decoded local file fills the image view's background, while
                        // setBackground above blurs the same file into the root background.
                        activity_record_play_iv.setBackground(new BitmapDrawable(BitmapFactory.decodeStream(fis)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }


                }
            }
        }

        // The player must be set up before the status checks below, which only adjust labels and
        // visibility.
        initPlayer();
        activity_record_play_name.setText(result_name);

        // An already shared record shows the shared text and keeps the share area clickable so it
        // can open the share board.
        if (result_status == 2) {
            hasUploaded = true;
            activity_record_play_upload_progressbar_text.setText(getString(R.string.share_to_child));
            upload_progressbar_root.setClickable(true);

        }

        // Redo is offered only for status 1 with a non-empty song id; any other status hides it.
        if (result_status == 1) {
            if (Utils.judgeString(result_songId))
                activity_record_play_redo.setVisibility(View.VISIBLE);
            else
                activity_record_play_redo.setVisibility(View.GONE);
        } else {
            activity_record_play_redo.setVisibility(View.GONE);
        }


    }

    /**
     * Seeking happens only when the thumb is released: the fraction of the bar is scaled to the
     * player's duration, e.g. with a max of 100, progress 25 and a duration of 200000 ms, playback
     * seeks to 50000 ms.
     */
    private void initSeeBar() {
        activity_record_play_seekbar.setProgress(0);
        activity_record_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only logs; moving the thumb does not seek until the touch ends.
                LogUtil.d("alien-seebar1 " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float playProgress = ((float) seekBar.getProgress() / (float) seekBar.getMax()) * mRecordPlayer.getPlay_duration();
                mRecordPlayer.seekto((int) playProgress);
            }
        });
    }


    /**
     * Creates a fresh Player and routes its callbacks to the seek bar, the time labels and the
     * toggle, then attaches the seek and toggle handlers.
     */
    private void initPlayer(){

        mRecordPlayer = Player.newInstance();
        mRecordPlayer.setOnIPlayProgress(new Player.IPlayProgress() {
            @Override
            public void onProgress(int progress) {
                activity_record_play_seekbar.setProgress(progress);
            }

            @Override
            public void onSecondProgress(int second) {

            }

            @Override
            public void onDuration(int duration) {
                // Both labels read the underlying MediaPlayer directly and format milliseconds
                // with Utils.fromMsToMinute.
                activity_record_play_cur_duration.setText(Utils.fromMsToMinute(mRecordPlayer.mediaPlayer.getCurrentPosition()));
                activity_record_play_duration.setText(Utils.fromMsToMinute(mRecordPlayer.mediaPlayer.getDuration()));
            }

            @Override
            public void onComplete(boolean complete) {
                // The completion work is posted through runOnUiThread before it touches views: it
                // pins the bar to its max, shows the final position and flips the toggle so it no
                // longer reads as playing.
                if(complete){
                    RecordPlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity_record_play_seekbar.setProgress(activity_record_play_seekbar.getMax());
                            activity_record_play_cur_duration.setText(Utils.fromMsToMinute(mRecordPlayer.getCurrentPositon()));
                            activity_record_play_toggle.toggle();
                        }
                    });


                }
            }

            @Override
            public void onStart(boolean start) {
                // A new start resets the bar and marks the toggle as playing, even when playback
                // began through the cover tap.
                activity_record_play_seekbar.setProgress(0);
                activity_record_play_toggle.setChecked(true);
            }

        });

        initSeeBar();

        // Starting unchecked means the first tap checks the toggle and takes the play branch.
        activity_record_play_toggle.setChecked(false);
        activity_record_play_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before this listener runs, so unchecked
                // here means the user has just asked to pause. When the player reports STOP_STATUS
                // it is started from result_path; in any other state it is resumed with play().
                if (!activity_record_play_toggle.isChecked()) {
                    mRecordPlayer.pause();
                } else {

                    if (mRecordPlayer.playStatus == Player.Constant.STOP_STATUS) {
                        LogUtil.e("record path ----------" + result_path);
                        mRecordPlayer.start(result_path, null);
                    } else {
                        mRecordPlayer.play();
                    }
                }
            }
        });

    }


    /**
     * A URL is fetched as a 540x816 RGB_565 bitmap with FIT_XY, then blurred; a failed request
     * shows the default record icon instead. A local path is decoded and blurred only if the file
     * exists.
     */
    private void setBackground(String imageurl) {
        if (imageurl.contains("http")) {
            ImageRequest imageRequest = new ImageRequest(imageurl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    BlurAsyncTask mBlurAsyncTask = new BlurAsyncTask();
                    mBlurAsyncTask.execute(response);
                }
            }, 540, 816, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    activity_record_play_root.setBackgroundResource(R.mipmap.default_record_icon);

                }
            });
            mRequestQueue.add(imageRequest);
        } else {
            File file = new File(imageurl);
            if (file.exists()) {
                LogUtil.e("file exsit");
                FileInputStream fis;
                try {
                    fis = new FileInputStream(file);
                    LogUtil.e("file exsit1");
                    BlurAsyncTask myAsyncTask = new BlurAsyncTask();
                    myAsyncTask.execute(BitmapFactory.decodeStream(fis));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }


            }
        }

    }

    /**
     * Only status 1 opens the redo dialog; other taps just log the status.
     */
    @Click(R.id.activity_record_play_redo)
    public void activity_record_play_redo_OnClick() {

        if (result_status == 1) {
            showRedoAlertDialog();
        }

        LogUtil.d("alien-onclick;" + result_status);
    }

    /**
     * performClick flips the toggle's checked state and then runs its listener, so this follows
     * the same play/pause path as tapping the toggle.
     */
    @Click(R.id.activity_record_play_iv)
    public void activity_record_play_iv_OnClick() {
        activity_record_play_toggle.performClick();
    }


    /**
     * 显示重录的提示框 <p/>
     * The alert dialog to show when need to redo the record <p/>
     */
    private void showRedoAlertDialog() {

        // DialogTwoButton_ is the AndroidAnnotations-generated subclass, which binds the dialog's
        // views.
        DialogTwoButton dialogTwoButton = new DialogTwoButton_();

        Bundle bundle = new Bundle();
        // The dialog reads its button and message texts from these argument keys.
        bundle.putString("ARGUMENT_BUTTON1_TEXT", "取消");
        bundle.putString("ARGUMENT_BUTTON2_TEXT", "重录");
        bundle.putString("ARGUMENT_CONTENT_TEXT", "确定删除录制的歌曲并重新录制吗?");
        dialogTwoButton.setArguments(bundle);

        dialogTwoButton.setTwoButtonClickListner(new DialogTwoButton.OnTwoButtonClickListner() {

            @Override
            public void button2OnClick() {
                // Deleting the file, the database row looked up by r_text9 and the list entry runs
                // on a background thread. The navigation below runs right away and does not wait
                // for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        File file = new File(mRecordLog.r_record);
                        if (file.exists())
                            file.delete();
                        RecordLog.getLogByUid(mRecordLog.r_text9).delete();//删除对应数据库中的数据

                        RecordManager.getInstance().getRecordLogList().remove(mRecordLog);
                    }
                }).start();


                // The song id goes to the recording screen so the same song can be recorded again.
                Intent intent = new Intent(RecordPlayActivity.this, MainRecordActivity_.class);
                intent.putExtra("KEY_RESULT_SONGID", result_songId);

                startActivity(intent);
                overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
                finish();

                // Broadcast so other screens that listen for this action can close themselves.
                Intent intent1 = new Intent("com.talsaro.android.KidApp.activitys.ACTION_ACTIVITY_FINISH");
                sendBroadcast(intent1);
            }

            @Override
            public void button1OnClick() {
            }
        });

        dialogTwoButton.show(getFragmentManager(), null);
    }

    /**
     * Checks run in order: no cookie means not logged in, status 2 means shared already, and
     * anything else starts an upload.
     */
    @Click(R.id.activity_record_play_upload_progressbar_root)
    public void upload_progressbar_root_OnClick() {

        //分享
        if (SugrKidApp.sugrSDKHelper.getCookie() == null) {
            // Playback is paused and the toggle cleared before leaving for login, so the toggle
            // still matches the player on return.
            if (mRecordPlayer != null){
                activity_record_play_toggle.setChecked(false);
                mRecordPlayer.pause();
            }

            Intent intent = new Intent(this, LoginActivity_.class);
            startActivity(intent);
            return;
        }
        if (result_status == 2) {
            // After an upload, r_text6 holds the remote file url and r_text4 the story id, both
            // written by uploadRecordFile's completion.
            ShareManager.getInstance().showShareBoard(this, recordManager.getRecordLogList().get(position).r_text1, "",
                    result_coverurl, recordManager.getRecordLogList().get(position).r_text6,
                    recordManager.getRecordLogList().get(position).r_text4, null, 0);
            return;
        }

        if (requestManager == null) {
            requestManager = new RequestManager();
        }

        // A record with r_id, or without a cover in r_text2, uploads only the audio with no
        // picture id; otherwise the cover goes first and uploadPic chains to the audio upload.
        if (mRecordLog.r_id != null) {
            uploadRecordFile(null);
        } else {
            if (mRecordLog.r_text2 != null) {
                uploadPic();
            } else {
                uploadRecordFile(null);
            }
        }
    }


    /**
     * Requests an upload token and key for the cover, uploads the cover file with them, and on
     * completion passes the returned result._id to uploadRecordFile as the picture id. Progress
     * and failures are ignored.
     */
    public void uploadPic() {

        if (mRecordLog == null) {
            Toast.makeText(getApplicationContext(), "数据出错！", Toast.LENGTH_SHORT).show();
            return;
        }

        requestManager.sUploadUserStoryPic(result_coverurl, new SendUrl.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    LogUtil.e(response);
                    QiniuToken qiniuToken = JSON.parseObject(response, QiniuToken.class);
                    if (qiniuToken != null) {
                        HashMap<String, String> params = new HashMap<>();
                        // The author parameter is the _id carried in the token response.
                        params.put("x:author", qiniuToken.getResult().get_id());
                        QiniuUpload qiniuUpload = new QiniuUpload();
                        qiniuUpload.setiQiniuListener(new QiniuUpload.IQiniu() {
                            @Override
                            public void progress(int progress) {

                            }

                            @Override
                            public void complete(JSONObject jsonObject) {

                                // A null completion result, or one without result._id, stops the
                                // chain here, so the audio is not uploaded.
                                if (jsonObject != null) {
                                    LogUtil.e("json----" + jsonObject.toString());
                                    try {
                                        String _id = jsonObject.getJSONObject("result").getString("_id");
                                        uploadRecordFile(_id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        qiniuUpload.formUpload(result_coverurl, qiniuToken.getResult().getKey(), qiniuToken.getResult().getToken(), params);
                    }
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    /**
     * Requests a token and key for the local recording, starts the upload with its metadata, and
     * records the running upload in RecordManager.upload. Its listener then updates the share area
     * and, on completion, saves the returned url and id.
     */
    private void uploadRecordFile(final String picObjectId) {

        if (mRecordLog == null) {
            Toast.makeText(getApplicationContext(), "数据出错！", Toast.LENGTH_SHORT).show();
            return;
        }

        requestManager.sUploadTokenKey(mRecordLog.r_record, new SendUrl.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(response);
                QiniuToken qiniuToken = JSON.parseObject(response, QiniuToken.class);
                QiniuUpload qiniuUpload = new QiniuUpload();
                HashMap<String, String> params = new HashMap<>();
                params.put("x:title", mRecordLog.r_text1);
                params.put("x:author", qiniuToken.getResult().get_id());
                params.put("x:original", mRecordLog.r_text7);
                // r_text8 is parsed as epoch milliseconds; a non-numeric value throws
                // NumberFormatException inside this callback.
                params.put("x:createdAt", createdAtFormat.format(Long.parseLong(mRecordLog.r_text8)));
                // picObjectId is null when the upload was started without a picture.
                params.put("x:picture", picObjectId);
                qiniuUpload.formUpload(mRecordLog.r_record, qiniuToken.getResult().getKey(), qiniuToken.getResult().getToken(), params);

                // Registered under r_text9, the same key setup looks up, so a reopened screen can
                // attach its own progress listener.
                RecordManager.getInstance().upload.put(mRecordLog.r_text9, qiniuUpload);
                QiniuUpload.IQiniu iQiniu = new QiniuUpload.IQiniu() {
                    @Override
                    public void progress(int progress) {
                        activity_record_play_upload_progressbar.setProgress(progress);
                        activity_record_play_upload_progressbar_text.setText("分享中...");
                        // Disabling the share area during progress stops further taps from
                        // starting a second upload.
                        upload_progressbar_root.setEnabled(false);
                        upload_progressbar_root.setClickable(false);

                    }

                    @Override
                    public void complete(final JSONObject jsonObject) {
                        // A null result is left as is: the share area stays disabled and the
                        // status unchanged.
                        if (jsonObject != null) {

                            activity_record_play_upload_progressbar_text.setText(getString(R.string.share_to_child));
                            upload_progressbar_root.setEnabled(true);
                            upload_progressbar_root.setClickable(true);
                            // The status is written both to the database and to the shared list
                            // entry, so the list screen and a reopened screen both see the record
                            // as shared.
                            RecordLog.updateStatus(recordManager.getRecordLogList().get(position).r_text9, 2);
                            recordManager.getRecordLogList().get(position).r_status = 2;
                            Intent intent = new Intent();
                            intent.setAction("com.talsaro.android.record_list_update");
                            sendBroadcast(intent);
                            LogUtil.e("data " + jsonObject.toString());
                            try {
                                // The response's result.file.url and result._id are stored in the
                                // database and as r_text6 and r_text4 of the list entry at
                                // position, which is the entry mRecordLog was taken from.
                                String result_path = jsonObject.getJSONObject("result").getJSONObject("file").getString("url");
                                LogUtil.e("data error1");
                                String stotyId = jsonObject.getJSONObject("result").getString("_id");
                                LogUtil.e("data error2");
                                RecordLog.updateObjectIdAndResourceUrl(recordManager.getRecordLogList().get(position).r_text9, result_path, stotyId);
                                LogUtil.e("data error3");
                                RecordManager.getInstance().getRecordLogList().get(position).r_text4 = stotyId;

                                LogUtil.e("stotyid -----------------"+stotyId);

                                RecordManager.getInstance().getRecordLogList().get(position).r_text6 = result_path;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.e("data error");
                            }

                            // From now on a tap on the share area opens the share board instead of
                            // uploading.
                            result_status = 2;
                            // A screen closed meanwhile shows no share board.
                            if (!isFinishing()) {
                                ShareManager.getInstance().showShareBoard(RecordPlayActivity.this, mRecordLog.r_text1, "",
                                        mRecordLog.r_text2, mRecordLog.r_text6,
                                        mRecordLog.r_text4, null, 0);
                            }

                            try {
                                // The finished upload is dropped from the shared map; any
                                // exception here is ignored.
                                RecordManager.getInstance().upload.remove(mRecordLog.r_text9);
                            } catch (Exception e){

                            }
                        }

                    }

                };
                qiniuUpload.setiQiniuListener(iQiniu);
            }

            @Override
            public void onFailure(String e) {

            }
        });

    }


    /**
     * Closes the screen with the slide-out-to-right animation, the same as the hardware back key.
     */
    @Click(R.id.activity_record_play_back)
    public void activity_record_play_back_OnClick(View view) {

        finish();
        overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_right);

    }


    /**
     * Blurs the first bitmap passed in off the UI thread with SugrKidBlur, then sets the result as
     * the root layout's background on the UI thread.
     */
    public class BlurAsyncTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Only the first bitmap is used; any extra arguments are ignored.
            return SugrKidBlur.doBlurJniBitMap(params[0], 50, true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            activity_record_play_root.setBackground(new BitmapDrawable(result));
        }
    }


    @Override
    protected void onDestroy() {

        // Releases the player's resources and the request queue when the screen goes away.
        if (mRecordPlayer != null)
            mRecordPlayer.destory();
        mRequestQueue.stop();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with the slide-out animation; every key, back included, is still
        // passed to super.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.stay,R.anim.fragment_slide_out_to_right);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        // Request codes that have no registered SSO handler are handled by super alone.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
