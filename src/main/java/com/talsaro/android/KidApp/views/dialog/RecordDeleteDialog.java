/*
 * Confirmation dialog whose content view AndroidAnnotations builds from the layout named in
 * @EFragment. Both buttons route through onItem, which reports a code to the optional listener and
 * then dismisses. onCreateDialog supplies a styled Dialog that a touch outside can cancel, and the
 * injected view is scaled once after injection.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * Asks before a recording is deleted. The listener gets 0 for cancel and 1 for delete; the dialog
 * closes after either.
 */
@EFragment(R.layout.view_record_delete_dialog)
public class RecordDeleteDialog extends DialogFragment {

    /**
     * May stay null; onItem then only dismisses.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void OnItemClick(int itemPosition);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.LoginRegisterDialog);
        // A touch outside closes the dialog without going through onItem, so the listener gets no
        // call in that case.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @AfterViews
    void initRecordDeleteDialog() {
        ViewUtil.scaleContentView((ViewGroup) getView());
    }

    @Click(R.id.view_record_delete_dialog_cancel)
    void cancel() {
        onItem(0);
    }

    @Click(R.id.view_record_delete_dialog_delete)
    void delete() {
        onItem(1);
    }

    private void onItem(int position) {
        if (itemClickListener != null) {
            itemClickListener.OnItemClick(position);
        }
        // Runs after the listener returns, and also when no listener is set.
        dismiss();
    }
}
