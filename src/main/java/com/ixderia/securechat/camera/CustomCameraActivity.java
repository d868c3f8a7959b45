/*
 * Hosts the camera screen. onCreate reads the video_mode extra and places a lazily created,
 * retained CustomCameraFragment for the rear or front camera in the container.
 * SwitchCameraClickListener flips between the two when more than one camera exists. The fragment
 * reports back through cameraListener: onReady locks orientation and hides the switch button, and
 * onPhotoSaved stores filePath and replaces the camera with the done layout. accept returns
 * filePath, cancel deletes it and restores the camera, and playPause drives the VideoView through
 * prepareVideo, all sharing filePath, mUri, playing and restartPlayback.
 */
package com.ixderia.securechat.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import biz.calnovan.FileUtil;
import biz.calnovan.MediaUtil;
import biz.calnovan.OrientationHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.BaseMaterialActivity;

import java.io.File;

import java8.util.Optional;

import biz.calnovan.Logger;

import rx.Single;
import rx.schedulers.Schedulers;

public class CustomCameraActivity extends BaseMaterialActivity implements MediaPlayer.OnCompletionListener {

    private static final String TAG = CustomCameraActivity.class.getSimpleName();
    /**
     * The rear and front fragments are each created on first selection in selectCamera and reused
     * afterwards.
     */
    private CustomCameraFragment rearFragment = null;
    private CustomCameraFragment frontFragment = null;
    private CustomCameraFragment activeFragment = null;
    @Bind(R.id.container)
    View layoutContainer;
    @Bind(R.id.view_camera_switch)
    View viewSwitchCamera;
    /**
     * Evaluated once at construction; it decides whether the switch button is shown and whether
     * the camera choice is saved and restored.
     */
    private boolean hasMultipleCameras = Camera.getNumberOfCameras() > 1;
    /**
     * Path of the last capture, set by onPhotoSaved; accept returns it, cancel and onBackPressed
     * delete it, and prepareVideo loads it.
     */
    String filePath;
    /**
     * Holds a CameraInfo facing constant, 0 for back or 1 for front, which
     * SwitchCameraClickListener toggles with (id + 1) % 2.
     */
    int selectedCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean videoMode;
    File videoFile;
    @Bind(R.id.layout_camera_done)
    View layoutDone;
    @Bind(R.id.imageview_camera_snapshot)
    ImageView imageviewSnaphot;
    private VideoView videoView;
    private TextView playButton;
    private boolean playing;
    /**
     * Set when onPhotoSaved leaves the preview near its end, so the next prepareVideo rewinds to 0
     * first.
     */
    private boolean restartPlayback;
    /**
     * Null means the VideoView has not been given the current file yet; prepareVideo sets it and
     * cancel clears it for the next capture.
     */
    private Uri mUri;

    private CameraEventListener cameraListener = new CameraEventListener() {

        @Override
        public void onPhotoSaved(final String filePath) {
            CustomCameraActivity.this.filePath = filePath;
            // Until prepareVideo has run, videoView is null and the capture is shown as a still in
            // the snapshot view; an exception while reading the frame is ignored and leaves the
            // view without that background.
            if (videoView == null) {
                imageviewSnaphot.setVisibility(View.VISIBLE);
                try {
                    Bitmap frame = MediaUtil.getVideoFrame(CustomCameraActivity.this.filePath);
                    BitmapDrawable drawable = new BitmapDrawable(frame);
                    imageviewSnaphot.setBackgroundDrawable(drawable);
                } catch (Exception e) {

                }
            } else {
                imageviewSnaphot.setVisibility(View.GONE);
                prepareVideo();
                // Example: a 5000 ms clip is positioned at 4900 ms; restartPlayback then makes the
                // next prepareVideo seek back to 0.
                videoView.seekTo(videoView.getDuration() - 100);
                restartPlayback = true;
            }
            layoutContainer.setVisibility(View.GONE);
            layoutDone.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Exception e) {
            Logger.debug("Exception camera");
            Logger.exception(e);
        }

        @Override
        public void onReady() {
            viewSwitchCamera.setVisibility(View.GONE);
            // Holds the current orientation while capturing; cancel calls unlockOrientation to
            // release it.
            OrientationHelper.setOrientationByRotation(CustomCameraActivity.this);
        }

    };

    // Runs on the io scheduler: removes the captured file, if there is one.
    static Boolean removeCapturedFile(CustomCameraActivity activity) throws Exception {
        if (activity.filePath != null) {
            // Reuses videoFile only when it already points at filePath; otherwise it is replaced
            // before the delete.
            if (activity.videoFile == null || !activity.videoFile.getPath().equals(activity.filePath)) {
                activity.videoFile = new File(activity.filePath);
            }
            FileUtil.delete(activity.videoFile);
        }
        return true;
    }

    static void onCapturedFileRemoved(Boolean removed) {}

    private void updateSwitchIcon(int id) {
        viewSwitchCamera.setBackgroundResource(id == Camera.CameraInfo.CAMERA_FACING_BACK ? R.drawable.selector_camera_rear : R.drawable.selector_camera_front);
    }

    public static Intent createIntent(Context context, boolean videoMode) {
        return new Intent().setClass(context, CustomCameraActivity.class).putExtra("video_mode", videoMode);
    }

    private void deleteCapturedFile() {
        // The File is built on the calling thread before the io work is scheduled, so later
        // changes to filePath do not change which file is removed; a null path deletes nothing but
        // still completes with true.
        final File capturedFile = filePath != null ? new File(filePath) : null;
        Single.fromCallable(() -> {
            if (capturedFile != null) {
                FileUtil.delete(capturedFile);
            }
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(BooleanResultAction.getInstance(), ErrorLogAction.getInstance());
    }

    @OnClick(R.id.view_camera_ok)
    void accept() {
        // A null or empty path yields RESULT_CANCELED; the extra key matches the one
        // CustomCameraFragment uses when it returns a photo directly.
        if (!TextUtils.isEmpty(filePath)) {
            setResult(RESULT_OK, new Intent().putExtra("ChatFragment.BUNDLE_FILE_PATH", filePath));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();

    }

    /**
     * The matching fragment is created once with cameraListener, retained across activity
     * recreation, and swapped in with replace, which removes the fragment shown before.
     */
    void selectCamera(int cameraId) {
        updateSwitchIcon(cameraId);
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (rearFragment == null) {
                rearFragment = CustomCameraFragment.newInstance(false, videoMode, cameraListener);
            }
            activeFragment = rearFragment;
        } else {
            if (frontFragment == null) {
                frontFragment = CustomCameraFragment.newInstance(true, videoMode, cameraListener);
            }
            activeFragment = frontFragment;
        }

        activeFragment.setRetainInstance(true);
        selectedCamera = cameraId;
        getFragmentManager().beginTransaction().replace(R.id.container, activeFragment).commit();
    }

    @OnClick(R.id.view_camera_cancel)
    void cancel() {
        // Returns to the capture state: the file is deleted asynchronously, mUri is cleared so
        // prepareVideo loads the next capture, and videoView is stopped but kept for reuse.
        deleteCapturedFile();
        OrientationHelper.unlockOrientation(this);
        layoutContainer.setVisibility(View.VISIBLE);
        // As in onCreate, the switch button comes back only on devices with more than one camera.
        if (hasMultipleCameras) {
            viewSwitchCamera.setVisibility(View.VISIBLE);
        }
        imageviewSnaphot.setVisibility(View.VISIBLE);
        layoutDone.setVisibility(View.GONE);
        playing = false;
        if (playButton != null) {
            playButton.setBackgroundResource(R.drawable.selector_camera_play);
        }
        mUri = null;
        if (videoView != null) {
            playing = false;
            videoView.stopPlayback();
        }
    }

    void prepareVideo() {
        // The VideoView and play button are looked up once and kept for later calls.
        if (videoView == null) {
            videoView = (VideoView) findViewById(R.id.video_view);
            videoView.setVisibility(View.VISIBLE);
            videoView.setZOrderMediaOverlay(true);
            videoView.setOnCompletionListener(this);
            playButton = (TextView) findViewById(R.id.view_camera_play);
            playButton.setBackgroundResource(R.drawable.selector_camera_play);
        }

        // Loads filePath only when no URI is set, so repeated play and pause keep the position;
        // filePath must already be set, since new File(null) throws.
        if (mUri == null) {
            videoFile = new File(filePath);
            mUri = Uri.fromFile(videoFile);
            videoView.setVideoURI(mUri);
            imageviewSnaphot.setVisibility(View.GONE);
        }

        if (restartPlayback) {
            videoView.seekTo(0);
            restartPlayback = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards the capture: playback stops and the file is deleted before the activity
        // finishes with RESULT_CANCELED.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }

        deleteCapturedFile();
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        // Resets the toggle so the next playPause starts playback again.
        playButton.setBackgroundResource(R.drawable.selector_camera_play);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_main);
        ButterKnife.bind(this);
        setupToolbar(true);
        // Missing extras or a missing key give false, so the screen defaults to photo capture.
        videoMode = (Boolean) Optional.ofNullable(getIntent().getExtras()).map(ActivityVideoModeExtractor.lambdaFactory$()).orElse(false);
        // Must follow the videoMode read, because selectCamera passes videoMode to newly created
        // fragments.
        selectCamera(selectedCamera);
        if (!hasMultipleCameras) {
            viewSwitchCamera.setVisibility(View.GONE);
        } else {
            viewSwitchCamera.setOnClickListener(SwitchCameraClickListener.create(this));
        }
        layoutDone.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved camera is reapplied only on multi-camera devices, matching
        // onSaveInstanceState, which stores it only in that case.
        if (hasMultipleCameras && savedInstanceState.containsKey("selected_navigation_item")) {
            selectedCamera = savedInstanceState.getInt("selected_navigation_item");
            selectCamera(selectedCamera);
        }
        videoMode = savedInstanceState.getBoolean("video_mode");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (hasMultipleCameras) {
            savedInstanceState.putInt("selected_navigation_item", selectedCamera);
        }
        savedInstanceState.putBoolean("video_mode", videoMode);
    }

    @OnClick(R.id.view_camera_play)
    void playPause() {
        prepareVideo();
        // prepareVideo runs first so the view and URI exist and a preview left near its end is
        // rewound; the playing flag then picks pause or start.
        if (playing) {
            playing = false;
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.selector_camera_play);
        } else {
            playing = true;
            videoView.start();
            playButton.setBackgroundResource(R.drawable.selector_camera_pause);
        }
    }
}
