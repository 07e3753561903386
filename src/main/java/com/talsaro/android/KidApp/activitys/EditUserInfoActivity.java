/*
 * Edits one field of the user profile, chosen by the intent action once the injected views are
 * ready. For ACTION_EDIT_NICK_NAME it shows a name field filled with the current user name, raises
 * the keyboard after a short delay, and on save returns the new name to the caller. For
 * ACTION_EDIT_BIRTH_DAY it shows the title and a date picker section. The back icon hides the
 * keyboard and leaves with a slide animation.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户信息编辑界面
 */
@EActivity(R.layout.activity_edit_user_info)
public class EditUserInfoActivity extends BaseActivity {

    public static final String ACTION_EDIT_NICK_NAME = "com.talsaro.android.KidApp.activitys.ACTION_EDIT_NICK_NAME";
    public static final String ACTION_EDIT_BIRTH_DAY = "com.talsaro.android.KidApp.activitys.ACTION_EDIT_BIRTH_DAY";

    /**
     * These values act as result codes as well as request codes: the nickname save passes 1000 to
     * setResult where a caller would usually expect RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT_NICK_NAME = 1000;
    public static final int REQUEST_CODE_EDIT_BIRTH_DAY = 1001;

    @ViewById(R.id.activity_edit_user_info_root)
    LinearLayout activity_edit_user_info_root;

    // header
    @ViewById(R.id.fragment_back_header_right_tv)
    TextView fragment_back_header_right_tv;
    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    // 昵称编辑
    @ViewById(R.id.activity_edit_user_info_nick_ll)
    LinearLayout activity_edit_user_info_nick_ll;
    // 生日编辑
    @ViewById(R.id.activity_edit_user_info_birth_ll)
    LinearLayout activity_edit_user_info_birth_ll;

    @AfterViews
    public void initEditUserInfoActivity() {
        ViewUtil.scaleContentView(activity_edit_user_info_root);

        // 修改昵称
        if (getIntent().getAction().equals(ACTION_EDIT_NICK_NAME)) {
            fragment_back_header_title.setText("更改昵称");
            fragment_back_header_right_tv.setVisibility(View.VISIBLE);
            fragment_back_header_right_tv.setText("保存");
            activity_edit_user_info_nick_ll.setVisibility(View.VISIBLE);

            final EditText editText = (EditText) activity_edit_user_info_nick_ll.findViewById(R.id.activity_edit_user_info_nick_et);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // The field starts with the name reported by the SDK helper, so saving without changes
            // returns that same name.
            editText.setText(SugrKidApp.sugrSDKHelper.getUserName());

            fragment_back_header_right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field shows a toast and keeps the screen open; otherwise the text
                    // goes back in the "NickName" extra.
                    if(editText.getText() != null && !editText.getText().toString().equals(""))
                    {
                        Intent data = new Intent();
                        data.putExtra("NickName", editText.getText().toString());
                        setResult(REQUEST_CODE_EDIT_NICK_NAME, data);

                        // The keyboard is hidden using the clicked view's window token before
                        // finishing, so it does not stay up after the activity closes.
                        hideKeyBoard(v);
                        finish();

                        overridePendingTransition(R.anim.slide_in_from_left_fast,
                                R.anim.slide_out_to_right_slow);
                    }
                    else
                    {
                        ToastComponent_.getInstance_(EditUserInfoActivity.this).show("请输入新昵称");
                    }
                }
            });

            // The keyboard is requested 300 ms later on the Timer's thread, giving the focus
            // request above time to take effect once the window is up.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            }, 300);
        }
        // 修改生日
        else if(getIntent().getAction().equals(ACTION_EDIT_BIRTH_DAY)) {
            fragment_back_header_title.setText("更改生日");
            fragment_back_header_right_tv.setVisibility(View.VISIBLE);
            fragment_back_header_right_tv.setText("保存");
            activity_edit_user_info_birth_ll.setVisibility(View.VISIBLE);

            // In this branch the save text is shown but no click listener is set on it.
            DatePicker datePicker = (DatePicker)activity_edit_user_info_birth_ll.findViewById(R.id.activity_edit_user_info_birth_picker);
        }
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon(View view) {
        hideKeyBoard(view);

        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast,
                R.anim.slide_out_to_right_slow);
    }

    /**
     * Passing flags 0 hides the keyboard whatever way it was opened; any view in this window can
     * supply the token.
     */
    public void hideKeyBoard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
