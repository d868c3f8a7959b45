/*
 * Connects the settings fragment's thirteen view fields to the matching views in an inflated
 * layout, and later clears them. bind looks up each id under source through the finder, then casts
 * the view to the field's declared type. unbind sets every field back to null so the fragment no
 * longer holds views after they are gone.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class SettingsMessageFragment$$ViewBinder<T extends com.ixderia.securechat.fragment.SettingsMessageFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches; here that is the root view passed to
   * ButterKnife.bind in onCreateView. The shared view local only carries each lookup result to the
   * cast that follows it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps, a required lookup and then a cast. The quoted field name is the
    // label used in the error when the id is absent. castView makes a view of the wrong type fail
    // here instead of at first use.
    view = finder.findRequiredView(source, R.id.message_checkbox_security, "field 'checkboxSecurity'");
    target.checkboxSecurity = finder.castView(view, R.id.message_checkbox_security, "field 'checkboxSecurity'");
    view = finder.findRequiredView(source, R.id.message_checkbox_autoaccept, "field 'checkboxAutoaccept'");
    target.checkboxAutoaccept = finder.castView(view, R.id.message_checkbox_autoaccept, "field 'checkboxAutoaccept'");
    view = finder.findRequiredView(source, R.id.message_checkbox_ptt, "field 'checkboxPtt'");
    target.checkboxPtt = finder.castView(view, R.id.message_checkbox_ptt, "field 'checkboxPtt'");
    view = finder.findRequiredView(source, R.id.message_checkbox_video, "field 'checkboxVideo'");
    target.checkboxVideo = finder.castView(view, R.id.message_checkbox_video, "field 'checkboxVideo'");
    view = finder.findRequiredView(source, R.id.message_checkbox_photo, "field 'checkboxPhoto'");
    target.checkboxPhoto = finder.castView(view, R.id.message_checkbox_photo, "field 'checkboxPhoto'");
    view = finder.findRequiredView(source, R.id.message_checkbox_files, "field 'checkboxFiles'");
    target.checkboxFiles = finder.castView(view, R.id.message_checkbox_files, "field 'checkboxFiles'");
    view = finder.findRequiredView(source, R.id.message_checkbox_edit_messages, "field 'checkboxEdit'");
    target.checkboxEdit = finder.castView(view, R.id.message_checkbox_edit_messages, "field 'checkboxEdit'");
    view = finder.findRequiredView(source, R.id.message_checkbox_lowres, "field 'checkboxLowRes'");
    target.checkboxLowRes = finder.castView(view, R.id.message_checkbox_lowres, "field 'checkboxLowRes'");
    view = finder.findRequiredView(source, R.id.message_switch_walky_talky, "field 'switchWalkyTalky'");
    target.switchWalkyTalky = finder.castView(view, R.id.message_switch_walky_talky, "field 'switchWalkyTalky'");
    view = finder.findRequiredView(source, R.id.message_switch_speaker, "field 'switchSpeaker'");
    target.switchSpeaker = finder.castView(view, R.id.message_switch_speaker, "field 'switchSpeaker'");
    view = finder.findRequiredView(source, R.id.message_switch_background, "field 'switchBackground'");
    target.switchBackground = finder.castView(view, R.id.message_switch_background, "field 'switchBackground'");
    // These two ids have no message_ prefix but must still match the @Bind ids declared on the
    // fragment fields.
    view = finder.findRequiredView(source, R.id.switch_bluetooth, "field 'switchBluetooth'");
    target.switchBluetooth = finder.castView(view, R.id.switch_bluetooth, "field 'switchBluetooth'");
    view = finder.findRequiredView(source, R.id.textview_bluetooth_status, "field 'textviewBluetoothStatus'");
    target.textviewBluetoothStatus = finder.castView(view, R.id.textview_bluetooth_status, "field 'textviewBluetoothStatus'");
  }

  /**
   * Clears all thirteen fields in the same order bind filled them, so any fragment code that reads
   * them afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.checkboxSecurity = null;
    target.checkboxAutoaccept = null;
    target.checkboxPtt = null;
    target.checkboxVideo = null;
    target.checkboxPhoto = null;
    target.checkboxFiles = null;
    target.checkboxEdit = null;
    target.checkboxLowRes = null;
    target.switchWalkyTalky = null;
    target.switchSpeaker = null;
    target.switchBackground = null;
    target.switchBluetooth = null;
    target.textviewBluetoothStatus = null;
  }
}
