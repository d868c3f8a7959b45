/*
 * Shows a list dialog with two choices for updating an avatar and reports the tapped row to an
 * OptionListener. Callers create it with newInstance, may call setTitle and setOptions before
 * showing it, and onCreateDialog falls back to default title and option strings. A tap on row 0 or
 * 1 calls the matching listener method, and the dialog then dismisses itself.
 */
package com.ixderia.securechat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.ixderia.securechat.R;

/**
 * Picker dialog for showing various options choices for avatar update
 */

public class SelectAvatarPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Title, options and listener live only in fields, not in arguments, so a fragment recreated
     * by the system starts with the defaults and no listener.
     */
    private String title;
    private String firstOption;
    private String secondOption;
    private OptionListener listener;

    public interface OptionListener {
        void onFirstOptionSelected();
        void onSecondOptionSelected();
    }

    public static SelectAvatarPickerDialog newInstance(OptionListener listener) {
        SelectAvatarPickerDialog singlePickerDialog = new SelectAvatarPickerDialog();
        singlePickerDialog.setListener(listener);
        return singlePickerDialog;
    }

    /**
     * Custom options are used only when both are non-null; otherwise the defaults "update" and
     * "delete" are shown.
     */
    public void setOptions(String firstOption, String secondOption) {
        this.firstOption = firstOption;
        this.secondOption = secondOption;
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter position picks the callback: 0 calls the first option, 1 the second. The
        // dialog still dismisses when there is no listener.
        if (listener != null) {
            switch (which) {
                case 0:
                    listener.onFirstOptionSelected();
                    break;
                case 1:
                    listener.onSecondOptionSelected();
                    break;
                default:
                    break;
            }
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        if (title != null) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(getString(R.string.choose_action));
        }

        String[] options;
        if (firstOption != null && secondOption != null) {
            options = new String[]{firstOption, secondOption};
        } else {
            options = new String[]{getString(R.string.update), getString(R.string.action_delete)};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, options);
        // The adapter's positions arrive as the which argument of onClick, so the order of the
        // options array decides which callback fires.
        dialog.setAdapter(adapter, this);
        return dialog.create();
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
