/*
 * Bottom sheet with three radio buttons that lets the user pick a SaveHistoryMode. The current
 * mode travels in the arguments bundle and decides which button starts checked, while the callback
 * is kept in a field. Tapping any button hands its mode to the callback and dismisses the sheet.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.message.SaveHistoryMode;

import rx.functions.Action1;

public class HistoryModeSheetDialog extends BottomSheetDialogFragment {

    private Action1<SaveHistoryMode> callback;

    /**
     * Returned as a plain DialogFragment; the mode is stored as a Serializable under
     * BUNDLE_HISTORY_MODE and read back in onCreateView.
     */
    public static DialogFragment newInstance(SaveHistoryMode mode, Action1<SaveHistoryMode> callback) {
        HistoryModeSheetDialog fragment = new HistoryModeSheetDialog();
        fragment.setCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_HISTORY_MODE", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The sheet closes even when no callback was set.
     */
    private void notifyModeSelected(SaveHistoryMode mode) {
        if (callback != null)
            callback.call(mode);
        dismiss();
    }

    private void setCallback(Action1<SaveHistoryMode> callback) {
        this.callback = callback;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sheet_history_mode, container, false);
        SaveHistoryMode mode = (SaveHistoryMode) getArguments().getSerializable("BUNDLE_HISTORY_MODE");
        RadioGroup radioGroupHistoryMode = (RadioGroup) view.findViewById(R.id.radiogroup_history_mode);


        int radioButtonId;
        // The mode must be non-null, since a switch on a null enum throws NullPointerException;
        // SAVE_HISTORY and any other value fall to the default and check the save-history button.
        switch(mode){
            case NOT_SAVE_HISTORY:
                radioButtonId = R.id.radiobutton_not_save_history;
                break;
            case FOR_YOUR_EYES_ONLY:
                radioButtonId = R.id.radiobutton_fyeo;
                break;
            default:
                radioButtonId = R.id.radiobutton_save_history;
                break;
        }
        radioGroupHistoryMode.check(radioButtonId);

        RadioButton rbSaveHistory = (RadioButton) view.findViewById(R.id.radiobutton_save_history);
        RadioButton rbNotSaveHistory = (RadioButton) view.findViewById(R.id.radiobutton_not_save_history);
        RadioButton rbFYEO = (RadioButton) view.findViewById(R.id.radiobutton_fyeo);

        // Because these are click listeners, tapping the button that is already checked still
        // reports its mode and closes the sheet.
        rbSaveHistory.setOnClickListener(v -> notifyModeSelected(SaveHistoryMode.SAVE_HISTORY));
        rbNotSaveHistory.setOnClickListener(v -> notifyModeSelected(SaveHistoryMode.NOT_SAVE_HISTORY));
        rbFYEO.setOnClickListener(v -> notifyModeSelected(SaveHistoryMode.FOR_YOUR_EYES_ONLY));
        return view;
    }
}
