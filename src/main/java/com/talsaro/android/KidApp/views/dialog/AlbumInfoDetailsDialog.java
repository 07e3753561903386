/*
 * Shows an album's title and description, read from fragment arguments, in a themed dialog that
 * the back key or a touch outside closes. onCreateDialog builds the window and onCreateView
 * inflates and scales the content. The generated view injection then calls the AfterViews method,
 * which fills the two text views from the arguments bundle. That bundle must be set before
 * showing.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_album_info_details)
public class AlbumInfoDetailsDialog extends DialogFragment {

    @ViewById(R.id.dialog_album_info_details_tv)
    TextView dialog_album_info_details_tv;

    @ViewById(R.id.dialog_album_info_title_tv)
    TextView dialog_album_info_title_tv;

    public static final String ARGUMENTS_ALBUM_DESCRIPTIONS = "ARGUMENTS_ALBUM_DESCRIPTIONS";
    public static final String ARGUMENTS_ALBUM_TITLE = "ARGUMENTS_ALBUM_TITLE";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_album_info_details, container, false);

        // Returning true consumes every touch on the content view, so it goes no further.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(),
                R.style.LoginRegisterDialog);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the back key is handled here: it dismisses and reports the event consumed,
                // while every other key returns false and keeps its default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    flag = true;
                } else {
                    flag = false;
                }
                return flag;
            }
        });

        return dialog;

    }

    @AfterViews
    public void initAlbumInfoDetailsDialog(){
        // Applied again on the dialog as shown, and also allows cancelling by the back key.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        // The keys are the public constants above; a missing key yields null, which shows as empty
        // text.
        dialog_album_info_details_tv.setText(getArguments().getString(ARGUMENTS_ALBUM_DESCRIPTIONS));
        dialog_album_info_title_tv.setText(getArguments().getString(ARGUMENTS_ALBUM_TITLE));
    }
}
