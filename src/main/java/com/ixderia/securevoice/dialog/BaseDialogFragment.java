/*
 * Base for dialog fragments built from a layout that the subclass supplies, shown with no title
 * bar. onCreateDialog inflates getLayoutId(), looks up the shared title, OK and cancel views, and
 * routes both buttons to this fragment's onClick. It then calls init(view) so subclasses fill in
 * their own content.
 */
package com.ixderia.securevoice.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixderia.securechat.R;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    protected TextView titleView;
    protected TextView okButton;
    protected TextView cancelButton;

    protected abstract int getLayoutId();

    protected abstract void init(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with setCanceledOnTouchOutside(false) below, the dialog closes only through
        // code such as the button handlers.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(getLayoutId(), null);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        // The layout must contain all three ids; a missing button gives null here and the
        // setOnClickListener call below throws.
        titleView = (TextView)view.findViewById(R.id.textview_dialog_title);
        okButton = (TextView) view.findViewById(R.id.button_dialog_ok);
        cancelButton = (TextView) view.findViewById(R.id.button_dialog_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Called last so subclasses can rely on titleView, okButton and cancelButton already being
        // assigned.
        init(view);

        return dialog;
    }
}
