/*
 * Header-only child info screen: once the views are bound, it shows a save label on the right and
 * the child-info title. The back icon pops the fragment back stack, and tapping save only shows a
 * toast.
 */
package com.talsaro.android.KidApp.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_child_info)
public class ChildInfoFragment extends Fragment{

    @ViewById(R.id.fragment_back_header_right_tv)
    TextView fragment_back_header_right_tv;

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    @AfterViews
    public void initChildInfoFragment(){
        // The right-hand header text is hidden by default in the shared header, so it is made
        // visible before the save label is set.
        fragment_back_header_right_tv.setVisibility(View.VISIBLE);
        fragment_back_header_right_tv.setText(getString(R.string.save));
        fragment_back_header_title.setText(getString(R.string.child_info));
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon(){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click(R.id.fragment_back_header_right_tv)
    public void fragment_back_header_right_tv(){
        // Nothing is stored; the tap only shows this fixed message.
        ToastComponent_.getInstance_(getActivity()).show("save info");
    }

}
