/*
 * Shows a titleless dialog with one message and an OK button that dismisses it. The text comes
 * from the BUNDLE_MESSAGE argument, and the dialog is built by hand from the dialog_inform layout
 * in onCreateDialog. The fragment itself serves as the OK button's click listener.
 */
package com.ixderia.securechat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixderia.securechat.R;

public class InformDialogFragment extends DialogFragment implements View.OnClickListener {

    private final String TAG = "InformDialogFragment.TAG";

    private final String messageKey = "BUNDLE_MESSAGE";

    @Override
    public void onClick(View v) {
        // Only the OK button is registered with this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.button_dialog_ok:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_inform, null);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        // An absent message key yields an empty string rather than null.
        final String message = getArguments().getString(messageKey, "");
        TextView msgTextView = (TextView)view.findViewById(R.id.textview_dialog_inform);
        msgTextView.setText(message);

        view.findViewById(R.id.button_dialog_ok).setOnClickListener(this);
        return dialog;
    }

}
