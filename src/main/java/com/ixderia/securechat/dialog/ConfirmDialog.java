/*
 * Builds an AlertDialog with an optional title, message and up to two buttons, each shown only
 * when its text is non-null, and runs the matching callback when a button is pressed or the dialog
 * is cancelled. Instances come from the static factories, which store the texts in fields, and
 * newInstance fills in the app's OK and Cancel labels. buttonClicked records that a button handled
 * the dialog so that the cancel callback does not run as well.
 */
package com.ixderia.securechat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixderia.securechat.R;

/**
 * Dialog for confirmation
 *
 */
public class ConfirmDialog extends DialogFragment {

  Callback positiveCallback;
  Callback negativeCallback;
  boolean buttonClicked;

  private Callback cancelCallback;
  private String mMessage;
  private String mTitle;
  private String positiveText;
  private String negativeText;

  public static ConfirmDialog newInstance(Context context, String title, String message) {
    String okText = context.getString(R.string.dialog_ok);
    String cancelText = context.getString(R.string.dialog_cancel);
    return newInstanceWithButtons(title, message, okText, cancelText);
  }

  public static ConfirmDialog newInstanceWithButtons(String title, String message, String okText,
      String cancelText) {
    ConfirmDialog confirmDialog = new ConfirmDialog();
    confirmDialog.mMessage = message;
    confirmDialog.mTitle = title;
    confirmDialog.negativeText = cancelText;
    confirmDialog.positiveText = okText;
    return confirmDialog;
  }

  /** The action of the confirming (positive) button, the only one the callers set. */
  public ConfirmDialog setPositiveCallback(Callback positiveCallback) {
    this.positiveCallback = positiveCallback;
    return this;
  }

  @Override public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // cancelCallback runs only when it is set and no button was pressed.
    if (!buttonClicked && cancelCallback != null) {
      cancelCallback.call();
    }
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    if (mTitle != null) {
      builder.setTitle(mTitle);
    }

    if (mMessage != null) {
      builder.setMessage(mMessage);
    }

    if (positiveText != null) {
      // The callback runs before the flag is set and the dialog dismissed; with a null callback
      // the button just closes the dialog.
      builder.setPositiveButton(positiveText, (dialogInterface, which) -> {
        if (positiveCallback != null) {
          positiveCallback.call();
        }
        buttonClicked = true;
        dismiss();
      });
    }

    if (negativeText != null) {
      // This follows the same order as the positive button, using negativeCallback, which has no
      // setter here and can only be set as a package-visible field.
      builder.setNegativeButton(negativeText, (dialogInterface, which) -> {
        if (negativeCallback != null) {
          negativeCallback.call();
        }
        buttonClicked = true;
        dismiss();
      });
    }

    return builder.create();
  }

  public interface Callback {
    void call();
  }
}
