/*
 * Binds the seek bar and checkbox of TtlTickDialogFragment by view id through ButterKnife.Finder,
 * and clears them again on unbind.
 */
package com.ixderia.securechat.dialog;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.widget.TimerSeekBarView;

public class TtlTickDialogFragment$$ViewBinder<T extends TtlTickDialogFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error naming the field if the id is not in the source
		// layout, and castView then converts the view to the field's type.
		view = finder.findRequiredView(source, R.id.timer_seek_bar_ttl, "field 'mSeekBar'");
		target.mSeekBar = finder.castView(view, R.id.timer_seek_bar_ttl, "field 'mSeekBar'");
		view = finder.findRequiredView(source, R.id.checkbox, "field 'mCheckBox'");
		target.mCheckBox = finder.castView(view, R.id.checkbox, "field 'mCheckBox'");
	}

	@Override
	public void unbind(T target) {
		// Nulling the fields drops the fragment's references to views from a destroyed layout.
		target.mSeekBar = null;
		target.mCheckBox = null;
	}
}
