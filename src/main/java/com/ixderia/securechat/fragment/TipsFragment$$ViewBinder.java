/*
 * Binds TipsFragment's view pager and radio group by id, casting each to its field type, and
 * unbind clears both fields.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class TipsFragment$$ViewBinder<T extends TipsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.radiogroup_tips, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radiogroup_tips, "field 'mRadioGroup'");
  }

  /**
   * Clearing these references leaves the fields null.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mRadioGroup = null;
  }
}
