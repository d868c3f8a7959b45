/*
 * Connects LoginAutoFragment to its layout. bind finds the login text view and stores it in
 * mTextViewLogin, then wires the auto sign-in button to startLogin through a debouncing listener.
 * unbind clears the stored field so the destroyed view can be released.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class LoginAutoFragment$$ViewBinder<T extends LoginAutoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_login, "field 'mTextViewLogin'");
    target.mTextViewLogin = finder.castView(view, R.id.textview_login, "field 'mTextViewLogin'");
    // findRequiredView throws if the id is absent, and the description names the bound method in
    // that error.
    view = finder.findRequiredView(source, R.id.button_sign_in_autologin, "method 'startLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startLogin();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTextViewLogin = null;
  }
}
