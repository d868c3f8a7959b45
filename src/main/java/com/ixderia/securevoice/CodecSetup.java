package com.ixderia.securevoice;

import com.ixderia.securechat.R;

import android.content.Context;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.Version;

/**
 * Configures media encryption and which codecs should be enabled
 */
public class CodecSetup {

    /**
     * Codecs are matched by exact MIME name, so the comparison is case-sensitive.
     */
    private static boolean isG729(final PayloadType payloadType) {
        return "G729".equals(payloadType.getMime());
    }

    private static boolean isVp8(final PayloadType payloadType) {
        return "VP8".equals(payloadType.getMime());
    }

    private static boolean isH264(final PayloadType payloadType) {
        return "H264".equals(payloadType.getMime());
    }

    /**
     * Encryption is set first, then audio and video codecs; both codec steps need
     * CoreManager.getCore() to return a core before init() runs.
     */
    public static void init() {
        configureMediaEncryption();
        enableAudioCodecs();
        enableVideoCodecs();
    }

    /**
     * Enforces ZRTP as media encryption
     */
    private static void configureMediaEncryption() {
        final AccountManager2 settings = AccountManager2.getInstance();
        settings.setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
        settings.setMediaEncryptionMandatory(true);
    }

    // For audio only G729 is enabled, all other codecs are disabled
    private static void enableAudioCodecs() {
        final LinphoneCore core = CoreManager.getCore();

        // Every audio payload is set, so anything but G729 ends up disabled even if it was on
        // before; without a G729 payload, no audio codec stays enabled.
        for (final PayloadType payloadType : core.getAudioCodecs()) {
            try {
                if (isG729(payloadType)) {
                    Log.d("G729 enabled as single audio codec");
                    core.enablePayloadType(payloadType, true);
                } else {
                    core.enablePayloadType(payloadType, false);
                }
            } catch (final LinphoneCoreException ignore) {
            }
        }
    }

    // For video VP8 is enabled and H264 only on CPUs with fast asm optimisations; other codecs stay as they are
    private static void enableVideoCodecs() {
        final LinphoneCore core = CoreManager.getCore();
        final Context context = SipManager.getContext();
        // The value is read but not used
        context.getResources().getBoolean(R.bool.disable_all_patented_codecs_for_markets);
        // Video codecs other than VP8 and H264 are not touched and keep whatever state they
        // already had.
        for (final PayloadType payloadType : core.getVideoCodecs()) {
            try {
                if (isVp8(payloadType)) {
                    core.enablePayloadType(payloadType, true);
                } else if (isH264(payloadType)) {
                    // H264 is switched on or off on every run, depending on the CPU check.
                    core.enablePayloadType(payloadType, Version.hasFastCpuWithAsmOptim());
                }
            } catch (final LinphoneCoreException ignore) {
            }
        }
    }
}
