/*
 * Lets the user pick a countdown in hours and minutes, then starts the shared TimerManager with
 * that duration in milliseconds. onCreateView fills two TimerPickerView wheels and records each
 * selection in hour and min through select listeners. Confirm converts the two values, initializes
 * and starts the timer, and dismisses. Cancel only dismisses.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.TimerManager;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.widgets.TimerPickerView;

import java.util.ArrayList;
import java.util.List;

public class TimerPickerDialog extends DialogFragment {

    /**
     * Despite the names, minute_pv lists hours 00 to 23 and second_pv lists minutes 00 to 59.
     */
    TimerPickerView minute_pv;
    TimerPickerView second_pv;

    /**
     * -1 marks a wheel that has reported no selection yet. The confirm handler replaces it with 1.
     */
    int hour = -1;
    int min = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.LoginRegisterDialog);
        // Touches outside do not close the dialog. The key listener returns false, so key events
        // such as back keep their default handling.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_timerpicker, container);
        minute_pv = (TimerPickerView) view.findViewById(R.id.minute_pv);
        second_pv = (TimerPickerView) view.findViewById(R.id.second_pv);
        // The cast requires the root of dialog_timerpicker to be a LinearLayout.
        ViewUtil.scaleContentView((LinearLayout) view);
        List<String> data = new ArrayList<>();
        List<String> seconds = new ArrayList<>();
        // Values are zero-padded to two digits. Integer.parseInt in the listeners still reads "07"
        // back as 7, giving ranges 0–23 and 0–59.
        for (int i = 0; i < 10; i++) {
            data.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            data.add("" + i);
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                seconds.add("0" + i);
            else
                seconds.add("" + i);
        }

        minute_pv.setData(data);
        minute_pv.setOnSelectListener(new TimerPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = Integer.parseInt(text);
            }
        });
        second_pv.setData(seconds);
        second_pv.setOnSelectListener(new TimerPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                min = Integer.parseInt(text);
                LogUtil.e(min + "min");
            }
        });
        view.findViewById(R.id.dialog_timerpicker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置定时时间
                if (hour == -1)
                    hour = 1;
                if (min == -1)
                    min = 1;
                // For example, hour 1 and min 30 give 3,600,000 + 1,800,000 = 5,400,000 ms. The
                // largest pick, 23 h 59 min, is 86,340,000 ms, well within int range.
                TimerManager.getInstance().initTime(hour * 60 * 60 * 1000 + min * 60 * 1000);
                TimerManager.getInstance().start();
                Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_timerpicker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

}
