/*
 * Binds a ColorsAdapter.ViewHolder's four fields to views in a row, and is reached through
 * ButterKnife.bind in the holder's constructor. bind looks up each id in the source, failing with
 * a message that names the missing field, and casts the view to the field's type. unbind sets
 * every field back to null so the holder stops referencing the row's views.
 */
package com.ixderia.securechat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class ColorsAdapter$ViewHolder$$ViewBinder<T extends ColorsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_container, "field 'dataContainer'");
    target.dataContainer = finder.castView(view, R.id.layout_container, "field 'dataContainer'");
    view = finder.findRequiredView(source, R.id.textview_color_name, "field 'name'");
    target.name = finder.castView(view, R.id.textview_color_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.image_color, "field 'imageColor'");
    target.imageColor = finder.castView(view, R.id.image_color, "field 'imageColor'");
    view = finder.findRequiredView(source, R.id.radio_button_color, "field 'checked'");
    target.checked = finder.castView(view, R.id.radio_button_color, "field 'checked'");
  }

  @Override public void unbind(T target) {
    target.dataContainer = null;
    target.name = null;
    target.imageColor = null;
    target.checked = null;
  }
}
