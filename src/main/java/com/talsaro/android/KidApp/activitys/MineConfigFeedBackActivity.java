/*
 * Collects feedback text and an email address, and turns the header's right text into a send
 * button. Sending checks the email field first and then the content field. The first empty one
 * shows a toast and nothing is sent. When both are filled, the two texts are posted through
 * RequestManager.sPostFeedback. Callback work is posted with runOnUiThread so it runs on the main
 * thread whichever thread calls back. On success the page thanks the user and closes. On failure
 * it only shows a toast and stays open, so the user can send again.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fragment_mine_config_feedback)
public class MineConfigFeedBackActivity extends BaseActivity {

    @ViewById(R.id.fragment_mine_config_item_feedback_root)
    ViewGroup fragment_mine_config_item_feedback_root;

    /*
    * Header
    * */
    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    @ViewById(R.id.fragment_back_header_right_tv)
    TextView fragment_back_header_right_tv;

    @ViewById(R.id.fragment_mine_aboutus_config_feedback_content_edt)
    EditText fragment_mine_aboutus_config_feedback_content_edt;

    @ViewById(R.id.fragment_mine_aboutus_config_feedback_email_edt)
    EditText fragment_mine_aboutus_config_feedback_email_edt;

    @AfterViews
    public void initFeedBack() {
        ViewUtil.scaleContentView(fragment_mine_config_item_feedback_root);
        fragment_back_header_title.setText(getString(R.string.fragment_mine_config_feedback));
        fragment_back_header_right_tv.setText(getString(R.string.send));
        fragment_back_header_right_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Tapping empty space in the root hides the keyboard. Any view in the window gives the same
     * window token.
     */
    @Click(R.id.fragment_mine_config_item_feedback_root)
    public void fragment_mine_config_item_feedback_root(View view) {
        hideKeyBoard(view);
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon() {
        // Hides the keyboard through the content field's window token before closing, so it does
        // not stay up over the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment_mine_aboutus_config_feedback_content_edt.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_right);
    }

    @Click(R.id.fragment_back_header_right_tv)
    public void fragment_back_header_right_tv(View view) {
        // The keyboard is hidden after every send tap, whether validation failed or a request went
        // out.
        sendFeedBack();
        hideKeyBoard(view);
    }

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*
    * 请求服务器，发送反馈意见
    * */
    private void sendFeedBack() {
        // Only empty fields are rejected, so whitespace-only text passes and the email format is
        // not checked. For example, an empty email shows the email prompt and the content field is
        // never checked.
        if (fragment_mine_aboutus_config_feedback_email_edt.getText().length() == 0) {
            ToastComponent_.getInstance_(this).show("请输入您的邮箱");
        } else if (fragment_mine_aboutus_config_feedback_content_edt.getText().length() == 0) {
            ToastComponent_.getInstance_(this).show("请输入您宝贵的意见");
        } else {
            RequestManager requestManager = new RequestManager();
            requestManager.sPostFeedback(fragment_mine_aboutus_config_feedback_content_edt.getText().toString(),
                    fragment_mine_aboutus_config_feedback_email_edt.getText().toString(),

                    new SendUrl.HttpCallBackWithCookie() {
                        @Override
                        public void onFailure(String e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastComponent_.getInstance_(getApplicationContext()).show("发送失败！");
                                }
                            });
                        }

                        @Override
                        public void onCookie(String cookie) {

                        }

                        @Override
                        public void onSuccess(String[] response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastComponent_.getInstance_(getApplicationContext()).show("感谢您的反馈！");
                                    finish();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The back key closes with the same slide-out-to-right animation as the header back icon.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

}
