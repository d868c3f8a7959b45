// Stand-in for the linphone SDK (org.linphone.mediastream.video.capture.hwconf.Hacks): device quirks.
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {
    private Hacks() {
    }

    /** Software volume is needed on no device the stand-in knows: the system stream volume is used. */
    public static boolean needSoftvolume() {
        return false;
    }
}
