/*
 * Settings screen for the child app, built by AndroidAnnotations, which calls
 * initMineConfigFragment once the views exist. It loads the two toggles and the cache label from
 * saved state, and hides logout when there is no cookie. onResume then ties the countdown label to
 * TimerManager through iTimer. Clearing the cache deletes record files on a worker thread and
 * sends "com.talsaro.clearCache"; onAction3 receives that broadcast and recomputes the label. Back
 * and a successful logout both pop this fragment and then call backButtonClickListener, so the
 * host must set it first with setBackButtonClickListener.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.activeandroid.ActiveAndroid;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.SugrKidHelper;
import com.talsaro.android.KidApp.activitys.MineConfigFeedBackActivity_;
import com.talsaro.android.KidApp.activitys.TimerActivity_;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.interfaces.ITimer;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.managers.TimerManager;
import com.talsaro.android.KidApp.models.entity.FavoriteLog;
import com.talsaro.android.KidApp.models.entity.MusicLog;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.FileManager;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton_;
import com.talsaro.android.KidApp.views.dialog.LoginRegisterDialog;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/*********************************************
 *@category 我的设置
 *********************************************/
@EFragment(R.layout.fragment_mine_config)
public class MineConfigFragment extends Fragment {
    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title ;
    /**
     * Host callback run after this fragment pops itself. It is used without a null check by back
     * and by a successful logout.
     */
    private BackButtonClickListener backButtonClickListener;
    @ViewById(R.id.fragment_mine_config_download_setting)
    ToggleButton fragment_mine_config_download_setting;

    @ViewById(R.id.fragment_mine_config_screenlock_setting)
    ToggleButton fragment_mine_config_screenlock_setting;

    @ViewById(R.id.fragment_mine_config_item_cache_size)
    TextView fragment_mine_config_item_cache_size;

    @ViewById(R.id.fragment_mine_config_item_timing_counting)
    TextView fragment_mine_config_item_timing_counting;
    @ViewById(R.id.fragment_mine_config_logout)
    Button fragment_mine_config_logout;
    /**
     * Last value read from FileManager; used only to build the cache label.
     */
    private long size ;
    private SugrKidHelper sugrKidHelper;
    /**
     * One dialog instance is kept for the fragment's life: showLogoutDialog shows it and the
     * logout callbacks dismiss it.
     */
    LoginRegisterDialog loginRegisterDialog = new LoginRegisterDialog();

    @AfterViews
    public void initMineConfigFragment(){
        fragment_back_header_title.setText(getString(R.string.fragment_mine_item_config));
        sugrKidHelper = SugrKidApp.getInstance().sugrSDKHelper;
        // The state is set before the listener is attached, so loading the saved value neither
        // writes it back nor shows a toast. The value is read from sugrKidHelper but written
        // through FileDownloadManager.
        fragment_mine_config_download_setting.setChecked(sugrKidHelper.isOnlyWifiDownload());
        fragment_mine_config_download_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FileDownloadManager.getInstance().setOnlyWifiDownload(isChecked);
                if (isChecked){
                    ToastComponent_.getInstance_(getActivity()).show("仅WiFi下载");
                }else{
                    ToastComponent_.getInstance_(getActivity()).show("取消仅WiFi下载");
                }
            }
        });
        // The same order as above: the saved screen-lock value is applied before the listener
        // exists, so only user taps reach setConfigOpenScreenLock.
        fragment_mine_config_screenlock_setting.setChecked(sugrKidHelper.isOpenScreenLock());
        fragment_mine_config_screenlock_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SugrKidApp.sugrSDKHelper.setConfigOpenScreenLock(isChecked);
                if (isChecked){
                    ToastComponent_.getInstance_(getActivity()).show("开启糖豆锁屏");
                }else{
                    ToastComponent_.getInstance_(getActivity()).show("关闭糖豆锁屏");
                }
            }
        });
        // A null cookie means no session, so the logout button is removed along with its layout
        // space.
        if (SugrKidApp.sugrSDKHelper.getCookie()==null){
            fragment_mine_config_logout.setVisibility(View.GONE);
        }
        // onResume reads timerManager, so this assignment must stay in the setup that runs before
        // the first resume.
        timerManager = TimerManager.getInstance();
        setCacheSize();
    }


    /**
     * Must be called before the user can press back or log out, since both call the listener.
     */
    public void setBackButtonClickListener(BackButtonClickListener backButtonClickListener){
        this.backButtonClickListener = backButtonClickListener;
    }

    /**
     * The number from getRecordCacheSize is shown as is, with "M" added: a value of 12 shows as
     * "12M". The method runs at setup and again after each clear-cache broadcast.
     */
    private void setCacheSize() {
        FileManager fileManager = new FileManager();
        size = fileManager.getRecordCacheSize();

        fragment_mine_config_item_cache_size.setText(size+"M");

    }

    private TimerManager timerManager;

    /**
     * Runs on each return to this screen, for example after TimerActivity_ closes. The listener is
     * registered again each time, so the label follows a timer started elsewhere. INVISIBLE keeps
     * the label's layout space.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (timerManager.isInitTimerCount()){
            fragment_mine_config_item_timing_counting.setVisibility(View.VISIBLE);
            timerManager.setTimerListener(iTimer);
        }else{
            fragment_mine_config_item_timing_counting.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A tick of 0 or 1000 hides the label instead of showing text. Any other value is formatted by
     * timerManager.getString, so a running timer updates the label on each tick.
     */
    public ITimer iTimer = new ITimer() {
        @Override
        public void getTime(long time) {
            if (time==0||time==1000){
                fragment_mine_config_item_timing_counting.setVisibility(View.INVISIBLE);
            }else{
            fragment_mine_config_item_timing_counting.setText(timerManager.getString(time));
            }
        }
    };

    /**
     * The progress text goes in under the key "text"; the dialog is a child of this fragment,
     * tagged with the class name.
     */
    private void showLogoutDialog(){
        Bundle args = new Bundle();
        args.putString("text",getResources().getString(R.string.logoutting));
        loginRegisterDialog.setArguments(args);
        loginRegisterDialog.show(getChildFragmentManager(),
                "MineConfigFragment");
    }

    /**
     * The local user info and cookie are cleared before the server call, and the progress dialog
     * is shown. Local logs are deleted and the screen is closed only when the reply text contains
     * "true"; otherwise only the dialog is closed.
     */
    @Click(R.id.fragment_mine_config_logout)
    public void fragment_mine_config_logout(){
        SharedMethodUtils shareUtils = new SharedMethodUtils();
        shareUtils.clearSharedValue(getActivity(), "userinfo");
        SugrKidApp.sugrSDKHelper.setCookie(null);
        showLogoutDialog();
        RequestManager requestManager = new RequestManager();
        requestManager.sLogout(new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String message) {
                // The session is already cleared here; only the progress dialog goes, as for a
                // reply without "true".
                loginRegisterDialog.dismiss();
            }

            @Override
            public void onSuccess(String message) {
                if(message.contains("true")){
                    // The three deletions are grouped into one database transaction.
                    // setTransactionSuccessful is reached only if all three return, and
                    // endTransaction in finally closes the transaction even when a delete throws,
                    // so partial deletions are not committed.
                    ActiveAndroid.beginTransaction();
                    try {
                        FavoriteLog.deleteAll();
                        MusicLog.deleteMainSongsLog(3);
                        RecordLog.deleteLogFromServer();
                        ActiveAndroid.setTransactionSuccessful();
                    }
                    finally{
                        ActiveAndroid.endTransaction();
                    }
                    // Other components are told about the logout through the "com.talsaro.logout"
                    // broadcast. backButtonClickListener must be set through the setter before
                    // this point.
                    Intent intent = new Intent();
                    intent.setAction("com.talsaro.logout");
                    getActivity().sendBroadcast(intent);
                    loginRegisterDialog.dismiss();
                    // The same exit as the back icon: pop this fragment, then notify the host.
                    getActivity().getSupportFragmentManager().popBackStack();
                    backButtonClickListener.onBackButtonClickListener();
                } else {
                    loginRegisterDialog.dismiss();
                }
            }
        });
    }

    /**
     * Touches on the root are consumed by returning true, so they do not pass through to whatever
     * lies beneath this stacked fragment. The view is then scaled by ViewUtil before it is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_config, container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ViewUtil.scaleContentView((ViewGroup) view) ;
        return view;
    }

    /**
     * 反馈
     */
    @Click(R.id.fragment_mine_config_item_feedback)
    public void fragment_mine_config_item_feedback(){
        Intent intent =new Intent(getActivity(), MineConfigFeedBackActivity_.class);
        startActivity(intent);
        // The new screen slides in from the right while this one stays in place.
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_right, R.anim.stay);
    }

    /**
     * 分享
     */
    @Click(R.id.fragment_mine_config_item_share)
    public void fragment_mine_config_item_share(){
        ShareManager.getInstance().showShareBoard(getActivity(), null, null, null, null, null, null, 1);
    }

    /**
     * 定时
     */
    @Click(R.id.fragment_mine_config_item_timing)
    public void fragment_mine_config_item_timing(){
        // When TimerActivity_ returns, onResume checks the timer again and shows or hides the
        // countdown.
        Intent intent = new Intent(getActivity(), TimerActivity_.class);
        startActivity(intent);
    }

    /**
     * 清除缓存
     */
    @Click(R.id.fragment_mine_config_cachesize)
    public void fragment_mine_config_cachesize(){
        // Button 1 is the cancel text and does nothing here. Button 2 confirms and starts the
        // deletion on a new thread, so file I/O stays off the main thread.
        DialogTwoButton dialog = createDialog(
                getResources().getString(R.string.clearCache),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok)).setTwoButtonClickListner(
                new DialogTwoButton.OnTwoButtonClickListner() {
                    @Override
                    public void button1OnClick() {


                    }

                    @Override
                    public void button2OnClick() {
                      new Thread(new Runnable() {
                          @Override
                          public void run() {
                              FileManager fileManager = new FileManager();
                              List<File> cacheFiles = fileManager.getRecordCacheList();
                              // The broadcast is sent only inside this branch, so when judgeList
                              // rejects the list the size label is not refreshed.
                              if (Utils.judgeList(cacheFiles)) {
                                  for (int i = 0; i < cacheFiles.size(); i++) {
                                      File file = cacheFiles.get(i);
                                      // Files already gone are skipped; the result of delete is
                                      // not checked, so a file that fails to delete still counts
                                      // toward the next size read.
                                      if (file.exists()) {
                                          file.delete();
                                      }
                                  }
                                  Intent intent = new Intent();
                                  intent.setAction("com.talsaro.clearCache");
                                  // The label is not touched from this worker thread; the
                                  // broadcast makes onAction3 refresh it on the main thread.
                                  SugrKidApp.applicationContext.sendBroadcast(intent);
                              }
                          }
                      }).start();

                    }
                });
        dialog.show(getActivity().getFragmentManager(),"");

    }

    /**
     * Only builds the dialog and sets its arguments. The caller must show it.
     */
    private DialogTwoButton createDialog(String text,
                                         String button1Text, String button2Text) {
        DialogTwoButton dialogTwoButton = new DialogTwoButton_();
        Bundle bundle = new Bundle();
        bundle.putString("ARGUMENT_BUTTON1_TEXT", button1Text);
        bundle.putString("ARGUMENT_BUTTON2_TEXT", button2Text);
        bundle.putString("ARGUMENT_CONTENT_TEXT", text);
        dialogTwoButton.setArguments(bundle);
        return dialogTwoButton;

    }

    /**
     * 返回
     */
    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon(){
        // Requires setBackButtonClickListener to have been called, since the listener is used
        // right after the pop.
        getActivity().getSupportFragmentManager().popBackStack();
        backButtonClickListener.onBackButtonClickListener();
    }


    /**
     * Fires after a clear-cache worker finishes and re-reads the size, so the label drops to what
     * is left on disk.
     */
    @Receiver(actions = "com.talsaro.clearCache")
    protected void onAction3(Intent intent) {
       setCacheSize();
    }


    /**
     * Lets the host react once this fragment has removed itself from the back stack.
     */
    public interface BackButtonClickListener{
        public void onBackButtonClickListener();
    }
}
