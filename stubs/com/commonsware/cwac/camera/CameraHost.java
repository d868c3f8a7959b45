/*
 * Stand-in for cwac-camera's CameraHost (com.commonsware.cwac.camera, not served on Maven Central).
 * Only the callbacks that the stand-in CameraFragment makes, and that the app's hosts implement, are
 * declared.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;

public interface CameraHost extends Camera.AutoFocusCallback {

    enum RecordingHint {
        STILL_ONLY, VIDEO_ONLY, ANY, NONE
    }

    enum FailureReason {
        NO_CAMERAS_REPORTED, UNKNOWN
    }

    Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters);

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    void autoFocusAvailable();

    void autoFocusUnavailable();

    void configureRecorderAudio(int cameraId, MediaRecorder recorder);

    void configureRecorderOutput(int cameraId, MediaRecorder recorder);

    void configureRecorderProfile(int cameraId, MediaRecorder recorder);

    int getCameraId();

    Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

    Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters);

    Camera.ShutterCallback getShutterCallback();

    void handleException(Exception e);

    void saveImage(PictureTransaction xact, byte[] image);

    boolean useSingleShotMode();

    void onCameraFail(FailureReason reason);
}
