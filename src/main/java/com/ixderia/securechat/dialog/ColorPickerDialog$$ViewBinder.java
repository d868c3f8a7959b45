/*
 * Binds the color picker's title text view and color list view into the target dialog by id on
 * bind, and clears both fields on unbind; bind must run before either field is used.
 */
package com.ixderia.securechat.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class ColorPickerDialog$$ViewBinder<T extends ColorPickerDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'textviewTitle'");
    target.textviewTitle = finder.castView(view, R.id.textview_title, "field 'textviewTitle'");
    view = finder.findRequiredView(source, R.id.colors_list, "field 'colorsList'");
    target.colorsList = finder.castView(view, R.id.colors_list, "field 'colorsList'");
  }

  @Override public void unbind(T target) {
    target.textviewTitle = null;
    target.colorsList = null;
  }
}
