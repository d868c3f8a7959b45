/*
 * Connects the notification settings layout to the fragment's fields and click handlers. bind
 * looks up fourteen required views by id, casts each to its field's type and assigns it to the
 * target. Five of the text views also get a debouncing click listener that calls the matching
 * fragment method. unbind clears the same fourteen fields, so bind must run against the inflated
 * layout before the fragment reads any of them.
 */
package com.ixderia.securechat.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

/**
 * Generic over subclasses, so the same binder also fills the fields of any class extending
 * SettingsNotificationFragment; the fields must stay non-private because they are assigned
 * directly here.
 */
public class SettingsNotificationFragment$$ViewBinder<T extends SettingsNotificationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an exception when source lacks the id, and castView
   * fails when the view is not the declared type. The quoted description names the field and
   * method, so the message shows which binding broke. source is the root view the fragment passes
   * in after inflating.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The seven switches get no listener here, because the fragment attaches its own
    // checked-change listener after loading the saved values.
    target.mSwitchNotifyInBackground = (CompoundButton) finder.castView((View) finder.findRequiredView(source, R.id.switch_notification_background, "field 'mSwitchNotifyInBackground'"), R.id.switch_notification_background, "field 'mSwitchNotifyInBackground'");
    target.mSwitchNotifyInChat = (CompoundButton) finder.castView((View) finder.findRequiredView(source, R.id.switch_notification_current_chat, "field 'mSwitchNotifyInChat'"), R.id.switch_notification_current_chat, "field 'mSwitchNotifyInChat'");
    target.mSwitchEmailNotification = (CompoundButton) finder.castView((View) finder.findRequiredView(source, R.id.switch_email_notification, "field 'mSwitchEmailNotification'"), R.id.switch_email_notification, "field 'mSwitchEmailNotification'");
    target.mSwitchVibrateChat = (CompoundButton) finder.castView((View) finder.findRequiredView(source, R.id.switch_vibrate_chat, "field 'mSwitchVibrateChat'"), R.id.switch_vibrate_chat, "field 'mSwitchVibrateChat'");
    target.mSwitchVibratePtt = (CompoundButton) finder.castView((View) finder.findRequiredView(source, R.id.switch_vibrate_ptt, "field 'mSwitchVibratePtt'"), R.id.switch_vibrate_ptt, "field 'mSwitchVibratePtt'");
    target.mSwitchNotifyLightChat = (CompoundButton) finder.castView((View) finder.findRequiredView(source, R.id.switch_notification_light_chat, "field 'mSwitchNotifyLightChat'"), R.id.switch_notification_light_chat, "field 'mSwitchNotifyLightChat'");
    target.mSwitchNotifyLightPtt = (CompoundButton) finder.castView((View) finder.findRequiredView(source, R.id.switch_notification_light_ptt, "field 'mSwitchNotifyLightPtt'"), R.id.switch_notification_light_ptt, "field 'mSwitchNotifyLightPtt'");
    // One local is reused for each clickable view, so the same instance receives both the field
    // assignment and the listener.
    View view;
    view = (View) finder.findRequiredView(source, R.id.textview_led_light_chat, "field 'mTextViewLedLightChat' and method 'showNotifyLightChatPicker'");
    target.mTextViewLedLightChat = (TextView) finder.castView(view, R.id.textview_led_light_chat, "field 'mTextViewLedLightChat'");
    // The debouncing base class drops a click that arrives after another debounced click but
    // before the main thread has re-enabled clicks, so a quick double tap opens one picker, not
    // two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showNotifyLightChatPicker();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.textview_led_light_ptt, "field 'mTextViewLedLightPtt' and method 'showNotifyLightPttPicker'");
    target.mTextViewLedLightPtt = (TextView) finder.castView(view, R.id.textview_led_light_ptt, "field 'mTextViewLedLightPtt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showNotifyLightPttPicker();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.textview_sound_profile, "field 'mTextViewSoundProfile' and method 'showRingtonePicker'");
    target.mTextViewSoundProfile = (TextView) finder.castView(view, R.id.textview_sound_profile, "field 'mTextViewSoundProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showRingtonePicker();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.textview_sound_ptt_profile, "field 'mTextViewSoundPttProfile' and method 'showPttRingtonePicker'");
    target.mTextViewSoundPttProfile = (TextView) finder.castView(view, R.id.textview_sound_ptt_profile, "field 'mTextViewSoundPttProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showPttRingtonePicker();
      }
    });
    // The mute time label is bound like the LED and sound labels; its click opens the mute dialog,
    // whose choice comes back through the fragment's onMuteChanged.
    view = (View) finder.findRequiredView(source, R.id.notification_settings_mute_notification_time, "field 'muteNotificationSettings' and method 'onMuteNotificationSettingsClick'");
    target.muteNotificationSettings = (TextView) finder.castView(view, R.id.notification_settings_mute_notification_time, "field 'muteNotificationSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onMuteNotificationSettingsClick();
      }
    });
    // The two description labels take no clicks; the fragment fills their text once during setup.
    target.mTextViewActiveModeDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.settings_active_mode_description_tv, "field 'mTextViewActiveModeDescription'"), R.id.settings_active_mode_description_tv, "field 'mTextViewActiveModeDescription'");
    target.mTextViewBackgroundModeDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.settings_background_mode_description_tv, "field 'mTextViewBackgroundModeDescription'"), R.id.settings_background_mode_description_tv, "field 'mTextViewBackgroundModeDescription'");
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views and still hold a
   * reference to target until those views are discarded.
   */
  @Override
  public void unbind(T target) {
    target.mSwitchNotifyInBackground = null;
    target.mSwitchNotifyInChat = null;
    target.mSwitchEmailNotification = null;
    target.mSwitchVibrateChat = null;
    target.mSwitchVibratePtt = null;
    target.mSwitchNotifyLightChat = null;
    target.mSwitchNotifyLightPtt = null;
    target.mTextViewLedLightChat = null;
    target.mTextViewLedLightPtt = null;
    target.mTextViewSoundProfile = null;
    target.mTextViewSoundPttProfile = null;
    target.muteNotificationSettings = null;
    target.mTextViewActiveModeDescription = null;
    target.mTextViewBackgroundModeDescription = null;
  }
}
