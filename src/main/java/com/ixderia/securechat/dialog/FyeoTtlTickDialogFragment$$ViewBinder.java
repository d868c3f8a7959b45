/*
 * Copies the two timer seek bars of an inflated view hierarchy into the fields of a
 * FyeoTtlTickDialogFragment, and clears both fields again on unbind.
 */
package com.ixderia.securechat.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.widget.TimerSeekBarView;

public class FyeoTtlTickDialogFragment$$ViewBinder<T extends FyeoTtlTickDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent and castView checks the view type; the quoted
    // field name only labels that error.
    view = finder.findRequiredView(source, R.id.timer_seek_bar_fyeo, "field 'mSeekBarFyeo'");
    target.mSeekBarFyeo = (TimerSeekBarView) finder.castView(view, R.id.timer_seek_bar_fyeo, "field 'mSeekBarFyeo'");
    view = finder.findRequiredView(source, R.id.timer_seek_bar_ttl, "field 'mSeekBarTtl'");
    target.mSeekBarTtl = (TimerSeekBarView) finder.castView(view, R.id.timer_seek_bar_ttl, "field 'mSeekBarTtl'");
  }

  @Override
  public void unbind(T target) {
    target.mSeekBarFyeo = null;
    target.mSeekBarTtl = null;
  }
}
