/*
 * Stand-in for cwac-camera's DeviceProfile (com.commonsware.cwac.camera, not served on Maven
 * Central). The library keeps per-model quirks here; the stand-in device has none, so every device
 * gets the one default profile.
 */
package com.commonsware.cwac.camera;

import android.content.Context;

public class DeviceProfile {
    private static DeviceProfile singleton;

    public static synchronized DeviceProfile getInstance(Context context) {
        if (singleton == null) {
            singleton = new DeviceProfile();
        }
        return singleton;
    }

    public CameraHost.RecordingHint getDefaultRecordingHint() {
        return CameraHost.RecordingHint.NONE;
    }
}
