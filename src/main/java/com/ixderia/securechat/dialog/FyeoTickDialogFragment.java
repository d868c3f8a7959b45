/*
 * Lets the user pick a timer position on a seek bar, with an optional checkbox, and passes both
 * values to a callback on OK. The position and a changed count travel in arguments. The callback
 * is a field set only by `newInstance`, so a recreated instance has none. `init` receives the
 * dialog view and binds it before any field is read.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.widget.TimerSeekBarView;

import rx.functions.Action2;

public class FyeoTickDialogFragment extends BaseDialogFragment {

    @Bind(R.id.timer_seek_bar_fyeo)
    TimerSeekBarView mSeekBar;

    @Bind(R.id.checkbox)
    CheckBox mCheckBox;

    /**
     * Receives the seek bar progress and the checkbox state.
     */
    private Action2<Integer, Boolean> callback;

    public static FyeoTickDialogFragment newInstance(int position, int changedCount,
                                                     Action2<Integer, Boolean> callback) {

        FyeoTickDialogFragment fyeoTickDialogFragment = new FyeoTickDialogFragment();
        fyeoTickDialogFragment.setCallback(callback);

        Bundle args = new Bundle();
        args.putInt("BUNDLE_POSITION", position);
        args.putInt("BUNDLE_CHANGED_COUNT", changedCount);
        fyeoTickDialogFragment.setArguments(args);

        return fyeoTickDialogFragment;
    }

    private void setCallback(Action2<Integer, Boolean> callback) {
        this.callback = callback;
    }

    private void setupSeekBar(int position) {
        // Locks the seek bar's minimum when the room's global history mode is
        // `FOR_YOUR_EYES_ONLY`.
        boolean mode = SecureChat.getModel().getCurrentRoom().getGlobalHistoryMode() == SaveHistoryMode.FOR_YOUR_EYES_ONLY;
        mSeekBar.init(R.array.fyeo_time_settings_array, R.drawable.ic_ttl, position);
        mSeekBar.setMinLocked(mode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fyeo_tick;
    }

    @Override
    protected String getDialogTag() {
        return "FYEODF.TAG";
    }

    @Override
    protected void init(View dialogView) {
        ButterKnife.bind(this, dialogView);

        int position = getArguments().getInt("BUNDLE_POSITION");
        int changedCount = getArguments().getInt("BUNDLE_CHANGED_COUNT");
        setupSeekBar(position);

        // With a changed count of 0 the checkbox is hidden but checked, so OK reports true. With a
        // count of 3 it is shown with its text formatted with 3, and its checked state is left as
        // the layout sets it.
        if (changedCount == 0) {
            mCheckBox.setVisibility(View.GONE);
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(getString(R.string.dialog_fyeo_checkbox, changedCount));
        }
    }

    @Override
    protected void onOkClick() {
        // A recreated instance has no callback, so OK then only closes the dialog.
        if (callback != null) {
            callback.call(mSeekBar.getProgress(), mCheckBox.isChecked());
        }

        dismiss();
    }

}
