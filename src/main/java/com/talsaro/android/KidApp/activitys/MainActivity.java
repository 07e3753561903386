/*
 * Hosts the listening home screen. MainFragment_ is added once into activity_main_fragment, later
 * screens are stacked over it through the IReplace methods, and a bottom bar mirrors MusicUtils'
 * current song and the Player status. updateBottom redraws the bar from onResume, after play or
 * pause, from the Player listener set on each resume, and on broadcasts received while the screen
 * is in front. A second receiver lives from onCreate to onDestroy and opens the lock-screen player
 * when the display turns off during playback. On destroy the current song info and the helper data
 * are saved.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.fragments.MainFragment_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.TimerManager;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton_;
import com.talsaro.android.KidApp.views.dialog.MainPlayListDialogFragment_;

/**
 * Listening home: MainFragment_ with the screens the fragments open on top of it through IReplace,
 * and a play bar at the bottom (current song, play/pause, playlist; a tap opens the player).
 */
public class MainActivity extends BaseFragmentActivity implements IReplace {
    /**
     * Also the intent action: the receiver matches on it to show the download question instead of
     * redrawing the bar.
     */
    public static final String ACTION_SET_ONLY_WIFI_DOWNLOAD = "com.talsaro.android.KidApp.views.dialog.SetOnlyWifiDownloadDialog";
    public static final String ACTION_MAIN_BOTTOM_UPDATE = "com.talsaro.main_bottom_update";

    ViewGroup activity_main_root;
    ImageView activity_main_bottom_cover;
    TextView activity_main_bottom_name;
    TextView activity_main_bottom_singer;
    ToggleButton activity_main_bottom_play;

    private Player player = Player.getInstance();
    private MusicUtils musicUtils = MusicUtils.getInstance();

    /**
     * Registered while the screen is in front: cover and play state changes, and the only-Wi-Fi
     * question that FileDownloadManager asks before a download on a mobile network.
     */
    private BroadcastReceiver bottomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every other action in the filter, including TimerManager's timer-finish, only
            // redraws the bar.
            if (ACTION_SET_ONLY_WIFI_DOWNLOAD.equals(intent.getAction())) {
                showOnlyWifiDialog((MusicModel) intent.getSerializableExtra("MusicModel"));
            } else {
                updateBottom();
            }
        }
    };

    /**
     * Registered for the life of the screen: when the screen goes off during playback and the lock
     * setting is on, the lock-screen player is shown.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player.playStatus == Player.Constant.PLAY_STATUS
                    && SugrKidApp.sugrSDKHelper.isOpenScreenLock()) {
                startActivity(new Intent(MainActivity.this, ScreenLockActivity_.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        activity_main_root = (ViewGroup) findViewById(R.id.activity_main_root);
        activity_main_bottom_cover = (ImageView) findViewById(R.id.activity_main_bottom_cover);
        activity_main_bottom_name = (TextView) findViewById(R.id.activity_main_bottom_name);
        activity_main_bottom_singer = (TextView) findViewById(R.id.activity_main_bottom_singer);
        activity_main_bottom_play = (ToggleButton) findViewById(R.id.activity_main_bottom_play);
        ViewUtil.scaleContentView(activity_main_root);

        // On recreation the fragment manager restores MainFragment_ by itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_main_fragment, new MainFragment_())
                    .commit();
        }

        findViewById(R.id.activity_main_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current song the tap does nothing, so the player screen never opens
                // empty.
                if (musicUtils.getCurrenMusicModel() == null) {
                    return;
                }
                startActivity(new Intent(MainActivity.this, PlayActivity_.class));
                overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
            }
        });
        activity_main_bottom_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPause();
            }
        });
        findViewById(R.id.activity_main_bottom_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainPlayListDialogFragment_().show(getSupportFragmentManager(), "MainPlayList");
            }
        });

        // Registered in onCreate rather than onResume so it still receives screen-off after
        // onPause, which Android calls when the display turns off; onDestroy unregisters it.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(ACTION_MAIN_BOTTOM_UPDATE);
        filter.addAction(TimerManager.ACTION_TIMER_FINISH);
        filter.addAction(ACTION_SET_ONLY_WIFI_DOWNLOAD);
        // Paired with the unregister in onPause, so each registration is undone once;
        // unregistering a receiver that is not registered would throw.
        registerReceiver(bottomReceiver, filter);

        // The player screen sets its own listener; the bar takes it back when it is in front again.
        player.setOnIPlayProgress(new Player.IPlayProgress() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSecondProgress(int progress) {
            }

            @Override
            public void onStart(boolean isStart) {
                refreshBottom();
            }

            @Override
            public void onComplete(boolean isComplete) {
                // At the end of a song the next one starts, as on the player screen.
                if (isComplete) {
                    musicUtils.next();
                    refreshBottom();
                }
            }

            @Override
            public void onDuration(int progress) {
            }
        });
        // Brings the bar up to date with whatever changed while another screen was in front.
        updateBottom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Until the next onResume this screen receives neither bar updates nor the only-Wi-Fi
        // question.
        unregisterReceiver(bottomReceiver);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, then the song info and helper data are saved before the
        // activity is torn down.
        unregisterReceiver(screenOffReceiver);
        musicUtils.saveCurrentMusicInfo();
        SugrKidApp.sugrSDKHelper.saveDataInShare();
        super.onDestroy();
    }

    private void refreshBottom() {
        // Views are updated through runOnUiThread, so this can be called from Player callbacks on
        // whatever thread they arrive.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBottom();
            }
        });
    }

    /**
     * Same rules as the player screen: a stopped song is started again, a playing one paused, a
     * paused one resumed.
     */
    private void playOrPause() {
        MusicModel current = musicUtils.getCurrenMusicModel();
        if (current == null) {
            // A ToggleButton flips its checked state before the click listener runs, so it is set
            // back to unchecked when there is nothing to play.
            activity_main_bottom_play.setChecked(false);
            return;
        }
        if (player.playStatus == Player.Constant.STOP_STATUS) {
            musicUtils.playMusic(current);
        } else if (player.playStatus == Player.Constant.PLAY_STATUS) {
            player.pause();
        } else {
            player.play();
        }
        // Redraws the toggle from the real play status, replacing the flip the click already made.
        updateBottom();
    }

    private void showOnlyWifiDialog(final MusicModel musicModel) {
        // An intent without the MusicModel extra is ignored, and no dialog is shown.
        if (musicModel == null) {
            return;
        }
        DialogTwoButton dialog = new DialogTwoButton_();
        Bundle bundle = new Bundle();
        bundle.putString(DialogTwoButton.ARGUMENT_CONTENT_TEXT, getString(R.string.na_only_wifi_download_tip));
        bundle.putString(DialogTwoButton.ARGUMENT_BUTTON1_TEXT, getString(R.string.na_cancel));
        bundle.putString(DialogTwoButton.ARGUMENT_BUTTON2_TEXT, getString(R.string.na_continue_download));
        dialog.setArguments(bundle);
        dialog.setTwoButtonClickListner(new DialogTwoButton.OnTwoButtonClickListner() {
            @Override
            public void button1OnClick() {
            }

            @Override
            public void button2OnClick() {
                // Continuing turns the only-Wi-Fi setting off, as the settings switch would.
                FileDownloadManager.getInstance().setOnlyWifiDownload(false);
                FileDownloadManager.getInstance().addFileDownloadTask(musicModel);
            }
        }).show(getFragmentManager(), "SetOnlyWifiDownloadDialog");
    }

    @Override
    public void play() {
        // Play requests from fragments follow the same rules as the bar's toggle.
        playOrPause();
    }

    /**
     * commitAllowingStateLoss lets fragments open screens even after the state was saved, without
     * throwing; such a transaction can be lost if the activity is later restored.
     */
    @Override
    public void replace(Fragment fragment) {
        // Added over the current screen, which stays below; back pops it.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_in_from_right, R.anim.stay,
                        R.anim.stay, R.anim.fragment_slide_out_to_right)
                .add(R.id.activity_main_fragment, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void replaceWithParams(Fragment fragment, Bundle bundle) {
        // Callers reuse and clear their bundle, so the fragment gets its own copy.
        fragment.setArguments(new Bundle(bundle));
        replace(fragment);
    }

    /**
     * The fragment already carries its arguments.
     */
    @Override
    public void replaceWithParamsClasses(Fragment fragment) {
        // The arguments are not copied here, so the caller must not change its Bundle after this
        // call.
        replace(fragment);
    }

    @Override
    public void updateBottom() {
        MusicModel current = musicUtils.getCurrenMusicModel();
        if (current == null) {
            // With no song, the cover is left as it was; only the texts and the toggle are reset.
            activity_main_bottom_name.setText(R.string.na_main_bottom_no_song);
            activity_main_bottom_singer.setText("");
            activity_main_bottom_play.setChecked(false);
            return;
        }
        activity_main_bottom_name.setText(current.getName());
        activity_main_bottom_singer.setText(current.getSinger() != null
                ? current.getSinger() : getString(R.string.unknown_artist));
        // The toggle shows checked only in PLAY_STATUS, so both paused and stopped appear
        // unchecked.
        activity_main_bottom_play.setChecked(player.playStatus == Player.Constant.PLAY_STATUS);
        // SugrKidService writes the small cover of the current song and then sends
        // main_bottom_update.
        Bitmap cover = BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH + "/thumbnail_cover.png");
        // decodeFile returns null when the file is missing or cannot be decoded, and in that case
        // the previous cover stays on screen.
        if (cover != null) {
            activity_main_bottom_cover.setImageBitmap(cover);
        }
    }
}
