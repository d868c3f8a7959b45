/*
 * Keeps a video settings view's toggles in step with a VideoSettingsModelImpl the presenter
 * creates itself. refreshToggles reads the model and pushes every toggle to the view. It runs on
 * attach and after each change written by setVideoOption or setVideoEnabled;
 * setHardwareAcceleration only writes the model.
 */
package com.ixderia.securechat.profile2;

import com.ixderia.securechat.profile.VideoSettingsContract;
import com.ixderia.securechat.profile.impl.VideoSettingsModelImpl;

public class VideoSettingsPresenter extends biz.common.util.mvp.RxBasePresenter<VideoSettingsContract.VideoSettingsView> implements VideoSettingsContract.VideoSettingsPresenter {
    private final VideoSettingsContract.VideoSettingsModel model = new VideoSettingsModelImpl();

    private void refreshToggles() {
        boolean videoSetting = model.isVideoEnabled();
        // The camera state needs camera availability and video allowed, and it drives
        // onAudioAllowedChanged. The microphone state needs video enabled and video allowed. Flash
        // needs both states.
        boolean cameraSetting = model.isCameraAvailable()
                && model.isVideoAllowed();
        boolean microphoneSetting = videoSetting
                && model.isVideoAllowed();
        // For example, enabled, allowed and no camera give mic true, audio false and flash false.
        // With a camera as well, all three become true.
        boolean cameraQuality = model.isRecordingAllowed();

        getView().onVideoAllowedChanged(videoSetting);
        getView().onMicEnabledChanged(microphoneSetting);
        getView().onAudioAllowedChanged(cameraSetting);
        getView().onFlashChanged(cameraSetting && microphoneSetting);
        getView().onQualityChanged(cameraQuality);
    }

    @Override
    public void attachView(VideoSettingsContract.VideoSettingsView videoSettingsView) {
        // Toggles are pushed as soon as a view is attached, after super.attachView runs.
        super.attachView(videoSettingsView);
        refreshToggles();
    }

    @Override
    public void setVideoOption(boolean isEnabled) {
        model.applyVideoEnabled(isEnabled);
        refreshToggles();
    }


    @Override
    public void setHardwareAcceleration(boolean isEnabled) {
        model.setHardwareAcceleration(isEnabled);
    }

    @Override
    public void setVideoEnabled(boolean isEnabled) {
        // Enabling can be intercepted: if the camera is disabled, or if video is not allowed, the
        // stored setting stays unchanged and the camera toggle shows off.
        if (isEnabled) {
            // Unsupported video ends with onVideoStarted and disallowed video ends with
            // onVideoStopped. Both return before refreshToggles, so the other toggles keep their
            // old states.
            if (!model.isVideoSupported()) {
                getView().onAudioAllowedChanged(false);
                getView().onVideoStarted();
                return;
            } else if (!model.isVideoAllowed()) {
                getView().onAudioAllowedChanged(false);
                getView().onVideoStopped();
                return;
            }
        }
        // Disabling is never intercepted and always reaches the model.
        model.setVideoEnabled(isEnabled);
        refreshToggles();
    }
}
