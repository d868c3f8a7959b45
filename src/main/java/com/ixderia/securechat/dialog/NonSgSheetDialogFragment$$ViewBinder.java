/*
 * Generated ButterKnife binder for NonSgSheetDialogFragment. bind finds each required view in the
 * source, casts it into the target's package-visible fields, and attaches debounced click
 * listeners that call the fragment's mailContact and showContactInfo. unbind clears the four view
 * fields.
 */
package com.ixderia.securechat.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class NonSgSheetDialogFragment$$ViewBinder<T extends NonSgSheetDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description strings name the field or method in the error that findRequiredView raises
    // when a view is missing from the layout.
    view = finder.findRequiredView(source, R.id.avatarview_contact, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatarview_contact, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.textview_contact_displayname, "field 'textviewDisplayname'");
    target.textviewDisplayname = finder.castView(view, R.id.textview_contact_displayname, "field 'textviewDisplayname'");
    view = finder.findRequiredView(source, R.id.textview_contact_upn, "field 'textViewUpn'");
    target.textViewUpn = finder.castView(view, R.id.textview_contact_upn, "field 'textViewUpn'");
    view = finder.findRequiredView(source, R.id.action_mail_to, "field 'actionMailTo' and method 'mailContact'");
    target.actionMailTo = finder.castView(view, R.id.action_mail_to, "field 'actionMailTo'");
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the previous click
    // has been handled, so a double tap doesn't start mail twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mailContact();
      }
    });
    // The contact area needs only a click handler, so no field is stored for it.
    view = finder.findRequiredView(source, R.id.layout_contact_data, "method 'showContactInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showContactInfo();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.avatarView = null;
    target.textviewDisplayname = null;
    target.textViewUpn = null;
    target.actionMailTo = null;
  }
}
