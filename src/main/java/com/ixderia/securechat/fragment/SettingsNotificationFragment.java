/*
 * Shows and edits notification preferences: switches for background and in-chat notification,
 * vibration, LED and email, plus labels for the two LED colors, two ringtones and the mute period.
 * setupViews loads model and settings once, fills every view, then attaches one shared
 * checked-change listener, so loading values does not write them back. Switch toggles go through
 * onNotificationSwitchChanged, the color and ringtone pickers return through onActivityResult
 * keyed by request codes 979, 969, 999 and 989, and the mute dialog reports through onMuteChanged.
 * Every handler reads the model and settings fields, so they are usable only after onCreateView
 * has run.
 */
package com.ixderia.securechat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import biz.calnovan.IntentUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.dialog.ColorPickerDialog;
import com.ixderia.securechat.dialog.MuteNotificationDialog;
import com.ixderia.securechat.dialog.MuteNotificationSheetDialog;

public class SettingsNotificationFragment extends BaseMaterialFragment implements MuteNotificationSheetDialog.MuteListener {

    public static SettingsNotificationFragment newInstance() {
        return new SettingsNotificationFragment();
    }

    @Bind(R.id.switch_notification_light_chat)
    CompoundButton mSwitchNotifyLightChat;
    @Bind(R.id.switch_notification_light_ptt)
    CompoundButton mSwitchNotifyLightPtt;
    @Bind(R.id.switch_notification_background)
    CompoundButton mSwitchNotifyInBackground;
    @Bind(R.id.switch_notification_current_chat)
    CompoundButton mSwitchNotifyInChat;
    @Bind(R.id.switch_vibrate_chat)
    CompoundButton mSwitchVibrateChat;
    @Bind(R.id.switch_vibrate_ptt)
    CompoundButton mSwitchVibratePtt;
    @Bind(R.id.switch_email_notification)
    CompoundButton mSwitchEmailNotification;
    @Bind(R.id.textview_led_light_chat)
    TextView mTextViewLedLightChat;
    @Bind(R.id.textview_led_light_ptt)
    TextView mTextViewLedLightPtt;
    @Bind(R.id.textview_sound_profile)
    TextView mTextViewSoundProfile;
    @Bind(R.id.textview_sound_ptt_profile)
    TextView mTextViewSoundPttProfile;
    @Bind(R.id.notification_settings_mute_notification_time)
    TextView muteNotificationSettings;

    @Bind(R.id.settings_active_mode_description_tv)
    TextView mTextViewActiveModeDescription;
    @Bind(R.id.settings_background_mode_description_tv)
    TextView mTextViewBackgroundModeDescription;

    /**
     * Both are assigned in setupViews from the app-wide model and shared by every handler below;
     * settings is whatever getCurrentRoom returns, and all switches read and write it.
     */
    ChatService model;
    UserAccount settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_notifications, container, false);
        // Binding must come before setupViews, which reads every bound field.
        ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        model = SecureChat.getModel();
        settings = model.getCurrentRoom();

        updateMuteNotificationText(settings.getMuteType());

        mSwitchVibrateChat.setChecked(settings.isVibrateChat());
        mSwitchVibratePtt.setChecked(settings.isVibratePtt());
        mSwitchNotifyInBackground.setChecked(settings.isNotifyInBackground());
        mSwitchNotifyInChat.setChecked(settings.isNotifyInChat());
        mSwitchEmailNotification.setChecked(settings.isEmailNotification());
        mSwitchNotifyLightChat.setChecked(settings.isLedLightChatEnabled());
        mSwitchNotifyLightPtt.setChecked(settings.isLedLightPttEnabled());
        mTextViewLedLightChat.setText(getLedChatColorName());
        mTextViewLedLightPtt.setText(getLedPttColorName());

        mTextViewActiveModeDescription.setText(getActiveModeDescription());
        mTextViewBackgroundModeDescription.setText(getBackgroundModeDescription());

        // Attached only after the initial setChecked calls above, so loading saved values does not
        // fire onNotificationSwitchChanged or mark messages read.
        final CompoundButton.OnCheckedChangeListener listener =
                (button, isChecked) -> onNotificationSwitchChanged(button, isChecked);
        mSwitchNotifyLightChat.setOnCheckedChangeListener(listener);
        mSwitchNotifyLightPtt.setOnCheckedChangeListener(listener);
        mSwitchNotifyInBackground.setOnCheckedChangeListener(listener);
        mSwitchNotifyInChat.setOnCheckedChangeListener(listener);
        mSwitchEmailNotification.setOnCheckedChangeListener(listener);
        mSwitchVibrateChat.setOnCheckedChangeListener(listener);
        mSwitchVibratePtt.setOnCheckedChangeListener(listener);

        // Email notification can be toggled only when the account reports it available; its saved
        // checked state is shown either way.
        mSwitchEmailNotification.setEnabled(settings.isEmailNotificationAvailable());

        // Each LED color label is clickable only while its switch is on;
        // onNotificationSwitchChanged keeps this in step on later toggles.
        mTextViewLedLightChat.setEnabled(mSwitchNotifyLightChat.isChecked());
        mTextViewLedLightPtt.setEnabled(mSwitchNotifyLightPtt.isChecked());

        // Runs after the listener is attached, so if both notify switches are off while
        // vibrateChat was saved as true, unchecking it here fires the listener, stores false and
        // calls markAllRead.
        updateVibrateSwitches();
        updateSoundProfileTexts();
    }

    // Stores the toggled switch in the settings and saves them if the value actually changed
    private void onNotificationSwitchChanged(CompoundButton button, boolean isChecked) {
        // Starts true and each case clears it when the stored value already matches, so a toggle
        // that repeats the saved state saves nothing; an unknown id also counts as unchanged.
        boolean changed = true;
        switch (button.getId()) {
            case R.id.switch_vibrate_chat:
                if (settings.isVibrateChat() != isChecked) {
                    settings.setVibrateChat(isChecked);
                } else {
                    changed = false;
                }
                break;
            case R.id.switch_notification_light_chat:
                if (settings.isLedLightChatEnabled() != isChecked) {
                    settings.setLedLightChatEnabled(isChecked);
                } else {
                    changed = false;
                }
                mTextViewLedLightChat.setEnabled(isChecked);
                break;
            case R.id.switch_vibrate_ptt:
                if (settings.isVibratePtt() != isChecked) {
                    settings.setVibratePtt(isChecked);
                } else {
                    changed = false;
                }
                break;
            case R.id.switch_notification_light_ptt:
                if (settings.isLedLightPttEnabled() != isChecked) {
                    settings.setLedLightPttEnabled(isChecked);
                } else {
                    changed = false;
                }
                mTextViewLedLightPtt.setEnabled(isChecked);
                break;
            case R.id.switch_notification_current_chat:
                if (settings.isNotifyInChat() != isChecked) {
                    settings.setNotifyInChat(isChecked);
                } else {
                    changed = false;
                }
                break;
            case R.id.switch_notification_background:
                if (settings.isNotifyInBackground() != isChecked) {
                    settings.setNotifyInBackground(isChecked);
                } else {
                    changed = false;
                }
                break;
            case R.id.switch_email_notification:
                if (settings.isEmailNotification() != isChecked) {
                    settings.setEmailNotification(isChecked);
                    // Besides the stored flag, the model is told separately about an email
                    // notification change.
                    model.updateEmailNotification();
                } else {
                    changed = false;
                }
                break;
            default:
                changed = false;
                break;
        }
        // Vibrate switches are recomputed after any real change because turning off both notify
        // switches must force them off. That setChecked(false) re-enters this method for the
        // vibrate switch, which saves false and recomputes again; the nested pass finds the
        // switches already unchecked, CompoundButton fires no listener, and the recursion stops.
        if (changed) {
            model.markAllRead();
            updateVibrateSwitches();
        }
    }

    /**
     * Returns a transaction begun before any removal; an existing fragment with the tag is removed
     * in a separate transaction that is committed and executed at once, so the caller can add a
     * new fragment under that tag.
     */
    private FragmentTransaction removeFragmentByTag(String tag) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment p = getFragmentManager().findFragmentByTag(tag);
        if (p != null) {
            getFragmentManager().beginTransaction().remove(p).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
        return ft;
    }

    /**
     * Value 1 selects the plain mute text; the others are milliseconds, and each product fits in
     * int, the largest being 3 days = 259,200,000. Any other value, including 0, shows the unmute
     * text.
     */
    private void updateMuteNotificationText(long mutetype) {
        if (mutetype == 1) {
            muteNotificationSettings.setText(R.string.info_notification_mute);
        } else if (mutetype == 1 * 60 * 60 * 1000) {
            muteNotificationSettings.setText(R.string.info_notification_mute_1h);
        } else if (mutetype == 4 * 60 * 60 * 1000) {
            muteNotificationSettings.setText(R.string.info_notification_mute_4h);
        } else if (mutetype == 12 * 60 * 60 * 1000) {
            muteNotificationSettings.setText(R.string.info_notification_mute_12h);
        } else if (mutetype == 24 * 60 * 60 * 1000) {
            muteNotificationSettings.setText(R.string.info_notification_mute_1d);
        } else if (mutetype == 3 * 24 * 60 * 60 * 1000) {
            muteNotificationSettings.setText(R.string.info_notification_mute_3d);
        } else {
            muteNotificationSettings.setText(R.string.info_notification_unmute);
        }
    }

    /**
     * The picker's result returns to onActivityResult under code, which must match one of the
     * branches there to be applied.
     */
    private void launchRingtonePicker(Uri uri, int title, int code) {
        final Intent pickIntent = IntentUtils.createRingtonePickerIntent(uri, getString(title));
        startActivityForResult(pickIntent, code);
    }

    /**
     * A raw file name title is replaced by a readable label, and an empty or null title falls back
     * to the generic ringtone string.
     */
    private String getRingtoneTitle(Uri uri) {
        final Ringtone r = RingtoneManager.getRingtone(getActivity(), uri);
        String title = r.getTitle(getActivity());
        if ("walkie_talkie_beep.mp3".equals(title)) {
            title = "Walkie talkie beep";
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.SETTINGS_SCREEN_RINGTONE);
        }
        return title;
    }

    /**
     * Reads the switch states rather than settings, so it reflects a toggle already on screen.
     * Re-enabling does not restore a vibrate switch that was forced off.
     */
    final void updateVibrateSwitches() {

        if (!mSwitchNotifyInBackground.isChecked() && !mSwitchNotifyInChat.isChecked()) {
            mSwitchVibrateChat.setChecked(false);
            mSwitchVibrateChat.setEnabled(false);
            mSwitchVibratePtt.setChecked(false);
            mSwitchVibratePtt.setEnabled(false);
        } else {
            mSwitchVibrateChat.setEnabled(true);
            mSwitchVibratePtt.setEnabled(true);
        }
    }

    /**
     * The chat label reads getAvatarUri and the PTT label getProfileUri, the same URIs passed to
     * the two pickers.
     */
    private void updateSoundProfileTexts() {
        final String chatTitle = getRingtoneTitle(model.getAvatarUri());
        mTextViewSoundProfile.setText(chatTitle);

        final String pttTitle = getRingtoneTitle(model.getProfileUri());
        mTextViewSoundPttProfile.setText(pttTitle);
    }

    private String getLedChatColorName() {
        return getLedColorName(settings.getLedLightChat());
    }

    private String getLedPttColorName() {
        return getLedColorName(settings.getLedLightPtt());
    }

    /**
     * colorPos indexes the led_colors_names array, the same position the color dialog returns; a
     * stored value outside the array's bounds throws ArrayIndexOutOfBoundsException.
     */
    private String getLedColorName(int colorPos) {
        return getResources().getStringArray(R.array.led_colors_names)[colorPos];
    }

    /**
     * The chosen mute value comes back through onMuteChanged, since this fragment is registered as
     * the dialog's listener.
     */
    @OnClick(R.id.notification_settings_mute_notification_time)
    public void onMuteNotificationSettingsClick() {
        MuteNotificationDialog mnd = MuteNotificationDialog.newInstance();
        mnd.show(getFragmentManager().beginTransaction(), "MND.TAG");
        mnd.setListener(this);
    }

    @OnClick(R.id.textview_led_light_chat)
    void showNotifyLightChatPicker() {
        // Request code 979 routes the result to the chat LED branch of onActivityResult; 969 is
        // used for PTT below.
        showColorPicker(settings.getLedLightChat(), 979);
    }

    private void showColorPicker(int mLedLightChatPosition, int requestCode) {
        final ColorPickerDialog dialog = ColorPickerDialog.newInstance(mLedLightChatPosition);
        // The request code travels with the target fragment, so onActivityResult can tell the chat
        // dialog from the PTT one.
        dialog.setTargetFragment(this, requestCode);
        // Any earlier dialog under the same tag is removed first, so repeated taps do not stack
        // color pickers.
        dialog.show(removeFragmentByTag("ColorPickerDialog.tag"), "ColorPickerDialog.tag");
    }

    @OnClick(R.id.textview_led_light_ptt)
    void showNotifyLightPttPicker() {
        showColorPicker(settings.getLedLightPtt(), 969);
    }

    @OnClick(R.id.textview_sound_ptt_profile)
    void showPttRingtonePicker() {
        // Code 989 pairs with the branch that saves through uploadAvatar.
        launchRingtonePicker(SecureChat.getModel().getProfileUri(), R.string.ringtone_ptt_picker_title, 989);
    }

    @OnClick(R.id.textview_sound_profile)
    void showRingtonePicker() {
        // Code 999 pairs with the branch that saves through setAvatar.
        launchRingtonePicker(SecureChat.getModel().getAvatarUri(), R.string.ringtone_picker_title, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are skipped entirely, including the superclass call inside
        // this block.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 999) {
                Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null picked URI, which the system ringtone picker returns when Silent is
                // chosen, leaves the stored sound and labels unchanged.
                if (pickedUri != null) {
                    model.setAvatar(pickedUri);
                    updateSoundProfileTexts();
                }

            } else if (requestCode == 989) {
                Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (pickedUri != null) {
                    model.uploadAvatar(pickedUri);
                    updateSoundProfileTexts();
                }

            } else if (requestCode == 979) {
                int position = ColorPickerDialog.getPositionFromIntent(data);
                // The color is saved and messages marked read only when the picked index differs,
                // as with the switches; picking the same color changes nothing.
                if (position != settings.getLedLightChat()) {
                    settings.setLedLightChat(position);
                    mTextViewLedLightChat.setText(getLedChatColorName());
                    model.markAllRead();
                }
            } else if (requestCode == 969) {
                int position = ColorPickerDialog.getPositionFromIntent(data);
                if (position != settings.getLedLightPtt()) {
                    settings.setLedLightPtt(position);
                    mTextViewLedLightPtt.setText(getLedPttColorName());
                    model.markAllRead();
                }

            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Refreshes only the label using the same mapping as setup, so for example 14,400,000 selects
     * the 4h text; the return value is always 0.
     */
    @Override
    public int onMuteChanged(long value) {
        updateMuteNotificationText(value);
        return 0;
    }

    /**
     * The app name fills the placeholder in the description string; the background description
     * below is built the same way.
     */
    public String getActiveModeDescription() {
        return getString(R.string.settings_active_mode_description_ph, getString(R.string.app_name));
    }

    public String getBackgroundModeDescription() {
        return getString(R.string.settings_background_mode_description_ph, getString(R.string.app_name));
    }
}
