/*
 * Registers a new account with a phone number, an SMS verification code and a password. After the
 * views bind, the phone field reformats itself into 3-4-4 groups and the register button stays
 * disabled until the watched password field has text. SMSSDK is initialized with an event handler
 * that onResume registers and onPause unregisters. Requesting a code checks the digits-only
 * number, asks SMSSDK for a code in zone 86 and locks the code button for a 60-second countdown.
 * Registering checks both passwords, shows a progress dialog and posts the number, MD5 password
 * and code through RequestManager. On success it stores the user info and cookie, uploads
 * favorites, closes and broadcasts so a listening screen can finish too.
 */
package com.talsaro.android.KidApp.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.UserInfo;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MD5Utils;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.LoginRegisterDialog;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewById(R.id.activity_register_root)
    LinearLayout activity_register_root;
    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;
    @ViewById(R.id.activity_register_phone_num)
    EditText activity_register_phone_num;

    /**
     * Bound to the view with id activity_register_pwd_2; the next field holds the view with id
     * activity_register_pwd, which is the one the TextChange method below watches.
     */
    @ViewById(R.id.activity_register_pwd_2)
    EditText activity_register_pwd;
    @ViewById(R.id.activity_register_pwd)
    EditText activity_register_pwd2;
    @ViewById(R.id.activity_register_code)
    EditText activity_register_code;



    @ViewById(R.id.activity_register_get_code_bt)
    Button activity_register_get_code_bt;
    @ViewById(R.id.activity_register_ok_bt)
    Button activity_register_ok_bt;

    /**
     * Built in initSMSSKDInterface when the views bind during creation, so it already exists when
     * onResume registers it.
     */
    private EventHandler eh;
    /**
     * One instance is reused for every code request; isPrepared disables the button before
     * starting it, so the button cannot restart it mid-count.
     */
    private TimeCount time = new TimeCount(60000, 1000);// build a CountDown in order to complete the tasks(60s) and refresh
    // once per second


    public static final String REGEX_MOBILE = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";

    // allow 6 to 16 letters or digits
    public static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,16}$";
    /**
     * Set to true after a signup response that counts as successful.
     */
    public  boolean isRegister = false;
    RequestManager requestManager = new RequestManager();
    SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();


    //dialogs
    final LoginRegisterDialog loginRegisterDialog = new LoginRegisterDialog();

    /**
     * Refilled from the input fields on each button press; phoneNum has the formatter's spaces
     * stripped.
     */
    String phoneNum;
    String pwd;
    String pwd2;

    /**
     * Runs once the injected views are bound, so the view fields are non-null from here on.
     */
    @AfterViews
    public void initRegisterActivity() {
        initView();
        initSMSSDK();
        initSMSSKDInterface();
    }

    private void initView() {
        ViewUtil.scaleContentView(activity_register_root);
        // The register button starts gray and disabled; onTextChangesOnHelloTextView enables it
        // once the watched password field has text.
        activity_register_ok_bt.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        activity_register_ok_bt.setEnabled(false);
        fragment_back_header_title.setText(getResources().getString(R.string.activity_register));
        activity_register_phone_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed before measuring, so the group boundaries are counted on
                // visible characters only.
                String contents = s.toString().trim();
                LogUtil.d("alien-textchange:" + s + " start-" + start + " before-" + before + " count-" + count + " string:"
                        + s.toString().trim() + "--" + contents.length());
                int length = contents.length();
                // At 4 characters a space goes after the first three digits: typing 1381 becomes
                // 138 1. The setText call re-enters this listener with length 5, which matches
                // neither branch, so reformatting does not loop.
                if (length == 4) {
                    if (contents.substring(3).equals(" ")) {
                        contents = contents.substring(0, 3);
                        activity_register_phone_num.setText(contents);
                        // Moves the cursor to the end, because replacing the text would otherwise
                        // reset its position.
                        activity_register_phone_num.setSelection(contents.length());
                    } else {
                        contents = contents.substring(0, 3) + " " + contents.substring(3);
                        activity_register_phone_num.setText(contents);
                        activity_register_phone_num.setSelection(contents.length());
                    }
                } else if (length == 9) {
                    if (contents.substring(8).equals(" ")) {
                        contents = contents.substring(0, 8);
                        activity_register_phone_num.setText(contents);
                        activity_register_phone_num.setSelection(contents.length());
                    } else {
                        contents = contents.substring(0, 8) + " " + contents.substring(8);
                        activity_register_phone_num.setText(contents);
                        activity_register_phone_num.setSelection(contents.length());
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d("alien-textchange:" + s + " start-" + start + " after-" + after + " count-" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * header back button
     */
    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon(View v) {
        hideKeyBoard(v);
        finish();
    }

    /**
     * get code button
     */
    @Click(R.id.activity_register_get_code_bt)
    public void activity_register_get_code_bt(View v) {
        hideKeyBoard(v);
        // The display spaces are removed before validation, so 138 1234 5678 is checked as
        // 13812345678.
        phoneNum = activity_register_phone_num.getText().toString().trim().replaceAll(" ", "");

        // REGEX_MOBILE needs exactly 11 digits beginning 13, 14, 17 or 18, or 15 followed by any
        // digit but 4.
        if (checkPhoneLegality(phoneNum)) {
            // The answer comes back asynchronously through eh.afterEvent, with event 2 on success.
            SMSSDK.getVerificationCode("86", phoneNum);
            // The button locks and the countdown starts right after the request, before its
            // outcome is known.
            isPrepared();
        } else {
            ToastComponent_.getInstance_(getApplicationContext()).show(getResources().getString(R.string.activity_register_phone_error));
        }

    }

    /**
     * register button
     */
    @Click(R.id.activity_register_ok_bt)
    public void activity_register_ok_bt(View v) {
        hideKeyBoard(v);
        // The number is read again from the field rather than reused from the code request.
        phoneNum = activity_register_phone_num.getText().toString().trim().replaceAll(" ", "");
        pwd = activity_register_pwd.getText().toString().trim();
        pwd2 = activity_register_pwd2.getText().toString().trim();
        // Both entries must be 6 to 16 ASCII letters or digits and identical. For example, abc123
        // typed twice passes, and abc12 fails on length. Every failure shows the same password
        // error toast.
        if (checkPwdLegality(pwd) && checkPwdLegality(pwd2) && pwd.equals(pwd2)) {
            Bundle arguments = new Bundle();
            // The dialog reads its message from the text argument.
            arguments.putString("text", getResources().getString(R.string.registering));
            loginRegisterDialog.setArguments(arguments);
            if (loginRegisterDialog.isAdded()) {

            }
            loginRegisterDialog.show(getSupportFragmentManager(), "RegisterActivity");
            final HashMap<String, String> RegisterMap = new HashMap<String, String>();
            RegisterMap.put("mobile", phoneNum);
            // Only the MD5 hash of the password goes into the request; the verification code is
            // sent as typed, with no local check.
            RegisterMap.put("password", MD5Utils.md5(pwd));
            RegisterMap.put("code", activity_register_code.getText().toString().trim());
            // The zone matches the one used when the code was requested.
            RegisterMap.put("zone", "86");
            RegisterMap.put("type", "a");
            requestManager.sSignup(RegisterMap, new SendUrl.HttpCallBackWithCookie() {
                @Override
                public void onFailure(String errorInfo) {
                    // Dismissing and toasting are posted to the UI thread rather than done in the
                    // network callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginRegisterDialog.dismiss();
                            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.timeout));
                        }
                    });
                }

                @Override
                public void onCookie(String cookie) {

                }

                @Override
                public void onSuccess(String[] results) {
                    LogUtil.e("register ----------" + results[0]);
                    // Success is detected by the substring true anywhere in the response body,
                    // which is then parsed into UserInfo.
                    if (results[0].contains("true")) {
                        SugrKidApp.sugrSDKHelper.setUserInfo(JSON.parseObject(results[0], UserInfo.class));
                        isRegister = true;
                        // The mobile number saved to preferences comes from the parsed response,
                        // not from the input field.
                        sharedMethodUtils.setStringSharedValue(getApplicationContext(), "userinfo", "mobile", SugrKidApp.sugrSDKHelper.getUserInfo().getResult().getMobile());
                        // results[1] holds the cookie when there is one; it is stored both in
                        // preferences and on the shared helper.
                        if (results[1] != null) {
                            sharedMethodUtils.setStringSharedValue(getApplicationContext(), "userinfo", "cookie", results[1]);
                            SugrKidApp.sugrSDKHelper.setCookie(results[1]);
                        }
                        // Uploads the local favorites after signup; the response is only logged
                        // and a failure is ignored.
                        requestManager.sPostFavoriteStories(FavoriteManager.getInstance().getFavoriteHttpEntity(2), new SendUrl.HttpCallBack() {
                            @Override
                            public void onFailure(String errorInfo) {
                            }

                            @Override
                            public void onSuccess(String response) {
                                LogUtil.e("post stories:" + response);
                            }
                        });
                        loginRegisterDialog.dismiss();
                        // Finishes this screen, then broadcasts com.talsaro.loginactivity_finish
                        // so a screen listening for that action can close as well.
                        finish();
                        Intent intent_login = new Intent();
                        intent_login.setAction("com.talsaro.loginactivity_finish");
                        sendBroadcast(intent_login);
                    } else {
                        loginRegisterDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any response without true is reported to the user as the number
                                // already being registered.
                                ToastComponent_.getInstance_(getApplicationContext()).show("该手机号已被注册！");
                            }
                        });
                    }

                }
            });

        } else {
            ToastComponent_.getInstance_(getApplicationContext()).show(getResources().getString(R.string.activity_register_pwd_error));
        }

    }

    /**
     * init
     */
    private void initSMSSDK() {
        // Must run before getVerificationCode; initRegisterActivity calls it as soon as the views
        // bind.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
    }

    /**
     * callbacks for SMS events
     */
    private void initSMSSKDInterface() {
        // The UI work in this handler is posted with runOnUiThread rather than done directly in
        // the callback.
        eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // -1: event completed
                if (result == -1) {
                    // 3: verification code submitted
                    if (event == 3) {
                        // 提交验证码成功
                        runOnUiThread(new Runnable() {

                            // Nothing changes in the UI on a successful submit; the code reaches
                            // the server later in the signup map.
                            @Override
                            public void run() {
                            }
                        });
                    } else if (event == 2) {
                        // 获取验证码成功
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Confirms the SMS was sent; the countdown already started when
                                // the button was pressed.
                                ToastComponent_.getInstance_(getApplication()).show(getResources().getString(R.string.activity_register_get_code_success));
                            }
                        });

                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }

        };
    }


    /**
     * A whole-string match, so embedded spaces or a leading +86 make it fail.
     */
    public boolean checkPhoneLegality(String phonenum) {
        return Pattern.matches(REGEX_MOBILE, phonenum);
    }

    /**
     * A whole-string match; symbols, non-ASCII letters and lengths under 6 or over 16 all fail.
     */
    public boolean checkPwdLegality(String pwd) {
        return Pattern.matches(REGEX_PASSWORD, pwd);
    }

    /**
     * Watches the view with id activity_register_pwd, held in field activity_register_pwd2. The
     * button is enabled as soon as that field has any text, and full validation waits for the
     * click. TargetApi 16 covers the setBackground call.
     */
    @TargetApi(16)
    @TextChange(R.id.activity_register_pwd)
    void onTextChangesOnHelloTextView(CharSequence text, TextView hello, int before, int start, int count) {
        if (text.length() == 0) {
            activity_register_ok_bt.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            activity_register_ok_bt.setEnabled(false);
        } else {
            activity_register_ok_bt.setEnabled(true);
            activity_register_ok_bt .setBackground(getResources().getDrawable(R.drawable.login_button_corner));

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, as onPause unregisters it.
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the handler is held only while the activity
        // is in the foreground.
        SMSSDK.unregisterEventHandler(eh);
    }

    /**
     * Disables the code button and starts the 60-second countdown; TimeCount.onFinish re-enables
     * the button.
     */
    public void isPrepared() {
        activity_register_get_code_bt.setEnabled(false);
        activity_register_get_code_bt.setClickable(false);
        time.start();
    }

    /* 定义一个倒数秒数的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 59999 ms left shows 59.
            activity_register_get_code_bt.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the original label and makes the button usable for another request.
            activity_register_get_code_bt.setText(R.string.activity_register_get_code);
            activity_register_get_code_bt.setEnabled(true);
            activity_register_get_code_bt.setClickable(true);
        }
    }

    /**
     * hide keyboard
     */
    public void hideKeyBoard(View v) {
        // Uses the clicked view's window token to close the soft keyboard before the screen closes
        // or shows a message.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
