// Stand-in for the linphone SDK (org.linphone.core): a video frame size.
package org.linphone.core;

public class VideoSize {
    public static final VideoSize VGA = new VideoSize(640, 480);
    public static final VideoSize QVGA = new VideoSize(320, 240);
    public static final VideoSize NONE = new VideoSize(0, 0);
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String toDisplayableString() {
        return width + "x" + height;
    }
}
