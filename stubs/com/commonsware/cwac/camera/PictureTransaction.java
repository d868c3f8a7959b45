/*
 * Stand-in for cwac-camera's PictureTransaction (com.commonsware.cwac.camera, not served on Maven
 * Central): one picture request, tied to the host that receives the image.
 */
package com.commonsware.cwac.camera;

public class PictureTransaction {
    final CameraHost host;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }
}
