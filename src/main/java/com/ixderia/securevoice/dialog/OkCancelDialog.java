/*
 * Two-button confirm dialog that is configured through chained setters before it is shown. Each
 * setter only stores a field and returns this. onCreateDialog reads mLayout, mTitle and message
 * when the dialog is built, so values must be set before showing. A click on either button is
 * reported to the listener by view id, and the dialog is then dismissed. show() does nothing if a
 * fragment with the same tag is already present.
 */
package com.ixderia.securevoice.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixderia.securechat.R;

public class OkCancelDialog extends DialogFragment implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onOkClick();
        void onCancelClick();
    }

    protected TextView titleView;

    protected TextView okButton;
    protected TextView cancelButton;

    protected OnDialogClickListener listener;

    protected TextView mTextViewSummary;
    /**
     * When true, onCreateDialog replaces the button texts with the yes and no strings; it has no
     * setter here, so only subclasses or same-package code can change it.
     */
    protected boolean useYesNoLabels = false;
    protected String mTitle = "";
    protected String message = "";

    /**
     * Any replacement layout must provide the title, summary, OK and cancel ids that
     * onCreateDialog looks up, or those lookups return null and the setText calls throw.
     */
    protected int mLayout = R.layout.dialog_material_ok_cancel;

    public OkCancelDialog setListener(OnDialogClickListener listener) {
        this.listener = listener;

        return this;
    }

    public OkCancelDialog setLayout(int layout) {
        this.mLayout = layout;

        return this;
    }

    public OkCancelDialog setTitle(String mTitle) {
        this.mTitle = mTitle;

        return this;
    }

    public OkCancelDialog setMessage(String msg) {
        this.message = msg;

        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, either button still closes the dialog; a view with any other id
        // only dismisses it.
        if (listener != null) {
            if (v.getId() == R.id.button_dialog_ok) {
                listener.onOkClick();
            } else if (v.getId() == R.id.button_dialog_cancel) {
                listener.onCancelClick();
            }
        }
        // Runs after the listener so every click closes the dialog, even when the callback opens
        // something else.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(mLayout, null);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        titleView = (TextView)view.findViewById(R.id.textview_dialog_title);
        titleView.setText(mTitle);

        mTextViewSummary = (TextView)view.findViewById(R.id.textview_dialog_summary);
        mTextViewSummary.setText(message);

        okButton = (TextView) view.findViewById(R.id.button_dialog_ok);
        okButton.setOnClickListener(this);

        cancelButton = (TextView) view.findViewById(R.id.button_dialog_cancel);
        cancelButton.setOnClickListener(this);

        // Optionally relabel the buttons as yes / no
        if (useYesNoLabels) {
            okButton.setText(R.string.dialog_yes);
            cancelButton.setText(R.string.dialog_no);
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Prevents stacking duplicates. For example, two quick taps that both call show with tag
        // "ZRTP_TAG" add only one dialog, provided the first has already been added under that
        // tag.
        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            super.show(ft, tag);
        }
    }
}
