/*
 * Shows a lock-screen overlay with a clock, the current track and playback controls. onCreate
 * makes the window fullscreen and visible over the keyguard, and a swipe from the left edge
 * dismisses it. After the views bind, the cover and blurred background are decoded from cached
 * PNGs and the play toggle is wired to Player. Track info is read from MusicUtils, and a thread
 * refreshes the clock until the activity finishes. A com.talsaro.main_bottom_update broadcast
 * reloads the images in the background and refreshes the track info, and the user-leave hint
 * closes the screen.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.ImageUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_screen_lock)
public class ScreenLockActivity extends SwipeBackActivity{

    @ViewById(R.id.activity_screen_lock_root)
    ViewGroup activity_screen_lock_root;
    @ViewById(R.id.activity_screen_lock_time)
    TextView activity_screen_lock_time;
    @ViewById(R.id.activity_screen_lock_date)
    TextView activity_screen_lock_date;
    @ViewById(R.id.activity_screen_lock_weekday)
    TextView activity_screen_lock_weekday;
    @ViewById(R.id.activity_screen_lock_sliding_arrow)
    ImageView activity_screen_lock_sliding_arrow;

    @ViewById(R.id.activity_screen_lock_imageview)
    ImageView activity_screen_lock_imageview;

    @ViewById(R.id.activity_screen_lock_title)
    TextView activity_screen_lock_title;
    @ViewById(R.id.activity_screen_lock_artist)
    TextView activity_screen_lock_artist;
    @ViewById(R.id.activity_screen_lock_play)
    ToggleButton activity_screen_lock_play;
    @ViewById(R.id.activity_screen_lock_background)
    ImageView activity_screen_lock_background;

    /**
     * Written by UpdateImageviewAsyncTask on a background thread and read back in its
     * onPostExecute.
     */
    private Bitmap cover,background;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Lets the activity appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Also hides the navigation and status bars through the decor view, on top of the window
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Only a swipe starting at the left edge triggers the swipe-back dismissal.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        LogUtil.d("alien-init screen lock --1 " + System.currentTimeMillis());

    }
    @AfterViews
    public void initScreenLock(){
        ViewUtil.scaleContentView(activity_screen_lock_root);

        // The frame animation is set as the background so that getBackground returns the
        // AnimationDrawable cast on the next line.
        activity_screen_lock_sliding_arrow.setBackgroundResource(R.drawable.sliding_unlock_frame_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) activity_screen_lock_sliding_arrow.getBackground();
        animationDrawable.start();
        try {
            //get current album cover
            Bitmap bitmap = BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH+"/cover.png");
            // decodeFile returns null when the file is missing, so the cover is replaced only when
            // one was cached.
            if(bitmap!=null) {
                activity_screen_lock_imageview.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
            }
        } catch (Exception e) {}

        try {
            //get blurred background
            Bitmap bitmap = BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH+"/blur.png");
            // Here a null bitmap is passed straight through, which leaves the background empty.
            activity_screen_lock_background.setImageBitmap(bitmap);
        } catch (Exception e) {
        }
        //play / pause toggle
        activity_screen_lock_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked means playing; toggling calls Player directly.
                if(isChecked){
                    Player.getInstance().play();
                }else{
                    Player.getInstance().pause();
                }
            }
        });
        // Runs after the listener is attached, so if setChecked flips the toggle, it also calls
        // play or pause.
        updatePlayInfo();

        // A new clock thread starts each time the views bind; it stops on its own once isFinishing
        // returns true.
        TimeThread timeThread = new TimeThread();
        timeThread.start();

        LogUtil.d("alien-init screen lock --2 " + System.currentTimeMillis());

    }

    @Click(R.id.activity_screen_lock_next)
    public void activity_screen_lock_next(){
        MusicUtils.getInstance().next();
    }
    @Click(R.id.activity_screen_lock_previous)
    public void activity_screen_lock_previous(){
        MusicUtils.getInstance().previous();
    }

    @Receiver(actions = {"com.talsaro.main_bottom_update"})
    protected void onAction(Intent intent) {
            // The images decode off the UI thread, while the text fields update at once.
            new UpdateImageviewAsyncTask().execute();
            updatePlayInfo();
    }

    /**
     * update play information
     */
    private void updatePlayInfo(){
        //set play button status
        activity_screen_lock_play.setChecked(Player.getInstance().playStatus == Player.Constant.PLAY_STATUS);
        //set play information
        activity_screen_lock_title.setText(MusicUtils.getInstance().getCurrenMusicModel().getName());
        String artist = MusicUtils.getInstance().getCurrenMusicModel().getSinger();
        // A null or empty singer falls back to the unknown_artist string.
        if(artist!=null &&!artist.equals("")){
            activity_screen_lock_artist.setText(artist);
        }else{
            activity_screen_lock_artist.setText(getString(R.string.unknown_artist));
        }

    }
    @Override
    protected void onUserLeaveHint() {
        LogUtil.d("alien-home onUserLeaveHint");
        // Leaving by Home or by switching tasks finishes the screen instead of keeping it in the
        // back stack.
        finish();
        super.onUserLeaveHint();
    }

    public class TimeThread extends Thread {
        @Override
        public void run() {
            // Wakes every 100 ms, so the minute display changes within a tenth of a second. The
            // do-while runs at least once and exits on the first check after finish is called.
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取系统时间
                        Calendar mCalendar = Calendar.getInstance();
                        // Gives 24-hour time such as 09:05; the date below uses MM.dd, such as
                        // 03.14.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        String str = simpleDateFormat.format(new Date());
                        activity_screen_lock_time.setText(str);
                        simpleDateFormat = new SimpleDateFormat("MM.dd", Locale.getDefault());
                        activity_screen_lock_date.setText(simpleDateFormat.format(new Date()));
                        // Calendar numbers the days from 1 for Sunday to 7 for Saturday, and that
                        // number is what Utils.getWeekString receives.
                        activity_screen_lock_weekday.setText(Utils.getWeekString(mCalendar.get(Calendar.DAY_OF_WEEK)));

                    }
                });
            } while (!isFinishing());
        }
    }

    public class UpdateImageviewAsyncTask extends AsyncTask<Void,Void,Bitmap >{
        @Override
        protected Bitmap doInBackground(Void... params) {
            // Both files are decoded in the background, and a missing file yields null.
            cover = BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH+"/cover.png");
            background = BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH+"/blur.png");
            return cover;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Only a non-null cover updates the views, so the background is refreshed only
            // together with the cover.
            if(bitmap!=null) {
                activity_screen_lock_imageview.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
                activity_screen_lock_background.setImageBitmap(background);
            }
        }
    }
    /**
     * The back key is swallowed; the home key closes the lock screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d("alien-home:"+keyCode);
        // After finishing on Home, the code falls through to the back check, so Home still reaches
        // super.
        if(keyCode == KeyEvent.KEYCODE_HOME){
            finish();
            LogUtil.d("alien-home");
        }
        // Back returns true without calling super, so the activity stays open; every other key
        // gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){

        }else{
            return super.onKeyDown(keyCode,event);
        }
        return true;
}

}
