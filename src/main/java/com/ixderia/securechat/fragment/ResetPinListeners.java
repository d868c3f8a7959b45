/*
 * Dialog click listener that forwards the captured fragment, the dialog and which to
 * SettingsSecurityFragment.lambda$showResetPinConfirmDialog$9.
 */
package com.ixderia.securechat.fragment;

import android.content.DialogInterface;

final class ResetPinListeners implements DialogInterface.OnClickListener {
  private final SettingsSecurityFragment fragment;
  
  private ResetPinListeners(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static DialogInterface.OnClickListener create(SettingsSecurityFragment fragment)
  {
    return new ResetPinListeners(fragment);
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    SettingsSecurityFragment.lambda$showResetPinConfirmDialog$9(this.fragment, dialog, which);
  }
}
