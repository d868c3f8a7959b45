/*
 * Shows two timer seek bars and reports both chosen positions through a two-argument callback. One
 * bar is set up from the fyeo time settings array and the other from the ttl array. newInstance
 * stores the starting positions in the arguments bundle and keeps the callback in a field. init
 * binds the views and sets up the bars from those arguments. The OK click passes each bar's
 * progress to the callback and closes the dialog.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.widget.TimerSeekBarView;

import rx.functions.Action2;

public class FyeoTtlTickDialogFragment extends BaseDialogFragment {

    @Bind(R.id.timer_seek_bar_fyeo)
    TimerSeekBarView mSeekBarFyeo;

    @Bind(R.id.timer_seek_bar_ttl)
    TimerSeekBarView mSeekBarTtl;

    private Action2<Integer, Integer> callback;

    private void setCallback(Action2<Integer, Integer> callback) {
        this.callback = callback;
    }

    public static FyeoTtlTickDialogFragment newInstance(int fyeoPosition, int ttlPosition, Action2<Integer, Integer> callback) {
        FyeoTtlTickDialogFragment dialog = new FyeoTtlTickDialogFragment();
        dialog.setCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_POSITION_FYEO", fyeoPosition);
        bundle.putInt("BUNDLE_POSITION_TTL", ttlPosition);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void initSeekBars(int fyeoPosition, int ttlPosition) {
        // Both bars get the same lock flag, which is true only when the account's global history
        // mode is FOR_YOUR_EYES_ONLY.
        boolean minLocked = SecureChat.getModel().getAccount().getGlobalHistoryMode() == SaveHistoryMode.FOR_YOUR_EYES_ONLY;
        mSeekBarFyeo.init(R.array.fyeo_time_settings_array, R.drawable.ic_fyeo, fyeoPosition);
        mSeekBarTtl.init(R.array.fyeo_ttl_array, R.drawable.ic_ttl, ttlPosition);
        mSeekBarFyeo.setMinLocked(minLocked);
        mSeekBarTtl.setMinLocked(minLocked);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fyeo_ttl_tick;
    }

    @Override
    protected String getDialogTag() {
        return "FYEOTTLDF.TAG";
    }

    @Override
    protected void init(View root) {
        // Binding must come first, because initSeekBars dereferences both seek bar fields.
        ButterKnife.bind(this, root);
        initSeekBars(getArguments().getInt("BUNDLE_POSITION_FYEO"), getArguments().getInt("BUNDLE_POSITION_TTL"));
    }

    @Override
    protected void onOkClick() {
        if (callback != null) {
            // The fyeo progress comes first, then the ttl progress; without a callback the call is
            // skipped but the dialog still closes.
            callback.call(mSeekBarFyeo.getProgress(), mSeekBarTtl.getProgress());
        }
        dismiss();
    }
}
