/*
 * Wires the change-password dialog to its inflated layout: bind looks up each required view by id,
 * casts it into the matching target field, and attaches an editor-action listener to the
 * confirmation field, while unbind clears the same seven fields. bind must run before the dialog
 * touches any of these fields, and the quoted descriptions only label the field or method in the
 * error ButterKnife raises when a view is missing.
 */
package com.ixderia.securechat.dialog;

import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class ChangeAccountPasswordDialog$$ViewBinder<T extends ChangeAccountPasswordDialog>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textinput_old_password, "field 'mTextinputOldPassword'");
    target.mTextinputOldPassword = finder.castView(view, R.id.textinput_old_password, "field 'mTextinputOldPassword'");
    view = finder.findRequiredView(source, R.id.textinput_new_password, "field 'mTextinputNewPassword'");
    target.mTextinputNewPassword = finder.castView(view, R.id.textinput_new_password, "field 'mTextinputNewPassword'");
    view = finder.findRequiredView(source, R.id.textinput_confirm, "field 'mTextinputСonfirm'");
    target.mTextinputConfirm = finder.castView(view, R.id.textinput_confirm, "field 'mTextinputСonfirm'");
    view = finder.findRequiredView(source, R.id.edittext_old_password, "field 'mEdittextOldPassword'");
    target.mEdittextOldPassword = finder.castView(view, R.id.edittext_old_password, "field 'mEdittextOldPassword'");
    view = finder.findRequiredView(source, R.id.edittext_new_password, "field 'mEdittextNewPassword'");
    target.mEdittextNewPassword = finder.castView(view, R.id.edittext_new_password, "field 'mEdittextNewPassword'");
    // The confirmation field is looked up once but serves both as a bound field and as the source
    // of IME actions, hence the combined description.
    view = finder.findRequiredView(source, R.id.edittext_confirm, "field 'mEdittextСonfirm' and method 'setOnEditorActionConfirmPassword'");
    target.mEdittextConfirm = finder.castView(view, R.id.edittext_confirm, "field 'mEdittextСonfirm'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          return target.setOnEditorActionConfirmPassword(actionId);
        }
      });
    // The progress include is kept as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.include_progress, "field 'mViewProgress'");
    target.mViewProgress = view;
  }

  @Override public void unbind(T target) {
    target.mTextinputOldPassword = null;
    target.mTextinputNewPassword = null;
    target.mTextinputConfirm = null;
    target.mEdittextOldPassword = null;
    target.mEdittextNewPassword = null;
    target.mEdittextConfirm = null;
    target.mViewProgress = null;
  }
}
