/*
 * A waiting dialog that shows an optional "text" argument and is not closed by a touch outside.
 * Building the dialog starts a timer. After 15 seconds, if the dialog is still showing, the timer
 * posts to the UI thread and shows a toast. The shown text and the hosting activity's class name
 * decide the message and whether the dialog closes. The text field is written in onCreateView and
 * read by the timer, so the timeout branch depends on onCreateView having run.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginRegisterDialog extends DialogFragment {

    /**
     * Stays null when no arguments or no "text" key were given, and the timeout then falls through
     * to the class-name checks.
     */
    String text = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_register, container);

        TextView dialog_tv = (TextView) view.findViewById(R.id.dialog_login_register_tv);

        Bundle bundle = getArguments();
        if (bundle != null) {
            text = bundle.getString("text");
            if (text != null) {
                dialog_tv.setText(text);
            }
        }

        ViewUtil.scaleContentView((LinearLayout) view);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(),
                R.style.LoginRegisterDialog);

        // The key listener below returns false, leaving every key, back included, to the dialog's
        // default handling.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        //超时
        Timer t = new Timer();
        // The TimerTask runs on the Timer's own thread, so the toast and dismiss are posted with
        // runOnUiThread; the delay 15 * 1000 ms is 15 seconds.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on the timer thread; if the dialog has already closed, nothing is
                // posted.
                if(dialog.isShowing()){

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String toastString;
                            // There are three outcomes. Text equal to the logoutting string shows
                            // a fixed message and dismisses. A host whose local class name
                            // contains ForgetPwd1Activity, MainActivity or SearchActivity shows
                            // the timeout string and leaves the dialog open. Any other host shows
                            // the code_error string and dismisses.
                            if(getResources().getString(R.string.logoutting).equals(text)){
                                toastString = "\u767b\u51fa\u5931\u8d25";
                                ToastComponent_.getInstance_(getActivity()).show(toastString);
                                dialog.dismiss();
                            }else if(getActivity().getLocalClassName().contains("ForgetPwd1Activity")
                                    || getActivity().getLocalClassName().contains("MainActivity")
                                    ||getActivity().getLocalClassName().contains("SearchActivity")){
                                toastString = getResources().getString(R.string.timeout);
                                ToastComponent_.getInstance_(getActivity()).show(toastString);

                            }else{
                                toastString = getResources().getString(R.string.code_error);
                                ToastComponent_.getInstance_(getActivity()).show(toastString);
                                dialog.dismiss();

                            }
                        }
                    });
                }
            }
        },15 * 1000);


        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // without a dialog, fall back to showing the fragment as a plain view
        if (getDialog() == null)
            setShowsDialog(false);
        super.onActivityCreated(savedInstanceState);
    }

}
