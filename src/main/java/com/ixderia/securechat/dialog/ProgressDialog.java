/*
 * Shows a full-screen, transparent-backed progress overlay with a message, managed as a fragment
 * under the tag "ProgressDialog". showProgressWithCancel first removes any fragment already under
 * that tag. It then stores the message resource and the cancelable flag in the arguments, unless
 * this fragment is already added, and shows it. onCreateDialog reads those arguments back to build
 * the dialog. Exceptions thrown while showing or dismissing are logged instead of propagated.
 */
package com.ixderia.securechat.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixderia.securechat.R;

import biz.calnovan.Logger;

/**
 * Full-screen progress dialog with a message
 */
public class ProgressDialog extends DialogFragment {

    /**
     * Shorthand that shows a cancelable progress dialog.
     */
    public void showProgress(FragmentManager manager, @StringRes int stringId) {
        showProgressWithCancel(manager, stringId, true);
    }


    /**
     * Shows progress dialog
     *
     * @param manager   fragment manager
     * @param stringId  string id
     * @param cancelable is dialog cancelable
     */
        public void showProgressWithCancel(FragmentManager manager, @StringRes int stringId, boolean cancelable) {
        // Removing the old fragment and running the pending transactions right away keeps only one
        // fragment under this tag once show runs, even when the old fragment is this same
        // instance.
        Fragment progressDialog = manager.findFragmentByTag("ProgressDialog");
        if (progressDialog != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(progressDialog);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }

        try {
            // Arguments are replaced only while the fragment is not added; an added instance keeps
            // its earlier message and flag.
            if (!isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putInt("ProgressDialog.BUNDLE_MESSAGE", stringId);
                bundle.putBoolean("ProgressDialog.BUNDLE_CANCELLABLE", cancelable);
                setArguments(bundle);
            }
            // Any exception from show, such as one raised after the host state is saved, is logged
            // and the dialog simply doesn't appear.
            super.show(manager, "ProgressDialog");
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Exceptions from dismissing are logged, so callers can dismiss without checking whether the
     * dialog is showing.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects arguments set by showProgressWithCancel, because the message resource id is read
        // from them below.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.include_progress_transparent, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        contentView.setLayoutParams(layoutParams);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        // A transparent window background with a MATCH_PARENT layout lets the included progress
        // layout cover the whole screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle bundle = getArguments();
        TextView textView = (TextView) contentView.findViewById(R.id.textview_progress);
        // Defaults to cancelable when the flag is absent; the value is applied to the fragment, to
        // the dialog and to outside touches.
        boolean cancelable = bundle.getBoolean("ProgressDialog.BUNDLE_CANCELLABLE", true);
        setCancelable(cancelable);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        textView.setText(bundle.getInt("ProgressDialog.BUNDLE_MESSAGE"));

        return dialog;
    }
}
