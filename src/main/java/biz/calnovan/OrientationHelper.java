/*
 * Locks an activity to the orientation it currently shows, or releases that lock. The lock maps
 * the display's rotation to a fixed requested orientation, and the mapping depends on whether the
 * device's natural orientation is landscape or portrait.
 */
package biz.calnovan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationHelper {

    public static void setOrientationByRotation(Activity context){

        // Rotation is the display's turn away from its natural orientation, while
        // configuration.orientation is what the screen shows now; comparing the two reveals the
        // natural orientation.
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Configuration configuration = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        /** Device whose natural orientation is landscape **/
        if ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
            (configuration.orientation == Configuration.ORIENTATION_PORTRAIT  && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
            // Natural-landscape branch. Example: a device showing landscape at rotation 0 is
            // locked to LANDSCAPE; turned to rotation 90 it shows portrait and gets
            // REVERSE_PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        }else{
            // Natural-portrait branch: rotation 0 gives PORTRAIT and rotation 90 gives LANDSCAPE.
            // A rotation outside the four Surface constants leaves the requested orientation
            // unchanged.
            switch (rotation) {
                case Surface.ROTATION_0:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }
    }

    /**
     * UNSPECIFIED hands orientation back to the system, undoing setOrientationByRotation.
     */
    public static void unlockOrientation(Activity context){
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
