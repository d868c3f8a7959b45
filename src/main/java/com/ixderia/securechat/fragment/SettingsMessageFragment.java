/*
 * Shows the current room's message, walky-talky and Bluetooth options as switches and writes each
 * user change back through the chat model. refreshSettings reads the model and the room settings,
 * sets every switch while the refreshing flag mutes the shared change listener, then enables only
 * the options the room allows. It runs on every resume and whenever a local UPDATE_REMOTE
 * broadcast arrives while the fragment is resumed. The shared listener maps a switch id to a
 * setter, syncs the room for room-wide options and then saves. Headset capture is driven by
 * HeadsetService commands spaced by two-second delayed callbacks on one handler.
 */
package com.ixderia.securechat.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import biz.calnovan.IntentUtils;
import biz.calnovan.ViewUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.service.HeadsetService;

public class SettingsMessageFragment extends BaseMaterialFragment {

    @Bind(R.id.message_checkbox_security) SwitchCompat checkboxSecurity;
    @Bind(R.id.message_checkbox_autoaccept) SwitchCompat checkboxAutoaccept;
    @Bind(R.id.message_checkbox_ptt) SwitchCompat checkboxPtt;
    @Bind(R.id.message_checkbox_video) SwitchCompat checkboxVideo;
    @Bind(R.id.message_checkbox_photo) SwitchCompat checkboxPhoto;
    @Bind(R.id.message_checkbox_files) SwitchCompat checkboxFiles;
    @Bind(R.id.message_checkbox_edit_messages) SwitchCompat checkboxEdit;
    @Bind(R.id.message_checkbox_lowres) SwitchCompat checkboxLowRes;
    @Bind(R.id.message_switch_walky_talky) SwitchCompat switchWalkyTalky;
    @Bind(R.id.message_switch_speaker) SwitchCompat switchSpeaker;
    @Bind(R.id.message_switch_background) SwitchCompat switchBackground;
    @Bind(R.id.switch_bluetooth) SwitchCompat switchBluetooth;
    @Bind(R.id.textview_bluetooth_status) TextView textviewBluetoothStatus;

    /**
     * Both are null until the first refreshSettings. The change and click listeners are attached
     * only there, after both are assigned, so neither listener runs while they are null.
     */
    UserAccount settings;
    ChatService model;

    /**
     * The no-arg Handler uses the looper of the thread that constructs the fragment. It carries
     * the two-second delayed Bluetooth steps, and onDestroy clears them.
     */
    private Handler handler = new Handler();
    /**
     * True only while refreshSettings loads values. This stops its setChecked calls from being
     * written back and saved.
     */
    private boolean refreshing;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private BroadcastReceiver receiver;
    private BluetoothAdapter bluetoothAdapter;

    public SettingsMessageFragment() {
        // One listener serves every switch, and the button id picks the setting. The default
        // branch returns before saving, so an unknown id changes nothing. CompoundButton reports
        // only real state changes, so setting a switch to its current value never reaches this
        // listener.
        checkedChangeListener = (button, isChecked) -> {
            if (refreshing) {
                return;
            }
            // options that also require the room settings to be synced
            boolean syncRoom = false;
            switch (button.getId()) {
                case R.id.message_checkbox_security:
                    settings.setSecurityEnabled(isChecked);
                    break;
                case R.id.message_checkbox_ptt:
                    settings.setPttEnabled(isChecked);
                    // Turning PTT on or off also enables or disables the walky-talky, speaker and
                    // background switches.
                    setWalkyTalkyControlsEnabled(isChecked);
                    syncRoom = true;
                    break;
                case R.id.message_switch_walky_talky:
                    settings.setWalkyTalkyEnabled(isChecked);
                    // Unchecking walky-talky also unchecks background. Because refreshing is
                    // false, that nested setChecked re-enters this listener. Example, with both
                    // switches on and walky-talky turned off: setWalkyTalkyEnabled(false), then
                    // the nested call runs setBackgroundEnabled(false) and saveSettings, then the
                    // outer call saves again.
                    switchBackground.setEnabled(isChecked);
                    if (!isChecked) {
                        switchBackground.setChecked(false);
                    }
                    break;
                case R.id.message_switch_speaker:
                    settings.setSpeakerEnabled(isChecked);
                    break;
                case R.id.message_switch_background:
                    settings.setBackgroundEnabled(isChecked);
                    break;
                case R.id.switch_bluetooth:
                    settings.setBluetoothEnabled(isChecked);
                    // Besides storing the choice, this sends the headset on or off command through
                    // updateHeadsetCapture.
                    updateHeadsetCapture(isChecked);
                    break;
                case R.id.message_checkbox_video:
                    settings.setVideoEnabled(isChecked);
                    syncRoom = true;
                    break;
                case R.id.message_checkbox_lowres:
                    settings.setLowResEnabled(isChecked);
                    break;
                case R.id.message_checkbox_files:
                    settings.setFilesEnabled(isChecked);
                    syncRoom = true;
                    break;
                case R.id.message_checkbox_photo:
                    settings.setPhotoEnabled(isChecked);
                    syncRoom = true;
                    break;
                case R.id.message_checkbox_autoaccept:
                    settings.setAutoacceptEnabled(isChecked);
                    syncRoom = true;
                    break;
                case R.id.message_checkbox_edit_messages:
                    settings.setEditMessagesEnabled(isChecked);
                    syncRoom = true;
                    break;
                default:
                    return;
            }
            // Only ptt, video, files, photo, autoaccept and edit set syncRoom. The other options
            // are saved without a room sync.
            if (syncRoom) {
                model.syncRoomSettings();
            }
            model.saveSettings();
        };
        // Reloads all switches when the UPDATE_REMOTE action arrives. It is registered in onResume
        // and removed in onPause, so it only fires while the fragment is resumed.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ixderia.securechat.Action.UPDATE_REMOTE".equals(action)
                        || "com.ixderia.securechat.Action.UPDATE_REMOTE".equals(action)) {
                    refreshSettings();
                }
            }
        };
    }

    public static SettingsMessageFragment newInstance() {
        return new SettingsMessageFragment();
    }

    private void refreshSettings() {
        // Set first so that every setChecked below skips the listener. This matters on repeat
        // calls from the receiver, when the listeners are already attached.
        refreshing = true;
        SecureChat.ensureInitialized();
        model = SecureChat.getModel();
        // Re-read on each call, so a broadcast refresh picks up whatever room is current.
        settings = model.getCurrentRoom();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the Bluetooth switch keeps its present state, but it still gets the
        // listener.
        if (null != bluetoothAdapter) {
            switchBluetooth.setChecked(settings.isBluetoothEnabled());
        }
        switchBluetooth.setOnCheckedChangeListener(checkedChangeListener);

        // The status text follows model.isEncrypted(): the captured text when true, the released
        // text when false. Tapping the text starts requestHeadsetCapture.
        textviewBluetoothStatus.setText(model.isEncrypted() ? R.string.toast_headset_captured : R.string.toast_headset_released);
        textviewBluetoothStatus.setOnClickListener(view -> requestHeadsetCapture());

        checkboxSecurity.setChecked(settings.isSecurityEnabled());
        checkboxSecurity.setOnCheckedChangeListener(checkedChangeListener);
        checkboxLowRes.setChecked(settings.isCustomCameraEnabled());
        checkboxLowRes.setOnCheckedChangeListener(checkedChangeListener);
        checkboxAutoaccept.setChecked(settings.isAutoacceptEnabled());
        checkboxAutoaccept.setOnCheckedChangeListener(checkedChangeListener);

        checkboxPtt.setChecked(settings.isPttEnabled());
        checkboxPtt.setOnCheckedChangeListener(checkedChangeListener);
        checkboxVideo.setChecked(settings.isVideoEnabled());
        checkboxVideo.setOnCheckedChangeListener(checkedChangeListener);
        checkboxPhoto.setChecked(settings.isPhotoEnabled());
        checkboxPhoto.setOnCheckedChangeListener(checkedChangeListener);
        checkboxFiles.setChecked(settings.isFilesEnabled());
        checkboxFiles.setOnCheckedChangeListener(checkedChangeListener);
        checkboxEdit.setChecked(settings.isEditMessagesEnabled());
        checkboxEdit.setOnCheckedChangeListener(checkedChangeListener);

        // walky talky
        switchWalkyTalky.setChecked(settings.isWalkyTalkyEnabled());
        switchWalkyTalky.setOnCheckedChangeListener(checkedChangeListener);
        switchSpeaker.setChecked(settings.isSpeakerEnabled());
        switchSpeaker.setOnCheckedChangeListener(checkedChangeListener);
        switchBackground.setChecked(settings.isBackgroundEnabled());
        switchBackground.setOnCheckedChangeListener(checkedChangeListener);
        // Cleared before the background check below. As a result, the forced uncheck of background
        // when walky-talky is off goes through the listener and is saved.
        refreshing = false;
        switchBackground.setEnabled(switchWalkyTalky.isChecked());
        if (!switchWalkyTalky.isChecked()) {
            switchBackground.setChecked(false);
        }
        setWalkyTalkyControlsEnabled(settings.isPttEnabled());

        // which options may be changed
        checkboxPtt.setEnabled(settings.isPttAllowed());
        checkboxVideo.setEnabled(settings.isVideoAllowed());
        checkboxPhoto.setEnabled(settings.isPhotoAllowed());
        checkboxFiles.setEnabled(settings.isFilesAllowed());
        checkboxEdit.setEnabled(settings.isEditMessagesAllowed());
        checkboxAutoaccept.setEnabled(settings.isAutoacceptAllowed());
    }

    /**
     * When the model is not encrypted, this sends Bluetooth off, then after 2 s calls
     * updateHeadsetCapture(true). That sends on and, 2 s later, starts discovery, so discovery
     * begins about 4 s after the tap. The status view is passed to disableTemporarily with 2000 ms
     * in either case.
     */
    final void requestHeadsetCapture() {
        if (!model.isEncrypted()) {
            HeadsetService.sendBluetoothOff(getActivity());
            handler.postDelayed(() -> updateHeadsetCapture(true), 2000L);
        }
        ViewUtils.disableTemporarily(textviewBluetoothStatus, 2000L);
    }

    /**
     * Does nothing without an adapter. If Bluetooth is on, it starts discovery. If it is off, it
     * launches the enable intent when an activity can handle it; otherwise it starts the request
     * intent with code 1100, which onActivityResult handles.
     */
    final void startBluetoothDiscovery() {
        if (null != bluetoothAdapter) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.startDiscovery();
            } else {
                Intent intent = IntentUtils.createEnableBluetoothIntent();
                if (IntentUtils.canResolveIntent(getActivity(), intent)) {
                    startActivity(intent);
                } else {
                    startActivityForResult(IntentUtils.createRequestIntent(), 1100);
                }
            }
        }
    }

    /**
     * Enabling waits two seconds after the on command before discovery. Disabling only sends the
     * off command, and any discovery callback already posted stays queued.
     */
    final void updateHeadsetCapture(boolean isToEnable) {
        if (isToEnable) {
            HeadsetService.sendBluetoothOn(getActivity());
            handler.postDelayed(() -> startBluetoothDiscovery(), 2000L);
        } else {
            HeadsetService.sendBluetoothOff(getActivity());
        }
    }

    final void setWalkyTalkyControlsEnabled(boolean isEnabled) {
        switchWalkyTalky.setEnabled(isEnabled);
        switchSpeaker.setEnabled(isEnabled);
        switchBackground.setEnabled(isEnabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1100:
                if (resultCode == Activity.RESULT_OK) {
                    startBluetoothDiscovery();
                } else {
                    switchBluetooth.setChecked(false);
                }
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_message, container, false);
        // Fills the annotated fields from this layout. The switches get their values later, when
        // onResume calls refreshSettings.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so no delayed headset or
        // discovery step runs after destroy. Any discovery in progress is then cancelled.
        handler.removeCallbacksAndMessages(null);
        if (null != bluetoothAdapter) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts stop refreshing the views while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values load before the receiver is registered, so the switches show the current state
        // before a broadcast can trigger another refresh.
        refreshSettings();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixderia.securechat.Action.UPDATE_REMOTE");
        filter.addAction("com.ixderia.securechat.Action.UPDATE_REMOTE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }
}
