package com.ixderia.securechat.camera;

import android.view.View;

/**
 * Click listener that flips CustomCameraActivity's camera by calling selectCamera with
 * (selectedCamera + 1) % 2, so 0 becomes 1 and 1 becomes 0.
 */
final class SwitchCameraClickListener implements View.OnClickListener {

    private final CustomCameraActivity activity;

    private SwitchCameraClickListener(CustomCameraActivity activity1) {
        activity = activity1;
    }

    // Toggles between the rear and the front camera.
    @Override
    public void onClick(View view) {
        activity.selectCamera((activity.selectedCamera + 1) % 2);
    }

    public static View.OnClickListener create(CustomCameraActivity activity) {
        return (new SwitchCameraClickListener(activity));
    }
}
