/*
 * Dialog for choosing a message time-to-live on a seek bar, with an optional checkbox whose state
 * goes back to the caller. newInstance keeps the callback in a field and puts the start position
 * and changed-item count into arguments, and init binds the views through ButterKnife before
 * reading them. OK passes the seek bar progress and the checkbox state to the callback, then
 * dismisses.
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

public class TtlTickDialogFragment extends BaseDialogFragment {

	@Bind(R.id.timer_seek_bar_ttl) TimerSeekBarView mSeekBar;
	@Bind(R.id.checkbox) CheckBox mCheckBox;

	/**
	 * Held only in this field and not in the arguments, so it can be null, and onOkClick then just
	 * dismisses.
	 */
	private Action2<Integer, Boolean> callback;

	public static TtlTickDialogFragment newInstance(int ttlPosition, int changedItemCount, Action2<Integer, Boolean> callback) {
		TtlTickDialogFragment f = new TtlTickDialogFragment();
		f.setCallback(callback);
		Bundle args = new Bundle();
		args.putInt("BUNDLE_POSITION", ttlPosition);
		args.putInt("BUNDLE_CHANGED_COUNT", changedItemCount);
		f.setArguments(args);
		return f;
	}

	/**
	 * The current room's global history mode is read from the model each time this runs.
	 */
	private void setupSeekBar(int ttlPosition) {
		SaveHistoryMode historyMode = SecureChat.getModel().getCurrentRoom().getGlobalHistoryMode();
		mSeekBar.init(R.array.fyeo_ttl_array, R.drawable.ic_ttl, ttlPosition);

		// In FOR_YOUR_EYES_ONLY mode the seek bar's minimum is locked, and in any other mode it is
		// not.
		boolean lockMin = historyMode == SaveHistoryMode.FOR_YOUR_EYES_ONLY;
		mSeekBar.setMinLocked(lockMin);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_ttl_tick;
	}

	@Override
	protected String getDialogTag() {
		return "TTLDF.TAG";
	}

	@Override
	protected void init(View dialogView) {
		// Binding must come first, because the lines below use mSeekBar and mCheckBox.
		ButterKnife.bind(this, dialogView);

		int position = getArguments().getInt("BUNDLE_POSITION");
		int changedCount = getArguments().getInt("BUNDLE_CHANGED_COUNT");
		setupSeekBar(position);

		// With no changed items, the checkbox is hidden and forced on, so the callback gets true;
		// with 3, it is shown with a label that includes 3.
		if (changedCount == 0) {
			mCheckBox.setVisibility(View.GONE);
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setVisibility(View.VISIBLE);
			mCheckBox.setText(getString(R.string.dialog_ttl_checkbox, changedCount));
		}
	}

	@Override
	protected void onOkClick() {
		if (callback != null) {
			callback.call(mSeekBar.getProgress(), mCheckBox.isChecked());
		}
		dismiss();
	}

	private void setCallback(Action2<Integer, Boolean> callback) {
		this.callback = callback;
	}
}
