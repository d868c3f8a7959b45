/*
 * Binds the three CompoundButton switches of SettingsCallVideoFragment by id and clears them again
 * on unbind. No listeners are wired here; the fragment attaches its own. A missing id makes
 * findRequiredView fail.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class SettingsCallVideoFragment$$ViewBinder<T extends com.ixderia.securechat.fragment.SettingsCallVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_enable_call, "field 'mSwitchEnableCall'");
    target.mSwitchEnableCall = finder.castView(view, R.id.switch_enable_call, "field 'mSwitchEnableCall'");
    view = finder.findRequiredView(source, R.id.switch_enable_video, "field 'mSwitchEnableVideo'");
    target.mSwitchEnableVideo = finder.castView(view, R.id.switch_enable_video, "field 'mSwitchEnableVideo'");
    view = finder.findRequiredView(source, R.id.switch_accept_incoming_video, "field 'mSwitchAutoAcceptVideo'");
    target.mSwitchAutoAcceptVideo = finder.castView(view, R.id.switch_accept_incoming_video, "field 'mSwitchAutoAcceptVideo'");
  }

  @Override
  public void unbind(T target) {
    target.mSwitchEnableCall = null;
    target.mSwitchEnableVideo = null;
    target.mSwitchAutoAcceptVideo = null;
  }
}
