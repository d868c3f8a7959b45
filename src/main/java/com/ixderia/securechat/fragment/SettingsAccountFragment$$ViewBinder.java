/*
 * Binds four view fields of SettingsAccountFragment from the source layout and wires the whitelist
 * text view's click to openBatteryOptimizationSettings. Each findRequiredView fails if its view is
 * absent, so the layout must contain all five ids. unbind clears only the fields.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class SettingsAccountFragment$$ViewBinder<T extends com.ixderia.securechat.fragment.SettingsAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_merge_contacts, "field 'switchMerge'");
    // castView casts to the declared field type, here SwitchCompat.
    target.switchMerge = finder.castView(view, R.id.switch_merge_contacts, "field 'switchMerge'");
    view = finder.findRequiredView(source, R.id.view_settings_whitelist, "field 'layoutWhiteList'");
    // Kept as a plain View, so no cast is needed.
    target.layoutWhiteList = view;
    view = finder.findRequiredView(source, R.id.textview_settings_whitelist_desciption, "field 'textViewWhiteListDescription'");
    target.textViewWhiteListDescription = finder.castView(view, R.id.textview_settings_whitelist_desciption, "field 'textViewWhiteListDescription'");
    view = finder.findRequiredView(source, R.id.account_settings_merge_description_tv, "field 'textViewMergeContactsDescription'");
    target.textViewMergeContactsDescription = finder.castView(view, R.id.account_settings_merge_description_tv, "field 'textViewMergeContactsDescription'");
    view = finder.findRequiredView(source, R.id.textview_settings_whitelist, "method 'openBatteryOptimizationSettings'");
    // DebouncingOnClickListener drops a further click that arrives before the main thread next
    // runs its queue.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.openBatteryOptimizationSettings();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.switchMerge = null;
    target.layoutWhiteList = null;
    target.textViewWhiteListDescription = null;
    target.textViewMergeContactsDescription = null;
  }
}
