/*
 * Stand-in for cwac-camera's CameraUtils (com.commonsware.cwac.camera, not served on Maven Central):
 * choosing among the sizes and flash modes that the camera parameters report.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

    /**
     * The supported preview size whose aspect ratio is closest to width x height (swapped for a
     * portrait display orientation of 90 or 270); null when the camera reports none.
     */
    public static Camera.Size getBestAspectPreviewSize(int displayOrientation, int width, int height,
                                                       Camera.Parameters parameters) {
        double targetRatio = (double) width / height;
        if (displayOrientation == 90 || displayOrientation == 270) {
            targetRatio = (double) height / width;
        }
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double diff = Math.abs((double) size.width / size.height - targetRatio);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * The first of the wanted flash modes that the camera supports, or null.
     */
    public static String findBestFlashModeMatch(Camera.Parameters parameters, String... modes) {
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null) {
            for (String mode : modes) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }
}
