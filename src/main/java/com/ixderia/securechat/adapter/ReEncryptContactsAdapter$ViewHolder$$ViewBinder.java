/*
 * Binds a ReEncryptContactsAdapter.ViewHolder's five fields from a row. bind finds each required
 * id in the source, failing with a message naming the field if it is missing, and casts each view
 * to its field's type except dataContainer, which is a plain View kept as found. unbind nulls
 * every field so the holder no longer refers to the row's views.
 */
package com.ixderia.securechat.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class ReEncryptContactsAdapter$ViewHolder$$ViewBinder<T extends ReEncryptContactsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_contact_container, "field 'dataContainer'");
    target.dataContainer = view;
    view = finder.findRequiredView(source, R.id.textview_contact_displayname, "field 'name'");
    target.name = finder.castView(view, R.id.textview_contact_displayname, "field 'name'");
    view = finder.findRequiredView(source, R.id.textview_contact_jid, "field 'jid'");
    target.jid = finder.castView(view, R.id.textview_contact_jid, "field 'jid'");
    view = finder.findRequiredView(source, R.id.textview_attachment_size, "field 'size'");
    target.size = finder.castView(view, R.id.textview_attachment_size, "field 'size'");
    view = finder.findRequiredView(source, R.id.checkbox_contact, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.checkbox_contact, "field 'checkbox'");
  }

  @Override public void unbind(T target) {
    target.dataContainer = null;
    target.name = null;
    target.jid = null;
    target.size = null;
    target.checkbox = null;
  }
}
