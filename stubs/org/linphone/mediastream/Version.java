// Stand-in for the linphone SDK (org.linphone.mediastream.Version): platform checks.
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    public static final int API16_JELLY_BEAN_41 = 16;

    private Version() {
    }

    public static boolean sdkAboveOrEqual(int value) {
        return Build.VERSION.SDK_INT >= value;
    }

    /** The SDK's fast-CPU test: an ARMv7-with-NEON or 64-bit ABI (the stand-in has no optimised code of its own). */
    public static boolean hasFastCpuWithAsmOptim() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.equals("armeabi-v7a") || abi.equals("arm64-v8a") || abi.equals("x86_64")) {
                return true;
            }
        }
        return false;
    }
}
