/*
 * Logs in with a phone number and password, then brings local and account data together. The OK
 * handler checks both fields with RegisterActivity's patterns and shows a progress dialog that
 * also blocks repeat taps. It then posts the number and the MD5 of the password. A successful
 * reply is stored through saveUserInfo, and the returned cookie is written to preferences and
 * given to the SDK helper. synchronizeInfo then starts the favourite and recording requests
 * without waiting on them. If the child was edited in the guide, syncUserInfo first pushes it to
 * the account; both paths end in finishLogin, which clears the guide flag, broadcasts the home
 * reload and closes the screen.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.Record;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.UserInfo;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MD5Utils;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.LoginRegisterDialog;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * Phone and password login. On success the user info and cookie are stored, favourites and
 * recordings are synced with the server, and login_updata_main tells the home screen to reload.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    public static final String ACTION_LOGINACTIVITY_FINISH = "com.talsaro.loginactivity_finish";

    @ViewById(R.id.activity_login_root)
    LinearLayout activity_login_root;
    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;
    @ViewById(R.id.activity_login_phone_num)
    EditText activity_login_phone_num;
    @ViewById(R.id.activity_login_pwd)
    EditText activity_login_pwd;

    private RequestManager requestManager = new RequestManager();
    private SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();
    /**
     * The dialog's isAdded state is the in-progress flag read at the top of the OK handler, so it
     * must be shown before the request starts.
     */
    final LoginRegisterDialog loginRegisterDialog = new LoginRegisterDialog();

    @AfterViews
    public void initLoginActivity() {
        ViewUtil.scaleContentView(activity_login_root);
        fragment_back_header_title.setText(getString(R.string.na_login_title));
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon(View v) {
        hideKeyBoard(v);
        finish();
        // overridePendingTransition is called right after finish() so the slide animation applies
        // to this exit.
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
    }

    @Click(R.id.activity_login_register)
    public void activity_login_register() {
        startActivity(new Intent(this, RegisterActivity_.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Click(R.id.activity_login_forget)
    public void activity_login_forget() {
        startActivity(new Intent(this, ForgetPwd1Activity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Click(R.id.activity_login_ok_bt)
    public void activity_login_ok_bt(View v) {
        hideKeyBoard(v);
        // A login is already running.
        if (loginRegisterDialog.isAdded()) {
            return;
        }
        // Spaces are stripped only from the phone number; the password is just trimmed, so spaces
        // inside it count against REGEX_PASSWORD.
        String phoneNum = activity_login_phone_num.getText().toString().trim().replaceAll(" ", "");
        String pwd = activity_login_pwd.getText().toString().trim();
        if (!Pattern.matches(RegisterActivity.REGEX_MOBILE, phoneNum)) {
            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.activity_register_phone_error));
            return;
        }
        if (!Pattern.matches(RegisterActivity.REGEX_PASSWORD, pwd)) {
            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.na_login_pwd_error));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("text", getString(R.string.na_logging_in));
        loginRegisterDialog.setArguments(bundle);
        loginRegisterDialog.show(getSupportFragmentManager(), "LoginActivity");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNum);
        // The password leaves the phone only as MD5Utils.md5 of what was typed.
        params.put("password", MD5Utils.md5(pwd));
        // In onSuccess results[0] is read as the response body and results[1] as the cookie;
        // onCookie stays empty because the cookie is taken from results[1].
        requestManager.sLogin(params, new SendUrl.HttpCallBackWithCookie() {
            @Override
            public void onFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.timeout));
                    }
                });
            }

            @Override
            public void onSuccess(String[] results) {
                LogUtil.d("login:" + results[0]);
                // A null body or one without the text "true" counts as a failed login: nothing is
                // stored, and the dialog is dismissed together with the toast on the UI thread.
                if (results[0] == null || !results[0].contains("true")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.na_login_failed));
                        }
                    });
                    return;
                }
                // The flag is read once, before saveUserInfo uses it to decide whether to keep the
                // account's child birthday and gender, and before finishLogin clears it.
                boolean isEditInGuidePage = SugrKidApp.sugrSDKHelper.isEditChildInfoInGuidePage();
                saveUserInfo(results[0], isEditInGuidePage);
                // Without a cookie in the reply, the stored cookie and the helper's cookie are
                // left as they were.
                if (results[1] != null) {
                    sharedMethodUtils.setStringSharedValue(getApplicationContext(), "userinfo", "cookie", results[1]);
                    SugrKidApp.sugrSDKHelper.setCookie(results[1]);
                }
                // Its three requests are only started here; finishing the login does not wait for
                // any of them.
                synchronizeInfo();
                // Child info entered in the guide before logging in goes to the account.
                if (isEditInGuidePage) {
                    syncUserInfo();
                } else {
                    finishLogin();
                }
            }

            @Override
            public void onCookie(String cookie) {
            }
        });
    }

    /**
     * RegisterActivity sends this after a successful signup, which also logs the user in.
     */
    @Receiver(actions = ACTION_LOGINACTIVITY_FINISH)
    public void onLoginActivityFinish() {
        finish();
    }

    private void dismissDialog() {
        try {
            loginRegisterDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishLogin() {
        // Cleared first so that a later login on this device takes the account's child data again.
        SugrKidApp.sugrSDKHelper.setEditChildInfoInGuidePage(false);
        Intent intent = new Intent();
        // The broadcast goes out before the screen closes so the home screen reloads for the new
        // account.
        intent.setAction("com.talsaro.android.login_updata_main");
        sendBroadcast(intent);
        // Dismiss and finish are posted to the UI thread because finishLogin is reached from
        // network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                finish();
            }
        });
    }

    /**
     * The child's birthday and gender from the account are kept only when the guide did not set
     * them on this phone.
     */
    private void saveUserInfo(String response, boolean isEditInGuidePage) {
        // The whole reply replaces the helper's UserInfo; if it has no result, picture, name,
        // child data and the stored mobile and _id keep their old values.
        SugrKidApp.sugrSDKHelper.setUserInfo(JSON.parseObject(response, UserInfo.class));
        UserInfo.ResultEntity resultEntity = SugrKidApp.sugrSDKHelper.getUserInfo().getResult();
        if (resultEntity == null) {
            return;
        }
        if (resultEntity.getProfile() != null) {
            // An avatar object takes precedence over the plain picture field: when an avatar is
            // present, picture is not read even if the avatar URL fails Utils.judgeString.
            if (resultEntity.getProfile().getAvatar() != null) {
                String pictureUrl = resultEntity.getProfile().getAvatar().getUrl();
                if (Utils.judgeString(pictureUrl))
                    SugrKidApp.sugrSDKHelper.setUserPicture(pictureUrl);
            } else {
                String userPicture = resultEntity.getProfile().getPicture();
                if (Utils.judgeString(userPicture))
                    SugrKidApp.sugrSDKHelper.setUserPicture(userPicture);
            }
            String userName = resultEntity.getProfile().getName();
            if (Utils.judgeString(userName))
                SugrKidApp.sugrSDKHelper.setUserName(userName);
        }
        // When the guide set the child info on this phone, the account's birthday and gender are
        // skipped so syncUserInfo can send the local ones up instead.
        if (resultEntity.getBaby() != null && !isEditInGuidePage) {
            String birthDay = resultEntity.getBaby().getBirthday();
            String gender = resultEntity.getBaby().getGender();
            if (Utils.judgeString(birthDay))
                SugrKidApp.sugrSDKHelper.setUserChildBirthDay(birthDay);
            if (Utils.judgeString(gender))
                SugrKidApp.sugrSDKHelper.setUserChildGender(gender);
        }
        // Mobile and _id go into the same "userinfo" preferences file as the cookie, each only
        // when it passes Utils.judgeString.
        if (Utils.judgeString(resultEntity.getMobile()))
            sharedMethodUtils.setStringSharedValue(getApplicationContext(), "userinfo", "mobile", resultEntity.getMobile());
        if (Utils.judgeString(resultEntity.get_id()))
            sharedMethodUtils.setStringSharedValue(getApplicationContext(), "userinfo", "_id", resultEntity.get_id());
    }

    /**
     * Sends the local child info to the account and keeps what the server answers; the login ends
     * either way.
     */
    private void syncUserInfo() {
        // Missing local values are sent as empty strings rather than null.
        String childName = SugrKidApp.sugrSDKHelper.getUserName();
        String childGender = SugrKidApp.sugrSDKHelper.getUserChildGender();
        String childBirthday = SugrKidApp.sugrSDKHelper.getUserChildeBirthDay();
        requestManager.sPostChildInfo(childName != null ? childName : "", childGender != null ? childGender : "",
                childBirthday != null ? childBirthday : "", new SendUrl.HttpCallBackWithCookie() {
            // On failure the local child info stays as it is, and the login still finishes.
            @Override
            public void onFailure(String error) {
                finishLogin();
            }

            @Override
            public void onSuccess(String[] result) {
                // A returned field replaces the local value only when it passes Utils.judgeString;
                // other fields keep the value that was sent.
                if (Utils.judgeString(result[0])) {
                    JSONObject res = JSON.parseObject(result[0]).getJSONObject("result");
                    if (res != null) {
                        if (Utils.judgeString(res.getString("name")))
                            SugrKidApp.sugrSDKHelper.setUserName(res.getString("name"));
                        if (Utils.judgeString(res.getString("birthday")))
                            SugrKidApp.sugrSDKHelper.setUserChildBirthDay(res.getString("birthday"));
                        if (Utils.judgeString(res.getString("gender")))
                            SugrKidApp.sugrSDKHelper.setUserChildGender(res.getString("gender"));
                    }
                }
                finishLogin();
            }

            @Override
            public void onCookie(String cookie) {
            }
        });
    }

    /**
     * Favourite stories: the server's list is kept locally and the local ones are sent up.
     * Recordings uploaded from this account are added to "my recordings".
     */
    private void synchronizeInfo() {
        // The server's favourites replace the local list only when Utils.judgeList accepts the
        // results; otherwise the local favourites stay.
        requestManager.sGetFavoriteStroies(new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    RecordStorys recordStorys = JSONObject.parseObject(result, RecordStorys.class);
                    if (recordStorys != null && Utils.judgeList(recordStorys.getResults())) {
                        FavoriteManager.getInstance().setFavoriteStories(recordStorys.getResults());
                    }
                }
            }
        });
        // Posted right after the GET is started, without waiting for its answer, so the body holds
        // the local favourites as they are at this moment.
        requestManager.sPostFavoriteStories(FavoriteManager.getInstance().getFavoriteHttpEntity(2), new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("post stories:" + result);
            }
        });
        // Recordings: a reply containing "true" is parsed, and when its list passes
        // Utils.judgeList the local records are updated on the UI thread before record_list_update
        // is broadcast app-wide.
        requestManager.sGetRecord(new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && result.contains("true")) {
                    final Record record = JSON.parseObject(result, Record.class);
                    if (record != null && Utils.judgeList(record.getResult())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rows already synced (e.g. by the home screen's reload) are
                                // replaced, not doubled.
                                for (Record.ResultEntity entity : record.getResult()) {
                                    RecordLog.deleteLogBy_id(entity.get_id());
                                }
                                // setRecordList is called before retRecordList, and both run
                                // before listeners are told to reload.
                                SugrKidApp.sugrSDKHelper.setRecordList(record);
                                SugrKidApp.sugrSDKHelper.retRecordList();
                                Intent intent = new Intent();
                                intent.setAction("com.talsaro.android.record_list_update");
                                SugrKidApp.applicationContext.sendBroadcast(intent);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Any view attached to this window will do, because only its window token is used; the back
     * and OK handlers pass the view that was clicked.
     */
    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
