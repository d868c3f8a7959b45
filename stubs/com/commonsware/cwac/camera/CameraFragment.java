/*
 * Stand-in for cwac-camera's CameraFragment (com.commonsware.cwac.camera, not served on Maven
 * Central). The camera is a device: this stand-in opens it through android.hardware.Camera only for
 * what the host works with (camera ids, parameters, zoom, auto-focus), and hands back a generated
 * still frame for a picture and a short generated file for a recording instead of the device's
 * output. With no camera reported, the host gets onCameraFail(NO_CAMERAS_REPORTED).
 */
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends Fragment {
    private CameraHost host;
    private Camera camera;
    private int cameraId = -1;
    private RecorderStandIn recorder;
    private long recordingStarted;

    public void setHost(CameraHost host) {
        this.host = host;
    }

    public CameraHost getCameraHost() {
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stands in for the preview surface.
        FrameLayout preview = new FrameLayout(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        if (recorder != null) {
            try {
                stopRecording();
            } catch (IOException e) {
                host.handleException(e);
            }
        }
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        cameraId = host.getCameraId();
        if (cameraId < 0) {
            host.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            return;
        }
        startPreview();
    }

    private void startPreview() {
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size current = params.getPreviewSize();
            if (current != null) {
                // This stub always passes display orientation 0 and the camera's current preview
                // size. The library passes the view's display orientation and its laid-out width
                // and height.
                Camera.Size size = host.getPreviewSize(0, current.width, current.height, params);
                if (size != null) {
                    params.setPreviewSize(size.width, size.height);
                }
            }
            camera.setParameters(host.adjustPreviewParameters(params));
            camera.startPreview();
            String focusMode = camera.getParameters().getFocusMode();
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                    || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
                host.autoFocusAvailable();
            } else {
                host.autoFocusUnavailable();
            }
        } catch (RuntimeException e) {
            host.handleException(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * True while a camera is open: zoom goes through the platform parameters.
     */
    public boolean doesZoomReallyWork() {
        return camera != null;
    }

    public ZoomTransaction zoomTo(int level) {
        if (camera == null) {
            throw new IllegalStateException("Camera is not open");
        }
        return new ZoomTransaction(camera, level);
    }

    public void autoFocus() {
        if (camera != null) {
            host.autoFocusUnavailable();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focused) {
                    host.autoFocusAvailable();
                    host.onAutoFocus(success, focused);
                }
            });
        }
    }

    /**
     * The picture is a generated frame of the picture size the host picks, handed to the host as
     * JPEG bytes.
     */
    public void takePicture(PictureTransaction xact) {
        if (camera == null) {
            throw new IllegalStateException("Camera is not open");
        }
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = xact.host.getPictureSize(xact, params);
        if (size != null) {
            params.setPictureSize(size.width, size.height);
        }
        params = xact.host.adjustPictureParameters(xact, params);
        camera.setParameters(params);
        Camera.ShutterCallback shutter = xact.host.getShutterCallback();
        if (shutter != null) {
            shutter.onShutter();
        }
        Camera.Size pictureSize = params.getPictureSize();
        // The host gets the image at once, on the calling thread, and the shutter callback runs
        // just before. The library instead calls Camera.takePicture and hands the device's JPEG to
        // saveImage once the camera's picture callback fires.
        xact.host.saveImage(xact, generateFrame(pictureSize.width, pictureSize.height, 0));
        if (!xact.host.useSingleShotMode()) {
            camera.startPreview();
        }
    }

    public void record() throws Exception {
        if (camera == null) {
            throw new IllegalStateException("Camera is not open");
        }
        RecorderStandIn started = new RecorderStandIn();
        camera.stopPreview();
        camera.unlock();
        try {
            started.setCamera(camera);
            host.configureRecorderAudio(cameraId, started);
            started.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            host.configureRecorderProfile(cameraId, started);
            host.configureRecorderOutput(cameraId, started);
            started.prepare();
            started.start();
        } catch (Exception e) {
            started.release();
            camera.reconnect();
            camera.startPreview();
            throw e;
        }
        recorder = started;
        recordingStarted = SystemClock.elapsedRealtime();
    }

    /**
     * Writes the recording to the path the host configured: one generated frame per second
     * recorded, at least one.
     */
    public void stopRecording() throws IOException {
        RecorderStandIn stopped = recorder;
        if (stopped == null) {
            return;
        }
        recorder = null;
        try {
            stopped.stop();
        } finally {
            stopped.release();
        }
        int frames = (int) Math.max(1, (SystemClock.elapsedRealtime() - recordingStarted) / 1000);
        Camera.Size size = camera.getParameters().getPreviewSize();
        writeRecording(stopped.outputPath, frames, size.width, size.height);
        camera.reconnect();
        camera.startPreview();
    }

    static byte[] generateFrame(int width, int height, int index) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        int side = Math.min(width, height) / 4;
        int left = (index * side / 2) % Math.max(1, width - side);
        canvas.drawRect(left, (height - side) / 2, left + side, (height + side) / 2, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    // An ISO base media file: an 'ftyp' box, then an 'mdat' box holding the frames.
    static void writeRecording(String path, int frames, int width, int height) throws IOException {
        if (path == null) {
            throw new IOException("No output file configured");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            data.write(generateFrame(width, height, i));
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
        try {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(8 + data.size());
            out.writeBytes("mdat");
            data.writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * Keeps the output path the host sets, which MediaRecorder does not report back.
     */
    static class RecorderStandIn extends MediaRecorder {
        String outputPath;

        @Override
        public void setOutputFile(String path) {
            outputPath = path;
            super.setOutputFile(path);
        }
    }
}
