/*
 * Binds each view field of a BackupExtendedAdapter.ViewHolder to its widget through ButterKnife's
 * Finder, and clears those fields again. bind looks up each id with findRequiredView, which fails
 * with the quoted field description when the id is absent, then casts the view to the field's
 * type. unbind sets the same seven fields to null so the holder stops referencing the row's views.
 */
package com.ixderia.securechat.backup.extended;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class BackupExtendedAdapter$ViewHolder$$ViewBinder<T extends BackupExtendedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkbox_backup_db, "field 'checkBoxDB'");
    target.checkBoxDB = finder.castView(view, R.id.checkbox_backup_db, "field 'checkBoxDB'");
    view = finder.findRequiredView(source, R.id.checkbox_backup_files, "field 'checkBoxFiles'");
    target.checkBoxFiles = finder.castView(view, R.id.checkbox_backup_files, "field 'checkBoxFiles'");
    view = finder.findRequiredView(source, R.id.textview_backup_name, "field 'textViewName'");
    target.textViewName = finder.castView(view, R.id.textview_backup_name, "field 'textViewName'");
    view = finder.findRequiredView(source, R.id.textview_backup_summary, "field 'textViewSummary'");
    target.textViewSummary = finder.castView(view, R.id.textview_backup_summary, "field 'textViewSummary'");
    view = finder.findRequiredView(source, R.id.layout_backup_passwords, "field 'layoutPasswords'");
    // layoutPasswords is declared as a plain View, so it needs no cast.
    target.layoutPasswords = view;
    view = finder.findRequiredView(source, R.id.edittext_backup_password_xmpp, "field 'editTextPasswordXmpp'");
    target.editTextPasswordXmpp = finder.castView(view, R.id.edittext_backup_password_xmpp, "field 'editTextPasswordXmpp'");
    view = finder.findRequiredView(source, R.id.textinput_backup_xmpp, "field 'textInputXmpp'");
    target.textInputXmpp = finder.castView(view, R.id.textinput_backup_xmpp, "field 'textInputXmpp'");
  }

  /**
   * Clears exactly the fields that bind assigns; a field added to bind must also be nulled here.
   */
  @Override public void unbind(T target) {
    target.checkBoxDB = null;
    target.checkBoxFiles = null;
    target.textViewName = null;
    target.textViewSummary = null;
    target.layoutPasswords = null;
    target.editTextPasswordXmpp = null;
    target.textInputXmpp = null;
  }
}
