/*
 * Callback contract for camera errors, readiness, and the file path of a saved photo.
 */
package com.ixderia.securechat.camera;

public interface CameraEventListener
{
    void onError(Exception e);
    void onReady();
    void onPhotoSaved(String filePath);
}
