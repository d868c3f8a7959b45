/*
 * Connects the security settings layout to SettingsSecurityFragment: bind looks up each view by
 * id, stores it in the fragment's matching field and attaches click handlers for three of them,
 * and unbind clears those fields again. findRequiredView is given a text that names the field or
 * method, which the library uses in its error when the id is missing from the layout. castView
 * converts the found view to the field's declared type. Fields declared as plain View are assigned
 * without a cast. bind must run before the fragment touches any of these fields, and unbind leaves
 * the fields null.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class SettingsSecurityFragment$$ViewBinder<T extends SettingsSecurityFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view passed to ButterKnife.bind, and finder searches within it, so
   * each id must exist in that layout or binding fails at its first missing view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkboxright_wipe_from_any, "field 'switchWipeFromAny'");
    target.switchWipeFromAny = finder.castView(view, R.id.checkboxright_wipe_from_any, "field 'switchWipeFromAny'");
    view = finder.findRequiredView(source, R.id.edit_text_password, "field 'editTextPassword'");
    target.editTextPassword = finder.castView(view, R.id.edit_text_password, "field 'editTextPassword'");
    view = finder.findRequiredView(source, R.id.edit_text_confirm, "field 'editTextConfirm'");
    target.editTextConfirm = finder.castView(view, R.id.edit_text_confirm, "field 'editTextConfirm'");
    view = finder.findRequiredView(source, R.id.errorlabel_password, "field 'textInputPassword'");
    target.textInputPassword = finder.castView(view, R.id.errorlabel_password, "field 'textInputPassword'");
    view = finder.findRequiredView(source, R.id.errorlabel_confirm, "field 'textInputConfirm'");
    target.textInputConfirm = finder.castView(view, R.id.errorlabel_confirm, "field 'textInputConfirm'");
    view = finder.findRequiredView(source, R.id.button_add_contacts, "field 'buttonAddContact'");
    // buttonAddContact, buttonApply, layoutControls and cardviewPin are typed as View in the
    // fragment, so the found view is stored directly with no cast.
    target.buttonAddContact = view;
    view = finder.findRequiredView(source, R.id.button_apply, "field 'buttonApply'");
    target.buttonApply = view;
    view = finder.findRequiredView(source, R.id.layout_wipe_controls, "field 'layoutControls'");
    target.layoutControls = view;
    view = finder.findRequiredView(source, R.id.textview_wipe_active, "field 'textviewWipeActive'");
    target.textviewWipeActive = finder.castView(view, R.id.textview_wipe_active, "field 'textviewWipeActive'");
    view = finder.findRequiredView(source, R.id.lock_chat_time_picker, "field 'idleTimeSpinner'");
    target.idleTimeSpinner = finder.castView(view, R.id.lock_chat_time_picker, "field 'idleTimeSpinner'");
    view = finder.findRequiredView(source, R.id.message_checkbox_not_send_plaintext, "field 'switchNotSendPlaintext'");
    target.switchNotSendPlaintext = finder.castView(view, R.id.message_checkbox_not_send_plaintext, "field 'switchNotSendPlaintext'");
    view = finder.findRequiredView(source, R.id.switch_bugreport, "field 'switchBugreport'");
    target.switchBugreport = finder.castView(view, R.id.switch_bugreport, "field 'switchBugreport'");
    view = finder.findRequiredView(source, R.id.switchright_seen_status, "field 'switchSeenStatus'");
    target.switchSeenStatus = finder.castView(view, R.id.switchright_seen_status, "field 'switchSeenStatus'");
    view = finder.findRequiredView(source, R.id.settings_security_password_description_tv, "field 'textViewSecurityPasswordDescription'");
    target.textViewSecurityPasswordDescription = finder.castView(view, R.id.settings_security_password_description_tv, "field 'textViewSecurityPasswordDescription'");
    // This id feeds both a field and a click handler, so its description names both, and the same
    // view is kept in changeSecurityLockButton and receives the listener.
    view = finder.findRequiredView(source, R.id.view_change_security_password, "field 'changeSecurityLockButton' and method 'showChangeLockActivity'");
    target.changeSecurityLockButton = finder.castView(view, R.id.view_change_security_password, "field 'changeSecurityLockButton'");
    // DebouncingOnClickListener drops clicks that follow too soon after a handled one, so a double
    // tap runs showChangeLockActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showChangeLockActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.cardview_pin, "field 'cardviewPin'");
    target.cardviewPin = view;
    // The change-PIN and reset-PIN buttons are only click targets and are never stored in the
    // fragment, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.button_change_pin, "method 'changePin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePin();
      }
    });
    view = finder.findRequiredView(source, R.id.button_reset_pin, "method 'showResetPinDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showResetPinDialog();
      }
    });
  }

  /**
   * Only the stored fields are nulled; the click listeners stay on the views, which are discarded
   * along with the view hierarchy.
   */
  @Override public void unbind(T target) {
    target.switchWipeFromAny = null;
    target.editTextPassword = null;
    target.editTextConfirm = null;
    target.textInputPassword = null;
    target.textInputConfirm = null;
    target.buttonAddContact = null;
    target.buttonApply = null;
    target.layoutControls = null;
    target.textviewWipeActive = null;
    target.idleTimeSpinner = null;
    target.switchNotSendPlaintext = null;
    target.switchBugreport = null;
    target.switchSeenStatus = null;
    target.textViewSecurityPasswordDescription = null;
    target.changeSecurityLockButton = null;
    target.cardviewPin = null;
  }
}
