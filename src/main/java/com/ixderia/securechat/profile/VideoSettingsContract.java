/*
 * Declares the model, presenter and view for video call settings. The model reads and writes the
 * video, hardware-acceleration and permission flags, the presenter turns user toggles into model
 * calls, and the view receives callbacks when video, audio, microphone, flash or quality state
 * changes.
 */
package com.ixderia.securechat.profile;

import biz.common.util.mvp.BasePresenter;
import biz.common.util.mvp.BaseView;

public interface VideoSettingsContract
{
    interface VideoSettingsModel
    {
        /**
         * Returns whether the flag actually changed; VideoSettingsModelImpl skips every side
         * effect when it already equals the argument.
         */
        boolean applyVideoEnabled(boolean heavyLifting);
        void setHardwareAcceleration(boolean enabled);
        boolean isVideoEnabled();
        void setVideoEnabled(boolean enabled);
        boolean isRecordingAllowed();
        boolean isVideoAllowed();
        boolean isCameraAvailable();
        boolean isVideoSupported();
    }

    interface VideoSettingsPresenter extends BasePresenter<VideoSettingsView>
    {
        void setVideoOption(boolean enabled);
        void setHardwareAcceleration(boolean enabled);
        void setVideoEnabled(boolean enabled);
    }

    interface VideoSettingsView extends BaseView
    {
        void onVideoAllowedChanged(boolean enabled);
        void onAudioAllowedChanged(boolean enabled);
        void onMicEnabledChanged(boolean enabled);
        void onVideoStarted();
        void onVideoStopped();
        void onFlashChanged(boolean enabled);
        void onQualityChanged(boolean enabled);
    }
}
