/*
 * Call and video settings screen that acts as the view side of a presenter contract. onCreateView
 * inflates and binds three switches, then creates the presenter, attaches this fragment to it and
 * gives all three switches one shared listener. The presenter pushes state back through callbacks
 * that check or enable the switches, while user toggles reach it through the shared listener,
 * which dispatches by view id. The presenter is disposed when the view is recreated and in
 * onDestroy.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.profile.VideoSettingsContract.VideoSettingsPresenter;
import com.ixderia.securechat.profile.VideoSettingsContract.VideoSettingsView;

public class SettingsCallVideoFragment extends BaseMaterialFragment implements VideoSettingsView {

    @Bind(R.id.switch_enable_call) CompoundButton mSwitchEnableCall;
    @Bind(R.id.switch_enable_video) CompoundButton mSwitchEnableVideo;
    @Bind(R.id.switch_accept_incoming_video) CompoundButton mSwitchAutoAcceptVideo;

    /**
     * A single instance is shared by all three switches; onSwitchCheckedChanged tells them apart
     * by id.
     */
    final CompoundButton.OnCheckedChangeListener checkedChangeListener = this::onSwitchCheckedChanged;
    VideoSettingsPresenter callPresenter;

    /**
     * Mapping: switch_enable_call calls setVideoOption, switch_enable_video calls setVideoEnabled,
     * switch_accept_incoming_video calls setHardwareAcceleration; any other id is ignored.
     */
    private void onSwitchCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.switch_enable_call:
                callPresenter.setVideoOption(isChecked);
                break;
            case R.id.switch_enable_video:
                callPresenter.setVideoEnabled(isChecked);
                break;
            case R.id.switch_accept_incoming_video:
                callPresenter.setHardwareAcceleration(isChecked);
                break;
            default:
                break;
        }
    }

    private void setupPresenter(){
        // When onCreateView runs again for a recreated view, the old presenter is disposed so only
        // one stays attached.
        if (callPresenter != null) {
            callPresenter.dispose();
        }
        callPresenter = new com.ixderia.securechat.profile2.VideoSettingsPresenter();
        callPresenter.attachView(this);
        // Listeners are set after attachView, so state pushed during attachView changes the
        // switches without being sent back to the presenter.
        mSwitchEnableCall.setOnCheckedChangeListener(checkedChangeListener);
        mSwitchEnableVideo.setOnCheckedChangeListener(checkedChangeListener);
        mSwitchAutoAcceptVideo.setOnCheckedChangeListener(checkedChangeListener);
    }

    public static SettingsCallVideoFragment newInstance() {
        SettingsCallVideoFragment settingsCallVideoFragment = new SettingsCallVideoFragment();
        return settingsCallVideoFragment;
    }

    /**
     * Once listeners are attached, a setChecked that changes a switch fires
     * onSwitchCheckedChanged, which passes the same value back to the presenter.
     */
    @Override
    public void onVideoAllowedChanged(boolean flag) {
        mSwitchEnableCall.setChecked(flag);
    }

    @Override
    public void onAudioAllowedChanged(boolean flag) {
        mSwitchEnableVideo.setChecked(flag);
    }

    @Override
    public void onMicEnabledChanged(boolean flag) {
        // Enables or disables user toggling of the switch_enable_video switch without changing its
        // checked state.
        mSwitchEnableVideo.setEnabled(flag);
    }

    @Override
    public void onQualityChanged(boolean flag) {
        mSwitchAutoAcceptVideo.setChecked(flag);
    }

    @Override
    public void onFlashChanged(boolean enabled) {
        mSwitchAutoAcceptVideo.setEnabled(enabled);
    }

    @Override
    public void onVideoStarted() {
        // Shown through the application singleton, so no fragment context is needed.
        SecureChat.getInstance().showToast(R.string.warning_camera_disabled);

    }

    @Override
    public void onVideoStopped() {
       SecureChat.getInstance().showToast(R.string.video_stream_disabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_call_video, container, false);
        ButterKnife.bind(this, view);
        setupPresenter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callPresenter.dispose();
    }
}
