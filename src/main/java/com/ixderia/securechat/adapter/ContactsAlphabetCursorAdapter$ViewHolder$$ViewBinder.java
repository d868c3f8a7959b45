/*
 * Binds a ContactsAlphabetCursorAdapter.ViewHolder's five view fields from a row. bind finds each
 * required id in the source, failing with a message naming the field when it is absent, and casts
 * all but layoutContainer, which is typed as a plain View and so is stored as found. unbind nulls
 * every field so the holder drops its row's views. The holder's jid field has no entry here
 * because it is not tied to a view.
 */
package com.ixderia.securechat.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.widget.AvatarView;

public class ContactsAlphabetCursorAdapter$ViewHolder$$ViewBinder<T extends ContactsAlphabetCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_contact_container, "field 'layoutContainer'");
    target.layoutContainer = view;
    view = finder.findRequiredView(source, R.id.textview_contact_alphabet_letter, "field 'letter'");
    target.letter = finder.castView(view, R.id.textview_contact_alphabet_letter, "field 'letter'");
    view = finder.findRequiredView(source, R.id.textview_contact_displayname, "field 'name'");
    target.name = finder.castView(view, R.id.textview_contact_displayname, "field 'name'");
    view = finder.findRequiredView(source, R.id.avatarview_contact, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatarview_contact, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.checkbox_contact, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.checkbox_contact, "field 'checkbox'");
  }

  @Override public void unbind(T target) {
    target.layoutContainer = null;
    target.letter = null;
    target.name = null;
    target.avatar = null;
    target.checkbox = null;
  }
}
