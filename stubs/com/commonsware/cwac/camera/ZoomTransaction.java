/*
 * Stand-in for cwac-camera's ZoomTransaction (com.commonsware.cwac.camera, not served on Maven
 * Central): moves the camera to a zoom level and then runs the completion callback.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;

public class ZoomTransaction implements Camera.OnZoomChangeListener {
    private final Camera camera;
    private final int level;
    private Runnable onComplete;

    ZoomTransaction(Camera camera, int level) {
        this.camera = camera;
        this.level = level;
    }

    public ZoomTransaction onComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public void go() {
        Camera.Parameters params = camera.getParameters();
        if (params.isSmoothZoomSupported()) {
            camera.setZoomChangeListener(this);
            camera.startSmoothZoom(level);
        } else {
            params.setZoom(level);
            camera.setParameters(params);
            onZoomChange(level, true, camera);
        }
    }

    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
        if (stopped && onComplete != null) {
            onComplete.run();
        }
    }
}
