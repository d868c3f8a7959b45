/*
 * Connects the fragment to its layout: four views are looked up by id as required views, the two
 * tick text views are also stored in the fragment's fields, and each view gets a debounced click
 * listener that calls one fragment method. unbind later clears the two stored fields.
 */
package com.ixderia.securechat.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class SettingsHistoryFragment$$ViewBinder<T extends SettingsHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the error ButterKnife raises when this id is missing from
    // the layout, so a missing view fails at bind time rather than on first use.
    view = finder.findRequiredView(source, R.id.textview_fyeo, "field 'mTextViewFyeoTick' and method 'checkChangedAndShowFyeoDialog'");
    target.mTextViewFyeoTick = finder.castView(view, R.id.textview_fyeo, "field 'mTextViewFyeoTick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.checkChangedAndShowFyeoDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.textview_ttl, "field 'mTextViewTtlTick' and method 'checkChangedAndShowTtlDialog'");
    target.mTextViewTtlTick = finder.castView(view, R.id.textview_ttl, "field 'mTextViewTtlTick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.checkChangedAndShowTtlDialog();
      }
    });
    // The delete and mode buttons only get listeners; no field keeps a reference to them.
    view = finder.findRequiredView(source, R.id.button_history_delete, "method 'clearHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.clearHistory();
      }
    });
    view = finder.findRequiredView(source, R.id.button_history_mode, "method 'showHistoryModeDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showHistoryModeDialog();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field references are cleared; the click listeners stay on the views and keep a
    // reference to the target.
    target.mTextViewFyeoTick = null;
    target.mTextViewTtlTick = null;
  }
}
