/*
 * Wires AboutUsActivity's views once its layout is set. bind looks up the version TextView into
 * the target's field and attaches debounced click listeners that forward to three target methods.
 * unbind clears the field again.
 */
package com.ixderia.securechat.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class AboutUsActivity$$ViewBinder<T extends AboutUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // member in that error.
    view = finder.findRequiredView(source, R.id.textview_otr_version, "field 'mTextViewVersion'");
    target.mTextViewVersion = finder.castView(view, R.id.textview_otr_version, "field 'mTextViewVersion'");
    view = finder.findRequiredView(source, R.id.textview_url_securegroup, "method 'openSecureGroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSecureGroup();
      }
    });
    view = finder.findRequiredView(source, R.id.textview_url_more_info, "method 'openMoreInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openMoreInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.whats_new_button, "method 'startWhatsNew'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startWhatsNew();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field is cleared; the click listeners stay attached to their views.
    target.mTextViewVersion = null;
  }
}
