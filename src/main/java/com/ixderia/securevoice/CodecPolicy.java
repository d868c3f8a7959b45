package com.ixderia.securevoice;

import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;

/**
 * Rules applied to the parameters of every call and call update: video only where video calls are
 * allowed (settings, device policy) and the core has video on, and the core's media encryption.
 */
public class CodecPolicy {
    private static final CodecPolicy instance = new CodecPolicy();

    private CodecPolicy() {
    }

    public static CodecPolicy getInstance() {
        return instance;
    }

    public void apply(LinphoneCore core, LinphoneCallParams params) {
        params.setVideoEnabled(core.isVideoEnabled() && CallUtils.isVideoAllowed());
        params.setMediaEncryption(core.getMediaEncryption());
    }
}
