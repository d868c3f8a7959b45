/*
 * Shows the preview for one camera and captures photos or videos depending on the VIDEO_MODE
 * argument. onCreateView nests the cwac camera view in the fragment layout and shows either the
 * picture button or the record button. Taps, pinches and the recording timer arrive through Rx
 * subscriptions made in onActivityCreated and record, all released in onDestroyView. onTimerTick
 * and toRemainingSeconds form a 30-second countdown that ends in stopRecording, which hands the
 * video path from configureRecorderOutput to the CameraEventListener. Photos skip that listener:
 * CaptureCallbacks.saveImage writes a JPEG and finishes the activity itself.
 */
package com.ixderia.securechat.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import biz.calnovan.DateUtil;
import biz.calnovan.RxSubscriptions;
import biz.calnovan.ViewUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.PictureTransaction;
import com.ixderia.securechat.R;
import com.ixderia.securechat.crypto.AppFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CustomCameraFragment extends CameraFragment implements View.OnClickListener {

    @Bind(R.id.view_camera_take_picture)
    View buttonTakePicture;

    @Bind(R.id.view_camera_record)
    View buttonRecord;

    @Bind(R.id.view_camera_stop)
    View buttonStopRecord;

    @Bind(R.id.textview_camera_timer)
    TextView textviewTimer;

    @Bind(R.id.video_progress)
    ProgressBar videoProgress;
    /**
     * This is written by the capture callbacks autoFocusAvailable and autoFocusUnavailable and read
     * in onTap.
     */
    volatile boolean canTakePicture = true;
    /**
     * Set by configureRecorderOutput when a recording starts and reported to the listener by
     * stopRecording.
     */
    private String outputPath;
    private ViewGroup previewContainer;
    /**
     * May be null; every use in this class checks it first.
     */
    private CameraEventListener callback;

    /**
     * Written by adjustPreviewParameters and onZoomFinished and read by onZoom; volatile makes
     * each write visible to other threads.
     */
    volatile boolean zoomSupported = false;

    /**
     * Taken from Camera.Parameters.getMaxZoom when zoom is usable; adjustZoom keeps currentZoom
     * between 0 and this value.
     */
    private float maxZoom;
    private float minZoom = 0;
    private float currentZoom = minZoom;
    private boolean videoMode;
    String flashMode = null;

    private Subscription touchSubscription;
    private Subscription zoomSubscription;

    private Subscription timerSubscription;

    // Moves the zoom a quarter of its range in the direction of the pinch.
    private int adjustZoom(float scale) {
        float dif = maxZoom / 4;
        if (scale > 1) {
            dif *= 1;
        } else {
            dif *= -1;
        }

        // Example: maxZoom 40 gives a step of 10; at 35 a scale above 1 gives 45, clamped to 40,
        // and any scale of 1 or less then gives 30.
        currentZoom += dif;
        if (currentZoom < minZoom) {
            currentZoom = minZoom;
        }
        if (currentZoom > maxZoom) {
            currentZoom = maxZoom;
        }
        // Truncated toward zero, so a fractional step such as 7.5 from maxZoom 30 yields 7, 15,
        // 22, 30.
        return (int) currentZoom;
    }

    static CustomCameraFragment newInstance(boolean useFrontCamera, boolean videoMode, CameraEventListener callback) {
        CustomCameraFragment result = new CustomCameraFragment();
        Bundle arguments = new Bundle();
        // preferFrontCamera() and readVideoMode read these keys back.
        arguments.putBoolean("com.commonsware.cwac.camera.USE_FFC", useFrontCamera);
        arguments.putBoolean("com.commonsware.cwac.camera.VIDEO_MODE", videoMode);
        result.setArguments(arguments);
        result.setCallback(callback);
        return result;
    }

    static void onZoomFinished(CustomCameraFragment fragment) {
        fragment.zoomSupported = true;
    }

    static void onZoom(CustomCameraFragment fragment, Float scale) {
        // Pinches are ignored unless zoomSupported; the request goes through the cwac zoomTo
        // builder with a completion runnable.
        if (fragment.zoomSupported) {
            fragment.zoomTo(fragment.adjustZoom(scale.floatValue())).onComplete(FragmentRunnable.create(fragment)).go();
        }
    }

    // The timer counts up towards zero; once it passes zero the recording is stopped.
    static void onTimerTick(CustomCameraFragment fragment, Long remaining) {
        // Example with toRemainingSeconds: elapsed 25 gives -5 and updates the display, 30 gives 0
        // and still updates, 31 gives 1 and stops.
        if (remaining > 0L) {
            fragment.stopRecording();
        } else {
            fragment.updateTimer(remaining);
        }
    }

    static void onTap(CustomCameraFragment fragment, Void event) {
        // canTakePicture is false between autoFocusUnavailable and autoFocusAvailable. The button
        // stays disabled until onAutoFocus enables it again.
        if (fragment.canTakePicture) {
            fragment.buttonTakePicture.setEnabled(false);
            fragment.autoFocus();
        }
    }

    final void updateTimer(Long sec) {
        // remaining is negative while recording, so its absolute value is the seconds left; -20
        // puts the bar at 20 of 30.
        int timer = (int) Math.abs(sec);
        videoProgress.setProgress(timer);
        textviewTimer.setText(DateUtil.formatElapsed(sec * 1000L));
    }

    // Maps elapsed seconds to a negative count of the 30 seconds a video may last.
    static Long toRemainingSeconds(Long elapsed) {
        // Example: tick 0 gives -30, tick 30 gives 0. This matches the progress maximum of 30 set
        // in record().
        return elapsed - 30L;
    }

    private void subscribeGestures() {
        // Needs previewContainer from onCreateView; both subscriptions are kept so onDestroyView
        // can release them.
        CameraTouchHandler touchHandler = new CameraTouchHandler(getActivity());
        touchSubscription = touchHandler.tapEvents().subscribe(FragmentVoidAction.create(this), StaticErrorAction.getInstance());
        zoomSubscription = touchHandler.zoomEvents().subscribe(FragmentFloatAction.create(this), ThrowableAction.getInstance());
        previewContainer.setOnTouchListener(touchHandler);
    }

    static Boolean readVideoMode(Bundle bundle) {
        return bundle.getBoolean("com.commonsware.cwac.camera.VIDEO_MODE", false);
    }

    static void onGestureError(Throwable e) {}

    static void onTimerError(Throwable e) {}

    public void setCallback(CameraEventListener callback) {
        this.callback = callback;
    }

    @Override
    public void record() {
        try {
            buttonRecord.setVisibility(View.GONE);
            buttonTakePicture.setVisibility(View.GONE);
            super.record();
            // Keeps the stop button unusable for the first 1000 ms of the recording.
            ViewUtils.disableTemporarily(buttonStopRecord, 1000l);
            if (callback != null) {
                // The activity's listener uses this to lock orientation and hide the camera switch
                // once recording has begun.
                callback.onReady();
            }
            // Emits immediately and then once a second, delivered on the main thread because the
            // handlers update views.
            timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).map(LongFunction.instance()).observeOn(AndroidSchedulers.mainThread()).subscribe(FragmentLongAction.create(this), ErrorLogAltAction.getInstance());
            textviewTimer.setVisibility(View.VISIBLE);
            videoProgress.setMax(30);
            videoProgress.setVisibility(View.VISIBLE);
            buttonStopRecord.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    void takePicture() {
        takePicture(new PictureTransaction(getCameraHost()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Gestures are subscribed before the superclass setup, once the view from onCreateView
        // exists.
        subscribeGestures();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_camera_take_picture:
                takePicture();
                break;
            case R.id.view_camera_record:
                record();
                break;
            case R.id.view_camera_stop:
                stopRecording();
                break;
            default:
                break;
        }
        // The clicked view is disabled for 1000 ms whichever branch ran, so a double tap cannot
        // start or stop twice.
        ViewUtils.disableTemporarily(v, 1000l);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Installs CaptureCallbacks as the camera host, with saving enabled, before any view is
        // created.
        setHost(new PhotoCameraConfig.ConfigBuilder(new CaptureCallbacks(getActivity())).setSaveEnabled(true).build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the preview view; it is placed in the R.id.camera group of this
        // fragment's own layout, which is what is returned.
        View cameraView = super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_camera, container, false);
        previewContainer = (ViewGroup) root.findViewById(R.id.camera);
        previewContainer.addView(cameraView);
        ButterKnife.bind(this, root);
        buttonTakePicture.setOnClickListener(this);
        buttonRecord.setOnClickListener(this);
        buttonStopRecord.setOnClickListener(this);
        // Missing arguments default to photo mode.
        videoMode = (Boolean) Optional.ofNullable(getArguments()).map(BundleFunction.getInstance()).orElse(false);

        if (videoMode) {
            buttonTakePicture.setVisibility(View.GONE);
            buttonRecord.setVisibility(View.VISIBLE);
            buttonStopRecord.setVisibility(View.GONE);
        } else {
            buttonTakePicture.setVisibility(View.VISIBLE);
            buttonRecord.setVisibility(View.GONE);
            buttonStopRecord.setVisibility(View.GONE);
        }
        return (root);
    }

    @Override
    public void onDestroyView() {
        // Releases the tap, zoom and timer subscriptions together when the view goes away.
        RxSubscriptions.unsubscribeAll(zoomSubscription, touchSubscription, timerSubscription);
        super.onDestroyView();
    }

    @Override
    public void stopRecording() {
        try {
            buttonStopRecord.setVisibility(View.GONE);
            buttonRecord.setVisibility(View.GONE);
            buttonTakePicture.setVisibility(View.GONE);
            textviewTimer.setVisibility(View.GONE);
            textviewTimer.setText(DateUtil.formatElapsed(0L));
            videoProgress.setVisibility(View.GONE);
            // The timer is cancelled before the recorder stops, so the interval emits no further
            // ticks.
            RxSubscriptions.unsubscribeAll(timerSubscription);
            super.stopRecording();
            if (callback != null) {
                // outputPath is the file configureRecorderOutput gave the recorder; the activity's
                // listener loads it as the video preview.
                callback.onPhotoSaved(outputPath);
            }
            buttonRecord.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(e);
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    class CaptureCallbacks extends PhotoCameraConfig {

        public CaptureCallbacks(Context context) {
            super(context);
        }

        @Override
        public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
            // Chooses among red-eye, auto and on through CameraUtils and keeps the choice in
            // flashMode.
            flashMode = CameraUtils.findBestFlashModeMatch(parameters, new String[]{Camera.Parameters.FLASH_MODE_RED_EYE,
                    Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON});
            // Zoom is enabled only when doesZoomReallyWork() is true and the camera reports a
            // positive maximum zoom.
            if (CustomCameraFragment.this.doesZoomReallyWork() && parameters.getMaxZoom() > 0) {
                zoomSupported = true;
                maxZoom = parameters.getMaxZoom();
            } else {
                zoomSupported = false;
            }
            return super.adjustPreviewParameters(parameters);
        }

        @Override
        public void onCameraFail(CameraHost.FailureReason error) {
            super.onCameraFail(error);
            Toast.makeText(getActivity(), "Sorry, but you cannot use the camera now!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void saveImage(PictureTransaction picture, byte[] rawData) {
            // Starts as a failed result: 0 equals Activity.RESULT_CANCELED, and only a completed
            // write changes the path and the code.
            String filePath = "";
            int resultCode = 0;
            try {
                File pictureFile = AppFiles.createImageFile();
                // Any file already at the new path is deleted before writing.
                if (pictureFile.exists()) {
                    pictureFile.delete();
                }

                Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    // Re-encodes the camera bytes as JPEG at quality 60; the finally block closes
                    // the stream even when compress or flush throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                filePath = pictureFile.getAbsolutePath();
                resultCode = Activity.RESULT_OK;
            } catch (IOException e) {
                handleException(e);
            }
            // The photo goes straight to the caller under the same extra key as
            // CustomCameraActivity.accept, and the activity finishes here, so onPhotoSaved is not
            // involved.
            getActivity().setResult(resultCode, new Intent().putExtra("ChatFragment.BUNDLE_FILE_PATH", filePath));
            getActivity().finish();
        }

        @Override
        public boolean mirrorFFC() {
            return false;
        }

        @Override
        public void autoFocusAvailable() {
            // Together with autoFocusUnavailable this decides whether onTap may start autofocus.
            canTakePicture = true;
        }

        @Override
        public void autoFocusUnavailable() {
            canTakePicture = false;
        }

        @Override
        public boolean useSingleShotMode() {
            return false;
        }

        @Override
        public void configureRecorderOutput(int cameraId, MediaRecorder recorder) {
            // Each recording gets a new file from createVideoFile, and its absolute path is kept
            // for stopRecording.
            outputPath = createVideoFile().getAbsolutePath();
            recorder.setOutputFile(outputPath);
        }

        @Override
        public boolean preferFrontCamera() {
            // Reads the flag newInstance stored; with no arguments the rear camera is preferred.
            return getArguments() != null && getArguments().getBoolean("com.commonsware.cwac.camera.USE_FFC", false);
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
            // Re-enables the picture button that onTap disabled, whether focusing succeeded or
            // not.
            buttonTakePicture.setEnabled(true);
        }
    }
}
