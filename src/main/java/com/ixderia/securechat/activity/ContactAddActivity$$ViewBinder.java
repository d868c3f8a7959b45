/*
 * Binds the add-contact screen's views to fields of a ContactAddActivity and wires its two click
 * handlers. bind looks up each view by id in the given source, casts it to the field's type and
 * assigns it. The quoted description names the field or method involved if a required view is
 * missing. unbind clears the same fields afterwards.
 */
package com.ixderia.securechat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class ContactAddActivity$$ViewBinder<T extends com.ixderia.securechat.activity.ContactAddActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview_avatar, "field 'imageAvatar'");
    target.imageAvatar = finder.castView(view, R.id.imageview_avatar, "field 'imageAvatar'");
    view = finder.findRequiredView(source, R.id.contact_add_first_name_et, "field 'firstNameET'");
    target.firstNameET = finder.castView(view, R.id.contact_add_first_name_et, "field 'firstNameET'");
    view = finder.findRequiredView(source, R.id.contact_add_email_et, "field 'emailET'");
    target.emailET = finder.castView(view, R.id.contact_add_email_et, "field 'emailET'");
    view = finder.findRequiredView(source, R.id.contact_add_lastname_et, "field 'lastNameET'");
    target.lastNameET = finder.castView(view, R.id.contact_add_lastname_et, "field 'lastNameET'");
    view = finder.findRequiredView(source, R.id.contact_add_email_ti, "field 'emailTI'");
    target.emailTI = finder.castView(view, R.id.contact_add_email_ti, "field 'emailTI'");
    // One view serves both as the nameArrowBtn field and as the trigger for
    // showHideAdditionalFields, so it is looked up once and reused for the listener.
    view = finder.findRequiredView(source, R.id.contact_add_dropdown_contact_name, "field 'nameArrowBtn' and method 'showHideAdditionalFields'");
    target.nameArrowBtn = finder.castView(view, R.id.contact_add_dropdown_contact_name, "field 'nameArrowBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.showHideAdditionalFields();
      }
    });
    view = finder.findRequiredView(source, R.id.add_contact_lastname_layout, "field 'lastNameLayout'");
    target.lastNameLayout = finder.castView(view, R.id.add_contact_lastname_layout, "field 'lastNameLayout'");
    // The change-avatar button has no field, only a debounced click handler calling changeAvatar,
    // so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.image_button_change_avatar, "method 'changeAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.changeAvatar();
      }
    });
  }

  /**
   * Nulls every field set in bind; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.imageAvatar = null;
    target.firstNameET = null;
    target.emailET = null;
    target.lastNameET = null;
    target.emailTI = null;
    target.nameArrowBtn = null;
    target.lastNameLayout = null;
  }
}
