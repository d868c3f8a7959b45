/*
 * Answers the camera library's CameraHost queries: which camera to open, the device profile and
 * recording hint, preview, picture and video sizes, and how the MediaRecorder is set up. Captured
 * JPEG bytes arrive in saveImage, are written to a timestamped file under DCIM, and are then
 * offered to the media scanner. Videos go to a timestamped file under Movies. The camera id,
 * device profile, recording hint and both directories are cached in fields after the first getter
 * call. ConfigBuilder changes flags on an existing instance rather than making a new one.
 */
package com.ixderia.securechat.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import java8.util.function.Predicate;

import biz.common.util.choice.ProfileChooser;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.DeviceProfile;
import com.commonsware.cwac.camera.PictureTransaction;

/**
 * Settings and callbacks for a CameraHost. Fields are filled lazily on first use.
 */
public class PhotoCameraConfig implements CameraHost
{

    /**
     * Application context from the constructor, used to create the device profile and to run the
     * media scanner.
     */
    private Context appContext = null;
    /**
     * -1 means no camera has been chosen yet. getCameraId() selects one on demand.
     */
    private int cameraId = -1;
    /**
     * Cached by getDeviceProfile and null until that runs.
     */
    private DeviceProfile cameraManager = null;
    /**
     * Cached public DCIM and Movies directories, looked up on the first getPhotoDir or getVideoDir
     * call.
     */
    private File photoDir = null;
    private File videoDir = null;
    /**
     * Cached recording hint; null means getRecordingHint has not resolved it yet.
     */
    private CameraHost.RecordingHint facing = null;
    /**
     * Only read by useSingleShotMode and starts false.
     */
    private boolean flashEnabled = false;
    /**
     * Read through preferFrontCamera, which decides whether selectCameraId looks for a front or a
     * back camera.
     */
    private boolean preferFront = false;
    private boolean scanEnabled = true;
    /**
     * Set through ConfigBuilder.setSaveEnabled and returned by rotateBasedOnExif.
     */
    private boolean saveEnabled = true;
    /**
     * Starts false and is the value mirrorFFC returns.
     */
    private boolean silentCapture = false;
    /**
     * Created on the first successful autofocus and reused for later focus sounds.
     */
    private MediaActionSound focusSound = null;

    public PhotoCameraConfig(Context context)
    {
        appContext = context.getApplicationContext();
    }

    /**
     * With no cameras, the result stays -1, so getCameraId() rescans on every call.
     */
    private void selectCameraId()
    {
        cameraId = -1;
        int cameraCount = Camera.getNumberOfCameras();

        if (cameraCount > 0)
        {
            // Default when no camera matches the preferred facing. Example: a device with only a
            // front camera and preferFront false ends with id 0.
            cameraId = 0;
            // One CameraInfo is reused for every index, because getCameraInfo overwrites it each
            // time.
            Camera.CameraInfo camInfo = new Camera.CameraInfo();

            for (int ii = 0; ii < cameraCount; ii++)
            {
                Camera.getCameraInfo(ii, camInfo);

                // Takes the first camera whose facing matches the preference. Example: camera 0
                // faces back and camera 1 faces front; preferFrontCamera true gives 1, false gives
                // 0.
                if ((camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && preferFrontCamera() == false)
                        || (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && preferFrontCamera()))
                {
                    cameraId = ii;
                    break;
                }
            }
        }
    }

    /**
     * Uses the cameraManager field directly, so getDeviceProfile() must have created it first. NONE is turned
     * into ANY.
     */
    private void resolveFacing()
    {
        facing = cameraManager.getDefaultRecordingHint();

        if (facing == RecordingHint.NONE)
        {
            facing = RecordingHint.ANY;
        }
    }

    private void initPhotoDir()
    {
        // Public DCIM directory on external storage; it may not exist yet, and createPhotoFile
        // covers that with mkdirs.
        photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    private void initVideoDir()
    {
        // Public Movies directory; createVideoFile creates it if missing.
        videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    private void initCameraManager(Context context)
    {
        cameraManager = DeviceProfile.getInstance(context);
    }

    /**
     * Changes in autofocus availability are ignored.
     */
    public void autoFocusAvailable()
    {

    }

    public void autoFocusUnavailable()
    {

    }

    public int getCameraId()
    {
        if (cameraId == -1)
        {
            selectCameraId();
        }
        return cameraId;
    }

    /**
     * Creates the device profile once from the application context; resolveFacing reads the field
     * this fills.
     */
    public DeviceProfile getDeviceProfile()
    {
        if (cameraManager == null)
        {
            initCameraManager(appContext);
        }
        return cameraManager;
    }

    /**
     * No shutter callback is supplied.
     */
    public Camera.ShutterCallback getShutterCallback()
    {
        return null;
    }

    /**
     * Returns the flashEnabled flag.
     */
    public boolean useSingleShotMode()
    {
        return flashEnabled;
    }

    /**
     * Returns the silentCapture flag.
     */
    public boolean mirrorFFC()
    {
        return silentCapture;
    }

    /**
     * Resolved once on the first call, then served from the cached field.
     */
    public CameraHost.RecordingHint getRecordingHint()
    {
        if (facing == null)
        {
            resolveFacing();
        }
        return facing;
    }

    public boolean rotateBasedOnExif()
    {
        return saveEnabled;
    }

    /**
     * Fixed value of 1, not configurable.
     */
    public float maxPictureCleanupHeapUsage()
    {
        return 1f;
    }

    /**
     * Preview and picture parameters are passed through unchanged.
     */
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters params)
    {
        return params;
    }

    public Camera.Parameters adjustPictureParameters(PictureTransaction takePictureTransaction, Camera.Parameters params)
    {
        return params;
    }

    /**
     * Pictures delivered as a Bitmap are dropped; only the byte[] overload writes a file.
     */
    public void saveImage(PictureTransaction takePictureTransaction, Bitmap bitmap)
    {

    }

    /**
     * Writes the JPEG bytes to a new file in DCIM. An IOException goes to handleException and is not
     * rethrown.
     */
    public void saveImage(PictureTransaction takePictureTransaction, byte[] data)
    {
        File file = createPhotoFile();

        // A file with the same timestamped name, from two shots in the same second, is removed
        // before writing.
        if (file.exists())
        {
            file.delete();
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(file.getPath());
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            try
            {
                bos.write(data);
                bos.flush();
                // Forces the bytes to storage after the buffer is flushed, so the media scanner
                // below sees a complete file.
                fos.getFD().sync();
            }
            finally
            {
                // Closing the buffered stream also closes the underlying FileOutputStream, even
                // when the write throws.
                bos.close();
            }

            // Subclasses can turn off media scanning by overriding isScanEnabled; the file is
            // written either way.
            if (isScanEnabled())
            {
                // Scans the one new path as image/jpeg with no completion listener.
                MediaScannerConnection.scanFile(appContext,
                                                new String[] {file.getPath()}, SUPPORTED_MIME_TYPES, null);
            }
        }
        catch (IOException e)
        {
            handleException(e);
        }

    }

    public void onCameraFail(CameraHost.FailureReason error)
    {
        // Failures are only logged under the CWAC-Camera tag, with no recovery.
        Log.e("CWAC-Camera", "Camera access failed: " + error);
    }

    public Camera.Size getPreviewSize(int cameraId, int width, int height, Camera.Parameters parameters)
    {
        // Delegates to the library helper that picks the supported preview size best matching the
        // aspect ratio of width and height.
        return CameraUtils.getBestAspectPreviewSize(cameraId, width, height, parameters);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Camera.Size getPreferredPreviewSizeForVideo(int cameraId, int width, int height, Camera.Parameters parameters, Camera.Size defaultSize)
    {
        // A non-null default size is used as is. Otherwise API 11 and later ask the camera
        // parameters, and older devices get null.
        Camera.Size result = defaultSize;

        if (result == null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                result = parameters.getPreferredPreviewSizeForVideo();
            }
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void configureRecorderProfile(final int cameraId, MediaRecorder recorder)
    {
        // First supported quality from the candidates, falling back to the lowest one
        recorder.setProfile(CamcorderProfile.get(cameraId, ((Integer)new ProfileChooser().filter(new Predicate<Integer>()
        {
            public boolean test(Integer quality)
            {
                return (CamcorderProfile.hasProfile(cameraId, quality));
            }
        }).candidate(CamcorderProfile.QUALITY_CIF).candidate(CamcorderProfile.QUALITY_480P)
        .candidate(CamcorderProfile.QUALITY_QVGA).candidate(CamcorderProfile.QUALITY_QCIF)
        .orElse(CamcorderProfile.QUALITY_LOW)).intValue()));

        // Set after setProfile, so this fixed rate replaces the profile's bit rate.
        recorder.setVideoEncodingBitRate(458752);
    }

    public Camera.Size getPictureSize(PictureTransaction takePictureTransaction, Camera.Parameters params)
    {
        // Target area is 690 × 1280 = 883,200 pixels, and the supported size with the closest area
        // wins. Example: 1280×720 (921,600, off by 38,400) beats 640×480 (307,200, off by
        // 576,000).
        return PhotoProcessor.pickPictureSize(params, 690, 1280);
    }

    public void configureRecorderOutput(int cameraId, MediaRecorder recorder)
    {
        // Each recording gets a new timestamped file under Movies.
        recorder.setOutputFile(createVideoFile().getAbsolutePath());
    }

    public void handleException(Exception e)
    {
        // Logs a fixed message with the stack trace; IOExceptions from saveImage end up here too.
        Log.e(getClass().getSimpleName(), "Exception in setPreviewDisplay()", e);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAutoFocus(boolean success, Camera camera)
    {
        // A sound plays only for a successful focus and only on API 16 or later, where
        // MediaActionSound exists.
        if (success)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                if (focusSound == null)
                {
                    focusSound = new MediaActionSound();
                }

                focusSound.play(MediaActionSound.FOCUS_COMPLETE);
            }
        }
    }

    @Override
    public void configureRecorderAudio(int cameraId, MediaRecorder recorder)
    {
        // Audio comes from the camcorder microphone source.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
    }

    /**
     * Subclasses may override this to choose the front camera; selectCameraId checks it for every
     * camera index.
     */
    protected boolean preferFrontCamera()
    {
        return preferFront;
    }

    protected File createPhotoFile()
    {
        File dir = getPhotoDir();
        // Creates missing parent directories. The result is ignored, so a failure only shows when
        // the file is written.
        dir.mkdirs();
        return new File(dir, createPhotoFileName());
    }

    protected File getPhotoDir()
    {
        if (photoDir == null)
        {
            initPhotoDir();
        }
        return photoDir;
    }

    protected String createPhotoFileName()
    {
        // The timestamp has one-second resolution and a US locale, so its digits do not depend on
        // the device locale; two photos in the same second get the same name.
        SimpleDateFormat fmt =
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

        return "Photo_" + fmt.format(new Date()) + ".jpg";
    }

    protected File createVideoFile()
    {
        File dir = getVideoDir();
        dir.mkdirs();
        return new File(dir, createVideoFileName());
    }

    protected File getVideoDir()
    {
        if (videoDir == null)
        {
            initVideoDir();
        }
        return videoDir;
    }

    protected String createVideoFileName()
    {
        // Uses the same timestamp scheme as photos, with a Video_ prefix and an .mp4 extension.
        SimpleDateFormat fmt = new SimpleDateFormat(
            "yyyyMMdd_HHmmss", Locale.US);

        return "Video_" + fmt.format(new Date()) + ".mp4";
    }

    protected boolean isScanEnabled()
    {
        // Defaults to true; saveImage checks it before calling the media scanner.
        return scanEnabled;
    }

    /**
     * Works on the instance passed in: setters write its private fields and build returns that
     * same object, so no copy is made.
     */
    public static class ConfigBuilder
    {
        private PhotoCameraConfig config = null;

        public ConfigBuilder(PhotoCameraConfig config)
        {
            this.config = config;
        }

        public ConfigBuilder setSaveEnabled(boolean enabled)
        {
            config.saveEnabled = enabled;
            return this;
        }

        public PhotoCameraConfig build()
        {
            return config;
        }
    }

    /**
     * MIME type list for scanFile, with one entry for the single path scanned.
     */
    private static final String[] SUPPORTED_MIME_TYPES = {"image/jpeg"};

}
