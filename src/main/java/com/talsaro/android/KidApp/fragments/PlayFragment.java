/*
 * Shows the now-playing screen for the track held by MusicUtils, with title, singer, cover, play,
 * like, next and previous buttons, a seek bar with time labels, and a play-mode button.
 * initPlayFragment restores the saved play mode and cover after the views are bound, and onResume
 * then calls initPlayer, which registers a Player.IPlayProgress callback that feeds the seek bar,
 * the time labels and the auto-advance. Button handlers change the shared Player and MusicUtils
 * singletons and then call updateUI, which redraws the labels and toggles and broadcasts
 * PlayListFragment.ACTION_REFRESH so the list screen redraws too. isDragging is shared between the
 * seek bar listener and the progress callback.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.PlayActivity;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.interfaces.IPlayActivityRefresh;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_play)
public class PlayFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, PlayActivity.Irefresh {
    /**
     * Broadcast action name exposed for other components; this class does not register for it
     * itself.
     */
    public final static String ACTION_UPDATE_PLAY = "com.talsaro.play_update";
    @ViewById(R.id.fragment_play_name)
    TextView fragment_play_name;
    @ViewById(R.id.fragment_play_singer_tv)
    TextView fragment_play_singer_tv;
    @ViewById(R.id.fragment_play_iv)
    ImageView fragment_play_iv;
    @ViewById(R.id.fragment_play_like_togglebutton)
    ToggleButton fragment_play_like_togglebutton;
    @ViewById(R.id.fragment_play_play_iv)
    ToggleButton fragment_play_play_iv;
    @ViewById(R.id.fragment_play_replay_iv)
    ImageView fragment_play_replay_iv;
    @ViewById(R.id.fragment_play_seekbar)
    SeekBar fragment_play_seekbar;
    @ViewById(R.id.fragment_play_duration)
    TextView fragment_play_duration;
    @ViewById(R.id.fragment_play_cur_duration)
    TextView fragment_play_cur_duration;
    // play mode cycle: order -> single circle -> random
    private int[] playMode = {Player.Constant.ORDER_PLAY_MODE, Player.Constant.SINGLE_CYCLE_MODE, Player.Constant.RANDOM_PLAY_MODE};
    private View view;
    private MusicModel currentMusicModel;
    private MusicUtils musicUtils;
    private int currentMusicPosition;
    /**
     * Formatted "m:ss" strings that onDuration last wrote to the two time labels.
     */
    private String musicCurrentPosition;
    private String musicDuration;
    /**
     * Track length in ms from the latest onDuration call; the seek bar maps its progress onto this
     * value.
     */
    private int current_duration = 0;
    /**
     * Target position in ms computed while the thumb moves, and passed to Player.seekto when the
     * touch ends.
     */
    private int seekbar_progress = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, so player callbacks do not move
     * the thumb or overwrite the time labels under the user's finger.
     */
    private boolean isDragging = false;
    Player player;
    PopupWindow popupWindow;
    SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();
    private IPlayActivityRefresh iPlayActivityRefresh;

    @AfterViews
    public void initPlayFragment() {
        player = Player.getInstance();
        // The host activity must implement IPlayActivityRefresh, or this cast throws
        // ClassCastException; onAction4 relies on this reference.
        iPlayActivityRefresh = (IPlayActivityRefresh) getActivity();
        // A stored mode other than -1 replaces the player's mode; on -1 the player's current mode
        // is written to the "Config" preferences instead, so later reads find a value.
        if (getPlayMode() != -1) {
            player.playMode = getPlayMode();
        } else {
            sharedMethodUtils.setIntegerSharedValue(getActivity(),
                    "Config",
                    "playMode",
                    Player.getInstance().playMode);
        }
        // Any other mode leaves the layout's default icon.
        switch (player.playMode) {
            case Player.Constant.ORDER_PLAY_MODE:
                fragment_play_replay_iv.setImageResource(R.mipmap.play_order_icon);
                break;
            case Player.Constant.RANDOM_PLAY_MODE:
                fragment_play_replay_iv.setImageResource(R.mipmap.play_random_icon);
                break;
            case Player.Constant.SINGLE_CYCLE_MODE:
                fragment_play_replay_iv.setImageResource(R.mipmap.play_single_icon);
                break;
        }

        updateCover();

    }

    /**
     * Loads cover.png from ConstantUtils.PHONE_CACHE_PATH into the cover view, falls back to the
     * play_icon image if decoding throws, and logs the time taken in ms.
     */
    private void updateCover() {
        long startTime = System.currentTimeMillis();
        try {
            fragment_play_iv.setImageBitmap(BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH + "/cover.png"));
        } catch (Exception e) {
            fragment_play_iv.setImageResource(R.mipmap.play_icon);
        }
        LogUtil.e("time :" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Reads the "playMode" integer from the "Config" preferences; initPlayFragment calls it twice
     * and compares the result with -1.
     */
    public Integer getPlayMode() {
        return sharedMethodUtils.getIntegerSharedValue(getActivity(),
                "Config",
                "playMode");
    }


    @Override
    public void onResume() {
        super.onResume();
        initPlayer();
        // initPlayer re-registers the progress callback, but it only fires on the next update, so
        // the bar and labels are seeded from the player's current values here to avoid showing
        // stale numbers until then.
        fragment_play_seekbar.setProgress(player.getCurrentProgress());
        fragment_play_seekbar.setSecondaryProgress(player.getCurrentSecondProgress());
        fragment_play_duration.setText(fromMsToMinute(player.getPlay_duration()));
        fragment_play_cur_duration.setText(fromMsToMinute(player.getPlay_current_duration()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On KitKat and later the fragment_play_v19 layout is used, otherwise fragment_play;
        // either way the tree is scaled by ViewUtil before it is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view = inflater.inflate(R.layout.fragment_play_v19, container, false);
        else
            view = inflater.inflate(R.layout.fragment_play, container, false);
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    /**
     * Fades the whole view by how far the alpha value reaches across the display width, cubed. For
     * example, 540 on a 1080 px wide screen gives 0.5, and 0.5³ = 0.125, so opacity falls off
     * quickly at low values. Zero is ignored and leaves the current alpha.
     */
    public void setAlpha(float alpha) {
        if (alpha != 0f) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            float changeAlpha = alpha / wm.getDefaultDisplay().getWidth();
            changeAlpha = changeAlpha * changeAlpha * changeAlpha;
            view.setAlpha(changeAlpha);
        }
    }

    public void initPlayer() {
        musicUtils = MusicUtils.getInstance();
        if (musicUtils.getCurrenMusicModel() != null) {
            currentMusicModel = musicUtils.getCurrenMusicModel();
            if (currentMusicModel != null) {
                updateUI();
            }
            // Position of the current model in the current play list, or -1 if List.indexOf does
            // not find it.
            currentMusicPosition = musicUtils.getCurrentMusiclList()
                    .indexOf(currentMusicModel);

            // Replaces any earlier progress listener on the shared Player, so only the latest
            // registration updates this fragment's views.
            player.setOnIPlayProgress(new Player.IPlayProgress() {

                @Override
                public void onProgress(int progress) {
                    if (!isDragging) {
                        fragment_play_seekbar.setProgress(progress);
                    }
                }

                @Override
                public void onSecondProgress(int second) {
                    fragment_play_seekbar.setSecondaryProgress(second);
                }

                @Override
                public void onDuration(int duration) {
                    if (!isDragging) {
                        current_duration = duration;
                        musicDuration = fromMsToMinute(duration);
                        fragment_play_duration.setText(musicDuration);
                        musicCurrentPosition = fromMsToMinute(player.getCurrentPositon());
                        fragment_play_cur_duration.setText(musicCurrentPosition);
                    }
                }

                @Override
                public void onComplete(boolean isComplete) {
                    // On completion the track always advances with musicUtils.next() here,
                    // whatever the play mode, before the labels are redrawn.
                    if (isComplete) {
                        musicUtils.next();
                        updateUI();
                    }
                }

                @Override
                public void onStart(boolean isPlay) {
                    // 更新UI
                    updateUI();
                    fragment_play_play_iv.setChecked(isPlay);
                }
            });
            fragment_play_seekbar.setOnSeekBarChangeListener(this);
        }

        // The heart's checked state is set from the favorite status here. A tap toggles it before
        // the click handler runs, which then sets it itself.
        if (currentMusicModel != null) {
            if (FavoriteManager.getInstance().isFavorite(0,
                    currentMusicModel.getId())) {
                fragment_play_like_togglebutton.setChecked(true);
            } else {
                fragment_play_like_togglebutton.setChecked(false);
            }
        }
    }

    private void updateUI() {
        LogUtil.d("ranger" + "-updateUI");
        if (musicUtils.getCurrenMusicModel() != null) {
            fragment_play_name.setText(musicUtils.getCurrenMusicModel().getName());
            if (musicUtils.getCurrenMusicModel().getSinger() != null) {
                fragment_play_singer_tv.setText(musicUtils.getCurrenMusicModel().getSinger());
            } else {
                fragment_play_singer_tv.setText(getResources().getString(R.string.unknown_artist));
            }
            // PLAY_STATUS is the one the play button treats as playing, so it shows the toggle as
            // checked.
            if (player.playStatus == Player.Constant.PLAY_STATUS) {
                fragment_play_play_iv.setChecked(true);
            } else {
                fragment_play_play_iv.setChecked(false);
            }

            if (FavoriteManager.getInstance().isFavorite(0,
                    musicUtils.getCurrenMusicModel().getId())) {
                fragment_play_like_togglebutton.setChecked(true);
            } else {
                fragment_play_like_togglebutton.setChecked(false);
            }

            Intent intent = new Intent();
            intent.setAction(PlayListFragment.ACTION_REFRESH);
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Plays the entry at position in the current play list on the UI thread: stores it as
     * MusicUtils's current model, starts it by URL and id, then redraws.
     */
    private void changeCurrentMusic(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentMusicModel = musicUtils.getCurrentMusiclList().get(position);
                musicUtils.setCurrenMusicModel(currentMusicModel);
                player.start(currentMusicModel.getUrl(),
                        currentMusicModel.getId());
                updateUI();
            }
        });
    }

    /**
     * Only records the index; nothing is played or redrawn here.
     */
    public void setCurrentMusicPositionFromPlayList(int position) {
        this.currentMusicPosition = position;
    }

    /**
     * The play toggle is set to checked after any next tap, whatever the prior status.
     */
    @Click(R.id.fragment_play_next_iv)
    public void fragment_play_next_iv() {
        // In single cycle mode, next uses nextCircle(). The other modes use next().
        if (player.playMode == Player.Constant.SINGLE_CYCLE_MODE) {
            musicUtils.nextCircle();
        } else {
            musicUtils.next();
        }
        updateUI();
        fragment_play_play_iv.setChecked(true);
    }

    @Click(R.id.fragment_play_pre_iv)
    public void fragment_play_pre_iv() {
        musicUtils.previous();
        updateUI();
        fragment_play_play_iv.setChecked(true);
    }

    @Click(R.id.fragment_play_play_iv)
    public void fragment_play_play_iv() {
        if (currentMusicModel != null) {
            // STOP_STATUS starts the track from its URL, PLAY_STATUS pauses, and any other status
            // resumes.
            if (player.playStatus == Player.Constant.STOP_STATUS) {
                player.start(currentMusicModel.getUrl(), currentMusicModel.getId());
                fragment_play_play_iv.setChecked(true);
            } else if (player.playStatus == Player.Constant.PLAY_STATUS) {
                player.pause();
                fragment_play_play_iv.setChecked(false);
            } else {
                player.play();
                fragment_play_play_iv.setChecked(true);
            }
        }

    }

    @Click(R.id.fragment_play_like_togglebutton)
    public void fragment_play_like_togglebutton() {
        if (currentMusicModel != null) {
            // The tapped state is already applied when this runs, so checked means the user has
            // just liked the track: it is added with FavoriteManager and saved to the database
            // with type 3.
            if (fragment_play_like_togglebutton.isChecked()) {
                FavoriteManager.getInstance().addFavorite(0,
                        currentMusicModel.getId());
                currentMusicModel.saveInDatabase(3);
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.toast_add_my_favorite_music),
                        Toast.LENGTH_SHORT).show();
                fragment_play_like_togglebutton.setChecked(true);
            } else {
                FavoriteManager.getInstance().addFavorite(0,
                        currentMusicModel.getId());
                currentMusicModel.deleteInDatebase(3);
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.toast_unlike_done),
                        Toast.LENGTH_SHORT).show();
                fragment_play_like_togglebutton.setChecked(false);
            }
        }
    }

    @Click(R.id.fragment_play_download_iv)
    public void fragment_play_download_iv() {
        if (currentMusicModel != null) {
            FileDownloadManager.getInstance().addFileDownloadTask(currentMusicModel);
        }

    }

    @Click(R.id.fragment_play_replay_iv)
    public void fragment_play_replay_iv() {
        // Moves to the next entry of playMode, wrapping at the end. For example, RANDOM_PLAY_MODE
        // is at index 2, and (2+1)%3 = 0 gives ORDER_PLAY_MODE. A mode that is not in the array
        // stays unchanged, and the switch below does nothing.
        for (int i = 0; i < playMode.length; i++) {
            if (player.playMode == playMode[i]) {
                player.playMode = playMode[(i + 1) % playMode.length];
                break;
            }
        }
        switch (player.playMode) {
            case Player.Constant.ORDER_PLAY_MODE:
                fragment_play_replay_iv.setImageResource(R.mipmap.play_order_icon);
                // Every mode refills the current play list from the full music list before any
                // reordering, so a switch out of random mode restores the list's original order.
                musicUtils.getCurrentMusiclList().clear();
                musicUtils.getCurrentMusiclList().addAll(musicUtils.getMusicList());
                // The mode is saved so initPlayFragment can restore it the next time the fragment
                // is created.
                sharedMethodUtils.setIntegerSharedValue(getActivity(),
                        "Config",
                        "playMode",
                        player.playMode);
                toast("已切换到顺序播放");

                break;
            case Player.Constant.RANDOM_PLAY_MODE:
                fragment_play_replay_iv.setImageResource(R.mipmap.play_random_icon);
                musicUtils.getCurrentMusiclList().clear();
                musicUtils.getCurrentMusiclList().addAll(musicUtils.getMusicList());
                // Only random mode shuffles the list after the refill.
                musicUtils.shuffle();
                sharedMethodUtils.setIntegerSharedValue(getActivity(),
                        "Config",
                        "playMode",
                        player.playMode);
                toast("已切换到随机播放");

                break;
            case Player.Constant.SINGLE_CYCLE_MODE:
                fragment_play_replay_iv.setImageResource(R.mipmap.play_single_icon);
                musicUtils.getCurrentMusiclList().clear();
                musicUtils.getCurrentMusiclList().addAll(musicUtils.getMusicList());
                sharedMethodUtils.setIntegerSharedValue(getActivity(),
                        "Config",
                        "playMode",
                        player.playMode);
                toast("已切换到单曲循环");

                break;

        }

    }

    @Click(R.id.fragment_play_share_iv)

    public void fragment_play_share_iv() {
        if (currentMusicModel != null) {
            // Shares the track's name, image URL, play URL and id, with empty strings and 0 for
            // the other arguments.
            ShareManager.getInstance().showShareBoard(getActivity(),
                    currentMusicModel.getName(),
                    "",
                    currentMusicModel.getImageurl(),
                    currentMusicModel.getUrl(),
                    currentMusicModel.getId(),
                    "",
                    0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open popup is dismissed and dropped when the fragment pauses.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Maps the bar position onto the track length; for example, a 200000 ms track with
        // progress 50 on a max of 100 gives 100000 ms, which onStopTrackingTouch later seeks to.
        seekbar_progress = current_duration * progress
                / fragment_play_seekbar.getMax();
        // The label uses a fixed divisor of 100, so it matches seekbar_progress only when the
        // bar's max is 100.
        int seekDuration = current_duration * progress / 100;
        fragment_play_cur_duration.setText(fromMsToMinute(seekDuration));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks before clearing isDragging, so a progress callback that arrives in between cannot
        // snap the thumb back to the old position.
        player.seekto(seekbar_progress);
        isDragging = false;
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds, with minutes not wrapped into
     * hours. For example, 65000 ms gives second 65, minute 1 and remainder 5, so "1:05"; 3720000
     * ms gives "62:00".
     */
    public String fromMsToMinute(int ms) {
        int second = ms / 1000;
        int minute = second / 60;
        return minute + ":"
                + (second % 60 > 9 ? second % 60 : ("0" + second % 60));
    }

    @Override
    public void refresh() {
        currentMusicModel = musicUtils.getCurrenMusicModel();
        updateUI();
    }

    private void toast(String string) {
        ToastComponent_.getInstance_(getActivity()).show(string);
    }

    /**
     * On the bottom-bar update broadcast, the host activity refreshes first and then the cover
     * image is reloaded from the cache file.
     */
    @Receiver(actions = "com.talsaro.main_bottom_update")
    protected void onAction4(Intent intent) {
        iPlayActivityRefresh.iRefresh();
        updateCover();
    }

    /**
     * The timer-finish broadcast only redraws, so the play toggle follows whatever status the
     * player holds then.
     */
    @Receiver(actions = "com.talsaro.android.KidApp.managers.TIMER_FINISH")
    public void onAction5(Intent intent) {
        updateUI();
    }
}
