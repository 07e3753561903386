/*
 * Sets the shared back-header title to 更改名字 once AndroidAnnotations has bound the header TextView
 * into this fragment's layout.
 */
package com.talsaro.android.KidApp.fragments;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 修改名字
 */
@EFragment(R.layout.fragment_edit_user_info)
public class EditUserInfoFragment extends Fragment {

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    @AfterViews
    public void initEditUserInfoFragment() {
        fragment_back_header_title.setText("更改名字");
    }

}
