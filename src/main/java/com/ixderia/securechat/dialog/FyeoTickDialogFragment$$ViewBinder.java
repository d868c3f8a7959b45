/*
 * Binds the seek bar and checkbox of the timer dialog layout into the fragment's fields, failing
 * if either id is missing or has another type; `unbind` nulls both.
 */
package com.ixderia.securechat.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class FyeoTickDialogFragment$$ViewBinder<T extends FyeoTickDialogFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.timer_seek_bar_fyeo, "field 'mSeekBar'");
        target.mSeekBar = finder.castView(view, R.id.timer_seek_bar_fyeo, "field 'mSeekBar'");
        view = finder.findRequiredView(source, R.id.checkbox, "field 'mCheckBox'");
        target.mCheckBox = finder.castView(view, R.id.checkbox, "field 'mCheckBox'");
    }

    @Override
    public void unbind(T target) {
        target.mSeekBar = null;
        target.mCheckBox = null;
    }
}
