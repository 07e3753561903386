/*
 * Third step of a password reset: it takes the phone number and verification code passed in by the
 * previous screen, checks that the two typed passwords match and fit the allowed pattern, and
 * sends them to the server. A waiting dialog stays up until the reset request answers. On success
 * the user is told to log in and the screen closes. The class also holds post-login helpers:
 * saveUserInfo copies a parsed user profile into the app-wide helper and preferences, syncUserInfo
 * pushes child details and ends through finishLogin, and synchronizeInfo refreshes favorites and
 * records.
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
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forgetpwdthree)
public class ForgetPwd3Activity extends BaseActivity
{
    @ViewById(R.id.activity_forgetpwd3_pwd_1)
    EditText activity_forgetpwd3_pwd_1;
    @ViewById(R.id.activity_forgetpwd3_pwd_2)
    EditText activity_forgetpwd3_pwd_2;
    @ViewById(R.id.activity_forgetpwdthree_root)
    LinearLayout activity_forgetpwdthree_root;

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    String pwd;
    String pwd2;
    /**
     * Matches 6 to 16 ASCII letters or digits only, e.g. "abc123" passes, "abc12" fails as too
     * short, and "abc_123" fails because of the underscore.
     */
    public final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,16}$";
    private String phoneNum;
    private String code;
    /**
     * Shared by syncUserInfo and synchronizeInfo; the reset click handler makes its own local
     * RequestManager instead.
     */
    private RequestManager requestManager = new RequestManager();
    /**
     * One dialog instance for the activity's life: the reset handler shows it before sending and
     * the callbacks or finishLogin dismiss it.
     */
    final LoginRegisterDialog loginRegisterDialog = new LoginRegisterDialog();
    private boolean isReset = false;
    /**
     * Used by saveUserInfo to write mobile and _id into the "userinfo" preferences.
     */
    SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();

    /**
     * Runs after the annotated views are bound, so initView can use them safely.
     */
    @AfterViews
    public void initForgetPwd3Activity()
    {
        // Extras come from the previous reset step and are sent unchanged as "mobile" and "code"
        // in the reset request.
        phoneNum = getIntent().getStringExtra("phoneNum");
        code = getIntent().getStringExtra("code");
        LogUtil.e("phone" + phoneNum);
        initView();
    }


    private void initView()
    {
        ViewUtil.scaleContentView(activity_forgetpwdthree_root);

        fragment_back_header_title.setText(getResources().getString(R.string.activity_forgetpwd3_title));

    }

    /**
     * 隐藏输入键盘
     */
    public void hideKeyBoard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Click( R.id.activity_forgetpwd3_ok_bt )
    public void activity_forgetpwd3_ok_bt( View v )
    {
        hideKeyBoard(v);
        // Inputs are trimmed first, so " abc123 " is validated and hashed as "abc123".
        pwd = activity_forgetpwd3_pwd_1.getText().toString().trim();
        pwd2 = activity_forgetpwd3_pwd_2.getText().toString().trim();
        // Both entries must match the pattern and each other; any failure falls to the single
        // generic error toast in the else branch.
        if( checkPwdLegality(pwd) && checkPwdLegality(pwd2) && pwd.equals(pwd2))
        {
            Bundle bundle = new Bundle();
            bundle.putString("text", getResources().getString(R.string.resetpwd));
            loginRegisterDialog.setArguments(bundle);
            loginRegisterDialog.show(getSupportFragmentManager(), "forgetActivity");
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("mobile", phoneNum);
            // Only the MD5 hash of the password goes into the request map, not the typed text.
            param.put("password", MD5Utils.md5(pwd));
            param.put("code", code);
            param.put("zone", "86");
            // This local instance shadows the requestManager field for this request only.
            RequestManager requestManager = new RequestManager();
            requestManager.sResetPass(param, new SendUrl.HttpCallBackWithCookie()
            {
                @Override
                public void onFailure(String error)
                {
                    // Dialog and toast work is posted to the UI thread before touching views.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loginRegisterDialog.dismiss();
                            // Any failure, whatever its error text, is shown to the user as the
                            // timeout message.
                            ToastComponent_.getInstance_(getApplicationContext()).show(getResources().getString(R.string.timeout));
                        }
                    });
                }

                @Override
                public void onSuccess(String[] result)
                {
                    LogUtil.e(result[0]);
                    final String[] response = result;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Success is judged by the raw body containing "true" anywhere, not by
                            // parsing it; without it the dialog closes silently and the screen
                            // stays open for another try.
                            if (response[0].contains("true"))
                            {
                                ToastComponent_.getInstance_(getApplicationContext()).show("修改密码成功，请继续登录");
                                // finish() does not end this run() at once, so the dismiss below
                                // still executes.
                                finish();
                            }
                            loginRegisterDialog.dismiss();
                        }
                    });

                }

                // The reset flow has no use for the cookie, so it is ignored.
                @Override
                public void onCookie(String cookie)
                {

                }
            });
        }
        else
        {
            ToastComponent_.getInstance_(getApplicationContext()).show(getResources().getString(R.string.activity_register_pwd_error));
        }
    }
    public boolean checkPwdLegality(String pwd)
    {
        // Pattern.matches needs the whole string to fit, so a valid password with extra characters
        // on either side fails.
        return Pattern.matches(REGEX_PASSWORD, pwd);
    }

    @Click( R.id.fragment_back_header_backicon )
    public void fragment_back_header_backicon( View v )
    {
        hideKeyBoard(v);
        // Back closes only this step and returns to the previous screen in the task.
        finish();
    }
    private void finishLogin(){
        // Clears the guide-page edit flag before telling other components that login data changed.
        SugrKidApp.sugrSDKHelper.setEditChildInfoInGuidePage(false);//重置孩子信息
        Intent intent = new Intent();
        // Receivers listening for this action refresh after a login.
        intent.setAction("com.talsaro.android.login_updata_main");
        ForgetPwd3Activity.this.sendBroadcast(intent);
        // Wrapped so that an exception from dismiss cannot stop the activity from finishing.
        try {
            loginRegisterDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
    /**
     * Replaces the helper's UserInfo with the parsed response, then copies selected fields out;
     * only values that pass Utils.judgeString overwrite stored ones, so missing fields keep their
     * old values.
     */
    private void saveUserInfo(String response,boolean isEditInGuidePage){
        SugrKidApp.sugrSDKHelper.setUserInfo(JSON.parseObject(response, UserInfo.class));
        UserInfo.ResultEntity resultEntity = SugrKidApp.sugrSDKHelper.getUserInfo().getResult();
        if (resultEntity!=null){
            if(resultEntity.getProfile()!=null){
                // Avatar URL wins when an avatar object exists; the plain picture field is used
                // only when the avatar is null.
                if (resultEntity.getProfile().getAvatar()!=null){
                    String pictureUrl = resultEntity.getProfile().getAvatar().getUrl();
                    if (Utils.judgeString(pictureUrl))
                        SugrKidApp.sugrSDKHelper.setUserPicture(pictureUrl);
                }else {
                    String userPicture = resultEntity.getProfile().getPicture();
                    if (Utils.judgeString(userPicture))
                        SugrKidApp.sugrSDKHelper.setUserPicture(userPicture);
                }

                String userName = resultEntity.getProfile().getName();
                if (Utils.judgeString(userName))
                    SugrKidApp.sugrSDKHelper.setUserName(userName);
            }
            if (resultEntity.getBaby()!=null){
                String birthDayS = resultEntity.getBaby().getBirthday();
                String gender = resultEntity.getBaby().getGender();
                if (Utils.judgeString(birthDayS)) {
                    // When isEditInGuidePage is true the child's birthday and gender from the
                    // server are skipped, keeping values the user edited on the guide page.
                    if (!isEditInGuidePage)
                        SugrKidApp.sugrSDKHelper.setUserChildBirthDay(birthDayS);
                }
                if (Utils.judgeString(gender)) {
                    if (!isEditInGuidePage)
                        SugrKidApp.sugrSDKHelper.setUserChildGender(gender);
                }

            }
            // Mobile and _id are saved to the "userinfo" preferences file rather than to the
            // helper.
            if(Utils.judgeString(resultEntity.getMobile()))
                sharedMethodUtils.setStringSharedValue(getApplicationContext(), "userinfo", "mobile", resultEntity.getMobile());
            if(Utils.judgeString(resultEntity.get_id())){
                sharedMethodUtils.setStringSharedValue(getApplicationContext(), "userinfo", "_id", resultEntity.get_id());
            }

        }

    }
    public void syncUserInfo(){
        String childNameS = SugrKidApp.sugrSDKHelper.getUserName();
        String childSexS = SugrKidApp.sugrSDKHelper.getUserChildGender();
        String childBirthdayS = SugrKidApp.sugrSDKHelper.getUserChildeBirthDay();
        // Null local values are sent as empty strings so the request always carries all three
        // fields.
        requestManager.sPostChildInfo((childNameS!=null)?childNameS:"", (childSexS != null)?childSexS:"",(childBirthdayS != null)?childBirthdayS:"", new SendUrl.HttpCallBackWithCookie() {
            @Override
            public void onFailure(String error) {
                LogUtil.d("alien-post:userinfo onFailure:" + error.toString());
                // Failure still ends the login, leaving the local child data untouched.
                finishLogin();
            }

            @Override
            public void onSuccess(String[] result) {
                LogUtil.d("alien-post:userinfo onSuccess:" + result[0]);
                if (Utils.judgeString(result[0])){
                    // The reply's "result" object may be absent, in which case nothing is updated.
                    JSONObject res = JSON.parseObject(result[0]).getJSONObject("result");
                    if(res!=null){
                        String childBirthdayS = res.getString("birthday");
                        String childSexS = res.getString("gender");
                        String childNameS = res.getString("name");
                        // Server values replace local ones field by field, only where the server
                        // returned a usable string.
                        if(Utils.judgeString(childNameS)){
                            SugrKidApp.sugrSDKHelper.setUserName(childNameS);
                        }
                        if(Utils.judgeString(childBirthdayS)){
                            SugrKidApp.sugrSDKHelper.setUserChildBirthDay(childBirthdayS);
                        }
                        if(Utils.judgeString(childSexS)){
                            SugrKidApp.sugrSDKHelper.setUserChildGender(childSexS);
                        }
                    }



                }
                // Called on both paths, so the dialog closes and the activity finishes whether or
                // not the reply held data.
                finishLogin();
            }

            @Override
            public void onCookie(String cookie) {
            }
        });
    }
    public void synchronizeInfo(){
        // Three independent requests are issued in turn; none uses another's result.
        requestManager.sGetFavoriteStroies(new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e("stories----------------"+result);
                // A non-empty results list replaces the favorite stories held by FavoriteManager;
                // an empty or missing list leaves them as they were.
                if(result !=null){
                    final RecordStorys recordStorys = JSONObject.parseObject(result, RecordStorys.class);
                    if(recordStorys !=null && Utils.judgeList(recordStorys.getResults())){
                        LogUtil.e(recordStorys.getResults().size()+"story______________________size");
                        FavoriteManager.getInstance().setFavoriteStories(recordStorys.getResults());
                    }
                }

            }
        });
        // Posts the favorites FavoriteManager currently builds into its request entity.
        requestManager.sPostFavoriteStories(FavoriteManager.getInstance().getFavoriteHttpEntity(2),new SendUrl.HttpCallBack(){

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e("post stories:"+result);
            }
        });
        requestManager.sGetRecord(new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("alien-record:"+result);
                // Records are parsed only when the body contains "true"; otherwise the reply is
                // ignored.
                if(result.contains("true")){
                    final Record record = JSON.parseObject(result,Record.class);
                    if(record!=null && Utils.judgeList(record.getResult())){
                        LogUtil.e("record:"+record.getResult().size());
                        // The record list is stored on the UI thread, and a broadcast tells
                        // listeners the record list was updated.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SugrKidApp.sugrSDKHelper.setRecordList(record);
                            }
                        });

                        Intent intent = new Intent();
                        intent.setAction("com.talsaro.android.record_list_update");
                        SugrKidApp.applicationContext.sendBroadcast(intent);
                    }

                }
            }
        });
    }


}
