/*
 * Base for non-cancelable dialogs built from a subclass layout that holds a title view and OK and
 * cancel buttons. onCreateDialog inflates getLayoutResId, finds and wires those three views, then
 * calls init so the subclass can fill in the rest. onOkClick and onCancelClick receive the button
 * taps. showIfAbsent uses getDialogTag to avoid adding a second copy.
 */
package com.ixderia.securechat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixderia.securechat.R;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    protected TextView titleView;
    protected TextView okButton;
    protected TextView cancelButton;

    public void showIfAbsent(FragmentManager manager) {
        if (manager.findFragmentByTag(getDialogTag()) == null) {
            super.show(manager.beginTransaction(), getDialogTag());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Any exception from the superclass dismiss is swallowed, so a repeated call does not
            // propagate one.
            super.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    protected abstract int getLayoutResId();

    protected abstract String getDialogTag();

    protected void onCancelClick() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_dialog_cancel:
                onCancelClick();
                // Dismisses even if a subclass overrides onCancelClick without dismissing. The OK
                // branch never dismisses, so onOkClick must do that itself when needed.
                dismiss();
                break;
            case R.id.button_dialog_ok:
                onOkClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with setCanceledOnTouchOutside below, this means the dialog closes only through
        // dismiss.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        View view = activity.getLayoutInflater().inflate(getLayoutResId(), null);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(false);

        titleView = (TextView) view.findViewById(R.id.textview_dialog_title);
        okButton = (TextView) view.findViewById(R.id.button_dialog_ok);
        cancelButton = (TextView) view.findViewById(R.id.button_dialog_cancel);
        // The layout must contain both button ids, or these calls fail on null.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        init(view);

        return dialog;
    }

    protected abstract void init(View view);

    protected abstract void onOkClick();

    protected void setTitle(int resId) {
        // Works only after onCreateDialog has assigned titleView.
        titleView.setText(resId);
    }
}
