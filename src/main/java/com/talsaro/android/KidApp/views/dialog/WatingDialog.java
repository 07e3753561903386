/*
 * Shows a waiting dialog from its layout, replacing the text view's layout text only when the
 * arguments hold a non-null "text" string. onCreateDialog makes a styled Dialog that a touch
 * outside does not close.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

/**
 * Modal spinner with the optional message from the "text" argument. The caller dismisses it.
 */
public class WatingDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_wating_dialog, container, false);
        TextView textView = (TextView) view.findViewById(R.id.view_wating_dialog_tv);
        Bundle bundle = getArguments();
        // With no arguments, or no "text" entry, the text from the layout stays.
        if (bundle != null && bundle.getString("text") != null) {
            textView.setText(bundle.getString("text"));
        }
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.LoginRegisterDialog);
        // Only outside touches are blocked; cancelable is not changed here, so the back key can
        // still close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
