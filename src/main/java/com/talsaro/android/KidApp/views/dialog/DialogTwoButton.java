/*
 * A two-button confirm dialog whose button labels and message come from fragment arguments. Button
 * clicks go to a listener set through a chainable setter. The generated fragment injects the views
 * and calls initDialogTwoButton once the view exists. Each Click method forwards to the listener
 * and then dismisses. It extends the platform DialogFragment, not the support one.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_two_button)
public class DialogTwoButton extends DialogFragment {

    /**
     * arguments 的 tag
     */
    public static final String ARGUMENT_BUTTON1_TEXT = "ARGUMENT_BUTTON1_TEXT";
    public static final String ARGUMENT_BUTTON2_TEXT = "ARGUMENT_BUTTON2_TEXT";
    public static final String ARGUMENT_CONTENT_TEXT = "ARGUMENT_CONTENT_TEXT";


    @ViewById(R.id.dialog_two_button_button1)
    TextView dialog_two_button_button1;

    @ViewById(R.id.dialog_two_button_button2)
    TextView dialog_two_button_button2;

    @ViewById(R.id.dialog_two_button_content)
    TextView dialog_two_button_content;

    /**
     * Null until setTwoButtonClickListner is called; it is not kept in the arguments, so a
     * fragment recreated by the system comes back with it null.
     */
    private OnTwoButtonClickListner twoButtonClickListner;

    /**
     * Callback for the two buttons; each method runs before the dialog is dismissed.
     */
    public interface OnTwoButtonClickListner{
        /**
         * 第一个按钮被点击
         */
        void button1OnClick();

        /**
         * 第二个按钮被点击
         */
        void button2OnClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_two_button, container, false);

        // Returning true consumes each touch on the content so it does not pass further.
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

        // Touch outside cancels; initDialogTwoButton sets this again together with back-key
        // cancel.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @AfterViews
    public void initDialogTwoButton() {
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        // Each text is read under its ARGUMENT_ key; an absent key gives an empty label, and a
        // missing arguments bundle throws here.
        dialog_two_button_button1.setText(getArguments().getString(ARGUMENT_BUTTON1_TEXT));
        dialog_two_button_button2.setText(getArguments().getString(ARGUMENT_BUTTON2_TEXT));
        dialog_two_button_content.setText(getArguments().getString(ARGUMENT_CONTENT_TEXT));

    }

    /**
     * Returns this so the call can be chained before show.
     */
    public DialogTwoButton setTwoButtonClickListner(OnTwoButtonClickListner onTwoButtonClickListner) {
        this.twoButtonClickListner = onTwoButtonClickListner;
        return this;
    }

    @Click(R.id.dialog_two_button_button1)
    public void dialog_two_button_button1_OnClick() {
        // With no listener set, the click does nothing and the dialog stays open; dismiss runs
        // only after the listener returns.
        if (twoButtonClickListner != null) {
            twoButtonClickListner.button1OnClick();
            dismiss();
        }
    }

    @Click(R.id.dialog_two_button_button2)
    public void dialog_two_button_button2_OnClick() {
        // Same rule as the first button: no listener means no action and no dismiss.
        if (twoButtonClickListner != null) {
            twoButtonClickListner.button2OnClick();
            dismiss();
        }
    }
}
