/*
 * Runs the first step of a password reset in two stages. Get-code checks the typed number against
 * RegisterActivity.REGEX_MOBILE and shows a blocking dialog while the server is asked whether the
 * number has an account. Only on an answer containing "true" does it ask SMSSDK for a code,
 * remember the number in checkedPhoneNum and start the button countdown. Next needs that
 * remembered number and a non-empty code; it hands both to ForgetPwd3Activity_ and closes this
 * screen. The SMS handler registered in onCreate only reports the send result, and onDestroy
 * removes it and cancels the timer.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.LoginRegisterDialog;

import java.util.regex.Pattern;

/**
 * Password reset, step 1: the phone number is checked with the server, an SMS code is sent to it,
 * and the number and the code the user typed go on to ForgetPwd3Activity_.
 */
public class ForgetPwd1Activity extends BaseActivity {
    EditText activity_forgetpwd_one_phone_num;
    EditText activity_forgetpwd_one_code;
    Button activity_forgetpwd_one_get_code_bt;

    private RequestManager requestManager = new RequestManager();
    /**
     * One dialog instance is reused for every check, and its isAdded state doubles as the guard
     * against starting a second check while one is running.
     */
    final LoginRegisterDialog loginRegisterDialog = new LoginRegisterDialog();
    private EventHandler eh;
    /**
     * 60000 ms counted in 1000 ms ticks; the label shows the remaining milliseconds divided by
     * 1000, so 59999 ms shows 59.
     */
    private TimeCount time = new TimeCount(60000, 1000);
    /**
     * The number the code was sent to; null until the server knew it.
     */
    private String checkedPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgetpwd_one);
        ViewUtil.scaleContentView((ViewGroup) findViewById(R.id.activity_forgetpwd_one_root));
        ((TextView) findViewById(R.id.fragment_back_header_title)).setText(R.string.na_forgetpwd_title);
        activity_forgetpwd_one_phone_num = (EditText) findViewById(R.id.activity_forgetpwd_one_phone_num);
        activity_forgetpwd_one_code = (EditText) findViewById(R.id.activity_forgetpwd_one_code);
        activity_forgetpwd_one_get_code_bt = (Button) findViewById(R.id.activity_forgetpwd_one_get_code_bt);

        findViewById(R.id.fragment_back_header_backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                finish();
            }
        });
        activity_forgetpwd_one_get_code_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                getCode();
            }
        });
        findViewById(R.id.activity_forgetpwd_one_next_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                next();
            }
        });

        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // The success toast goes through runOnUiThread so it runs on the UI thread whatever thread
        // the SDK calls back on; any other outcome only prints a Throwable passed as data and
        // shows the user nothing.
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // -1: event completed; 2: verification code sent.
                if (result == -1 && event == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.activity_register_get_code_success));
                        }
                    });
                } else if (data instanceof Throwable) {
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    protected void onDestroy() {
        // Removing the handler and cancelling the timer here stops SMS callbacks and ticks from
        // touching this screen's views after it is destroyed.
        SMSSDK.unregisterEventHandler(eh);
        time.cancel();
        super.onDestroy();
    }

    private void getCode() {
        // All spaces are removed, so "1 2 3" and "123" are checked and sent the same way.
        final String phoneNum = activity_forgetpwd_one_phone_num.getText().toString().trim().replaceAll(" ", "");
        if (!Pattern.matches(RegisterActivity.REGEX_MOBILE, phoneNum)) {
            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.activity_register_phone_error));
            return;
        }
        // A check is already running, so the tap is ignored rather than sending a second request.
        if (loginRegisterDialog.isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("text", getString(R.string.na_forgetpwd_checking));
        loginRegisterDialog.setArguments(bundle);
        loginRegisterDialog.show(getSupportFragmentManager(), "ForgetPwd1Activity");
        // Both callbacks move to the UI thread before dismissing the dialog or touching views.
        requestManager.sCheckMobile(phoneNum, new SendUrl.HttpCallBack() {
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
            public void onSuccess(final String response) {
                LogUtil.d("forgot:" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // Any body that contains the text "true" counts as a known number;
                        // checkedPhoneNum is set only here, so next() cannot go on until the
                        // server has accepted a number.
                        if (response != null && response.contains("true")) {
                            checkedPhoneNum = phoneNum;
                            SMSSDK.getVerificationCode("86", phoneNum);
                            // The button stays disabled until TimeCount.onFinish, so no second
                            // code can be requested during the countdown.
                            activity_forgetpwd_one_get_code_bt.setEnabled(false);
                            time.start();
                        } else {
                            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.na_forgetpwd_phone_unknown));
                        }
                    }
                });
            }
        });
    }

    private void next() {
        String code = activity_forgetpwd_one_code.getText().toString().trim();
        // The number passed on is the one the server accepted, not what the field holds now, which
        // the user may have edited since.
        if (checkedPhoneNum == null) {
            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.na_forgetpwd_get_code_first));
            return;
        }
        if (code.length() == 0) {
            ToastComponent_.getInstance_(getApplicationContext()).show(getString(R.string.na_forgetpwd_code_hint));
            return;
        }
        // The server checks the code together with the new password in step 3.
        Intent intent = new Intent(this, ForgetPwd3Activity_.class);
        intent.putExtra("phoneNum", checkedPhoneNum);
        intent.putExtra("code", code);
        startActivity(intent);
        finish();
    }

    /**
     * dismiss is wrapped so that any exception it throws, for example when the dialog is dismissed
     * after the activity state was saved, is printed instead of crashing a late network callback.
     */
    private void dismissDialog() {
        try {
            loginRegisterDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The get-code button counts down 60 s before another code can be asked for.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining time: 42600 ms shows 42 followed by the seconds
            // character.
            activity_forgetpwd_one_get_code_bt.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            activity_forgetpwd_one_get_code_bt.setText(R.string.na_forgetpwd_get_code);
            activity_forgetpwd_one_get_code_bt.setEnabled(true);
        }
    }
}
