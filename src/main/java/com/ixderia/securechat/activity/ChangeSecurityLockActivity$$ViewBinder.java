/*
 * Binds the change-lock screen's views onto the activity's fields and wires its submit button,
 * then drops those references on unbind. bind looks up each view by resource id through the
 * Finder, which requires the view to exist, and casts it to the field's type. The button is stored
 * as a plain View and gets a click handler that calls changeSecurityLock. unbind nulls every field
 * that bind set, so bind must run before the fields are read.
 */
package com.ixderia.securechat.activity;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

// Generated code from Butter Knife. Do not modify!
public class ChangeSecurityLockActivity$$ViewBinder<T extends ChangeSecurityLockActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description of the field it fills, so a missing or wrongly typed view
   * produces an error naming that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_dialog_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.textview_dialog_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.headerText, "field 'mHeaderText'");
    target.mHeaderText = finder.castView(view, R.id.headerText, "field 'mHeaderText'");
    view = finder.findRequiredView(source, R.id.edittext_old_password, "field 'mEditTextOldPassword'");
    target.mEditTextOldPassword = finder.castView(view, R.id.edittext_old_password, "field 'mEditTextOldPassword'");
    view = finder.findRequiredView(source, R.id.edittext_new_password, "field 'mEditTextNewPassword'");
    target.mEditTextNewPassword = finder.castView(view, R.id.edittext_new_password, "field 'mEditTextNewPassword'");
    view = finder.findRequiredView(source, R.id.edittext_confirm, "field 'mEditTextConfirmPassword'");
    target.mEditTextConfirmPassword = finder.castView(view, R.id.edittext_confirm, "field 'mEditTextConfirmPassword'");
    view = finder.findRequiredView(source, R.id.textinput_old_password, "field 'mTextinputOldPassword'");
    target.mTextinputOldPassword = finder.castView(view, R.id.textinput_old_password, "field 'mTextinputOldPassword'");
    view = finder.findRequiredView(source, R.id.textinput_new_password, "field 'mTextinputNewPassword'");
    target.mTextinputNewPassword = finder.castView(view, R.id.textinput_new_password, "field 'mTextinputNewPassword'");
    view = finder.findRequiredView(source, R.id.textinput_confirm, "field 'mTextinputConfirmPassword'");
    target.mTextinputConfirmPassword = finder.castView(view, R.id.textinput_confirm, "field 'mTextinputConfirmPassword'");
    // The description names both the field and the method, because this one id fills mCancel and
    // also carries the submit handler.
    view = finder.findRequiredView(source, R.id.btn_change_lock, "field 'mCancel' and method 'changeSecurityLock'");
    target.mCancel = view;
    // The debouncing listener drops repeat clicks that arrive before its reset runs, so a quick
    // double tap submits only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.changeSecurityLock();
      }
    });
    view = finder.findRequiredView(source, R.id.change_security_password_rg, "field 'mInputTypeRadioGroup'");
    target.mInputTypeRadioGroup = finder.castView(view, R.id.change_security_password_rg, "field 'mInputTypeRadioGroup'");
  }

  /**
   * Only the field references are cleared; the click listener set in bind stays on the button
   * view.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mHeaderText = null;
    target.mEditTextOldPassword = null;
    target.mEditTextNewPassword = null;
    target.mEditTextConfirmPassword = null;
    target.mTextinputOldPassword = null;
    target.mTextinputNewPassword = null;
    target.mTextinputConfirmPassword = null;
    target.mCancel = null;
    target.mInputTypeRadioGroup = null;
  }
}
