/*
 * Wires a ContactViewHolder to its row layout. bind looks up each of nine views by resource id
 * inside source, casts it to the type of the matching holder field and assigns it directly, and
 * unbind clears those same nine fields. Because the fields are assigned by plain field access,
 * this class and the holder must stay in the same package, and every field named here must exist
 * on the holder with a matching type.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

// Generated code from Butter Knife. Do not modify!
public class ContactViewHolder$$ViewBinder<T extends com.ixderia.securechat.adapter.viewmodel.ContactViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the given field text when the id is missing
    // from source, so a layout lacking any of these nine views stops binding at that view instead
    // of leaving a null field behind.
    view = finder.findRequiredView(source, R.id.contact_layout_container, "field 'layoutContainer'");
    // castView turns the found View into the field's declared type and reports the same field text
    // if the view's class does not fit, for example a plain View where a LinearLayout is expected.
    target.layoutContainer = finder.castView(view, R.id.contact_layout_container, "field 'layoutContainer'");
    view = finder.findRequiredView(source, R.id.name_container_layout, "field 'nameContainerLayout'");
    target.nameContainerLayout = finder.castView(view, R.id.name_container_layout, "field 'nameContainerLayout'");
    view = finder.findRequiredView(source, R.id.textview_contact_alphabet_letter, "field 'letter'");
    target.letter = finder.castView(view, R.id.textview_contact_alphabet_letter, "field 'letter'");
    view = finder.findRequiredView(source, R.id.avatarview_contact, "field 'status'");
    target.status = finder.castView(view, R.id.avatarview_contact, "field 'status'");
    view = finder.findRequiredView(source, R.id.textview_contact_displayname, "field 'name'");
    target.name = finder.castView(view, R.id.textview_contact_displayname, "field 'name'");
    view = finder.findRequiredView(source, R.id.textview_contact_summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.textview_contact_summary, "field 'summary'");
    view = finder.findRequiredView(source, R.id.contact_textview_messages, "field 'messages'");
    target.messages = finder.castView(view, R.id.contact_textview_messages, "field 'messages'");
    view = finder.findRequiredView(source, R.id.approve_button_id, "field 'buttonApprove'");
    target.buttonApprove = finder.castView(view, R.id.approve_button_id, "field 'buttonApprove'");
    view = finder.findRequiredView(source, R.id.reject_button_id, "field 'buttonReject'");
    target.buttonReject = finder.castView(view, R.id.reject_button_id, "field 'buttonReject'");
  }

  @Override public void unbind(T target) {
    // Setting every field to null releases the holder's references to the row views, so the holder
    // no longer keeps them reachable after unbinding.
    target.layoutContainer = null;
    target.nameContainerLayout = null;
    target.letter = null;
    target.status = null;
    target.name = null;
    target.summary = null;
    target.messages = null;
    target.buttonApprove = null;
    target.buttonReject = null;
  }
}
