/*
 * Works with one crash file at a fixed path under external storage. reportPendingNativeCrash first
 * sends, if the file exists, the value from NativeFaultHandler for that path as an analytics event
 * named by the marker string, and then hands the same path and marker to NativeFaultHandler.
 */
package com.ixderia.securevoice.crash;

import android.os.Environment;

import biz.faulthandler.NativeFaultHandler;

import com.ixderia.analytics.AnalyticsFacade;

import java.io.File;
import java.io.IOException;

/**
 * Utility class used to report native crashes
 */
public class NativeCrashReporter {
    public static void recordNativeCrash(String filePath) {
        NativeFaultHandler.a(
                filePath,
                "<<<---NATIVE_CRASH--->>>");
    }

    public static void uploadNativeCrash(String filePath) throws IOException {
        File fileItem = new File(filePath);
        if (fileItem.exists()) {
            String crashContent = NativeFaultHandler.a(filePath);
            AnalyticsFacade.getInstance().recordEvent("<<<---NATIVE_CRASH--->>>", crashContent);
        }
    }

    public static void reportPendingNativeCrash() {
        String filePath = getNativeCrashFilePath();
        // An IOException from the upload is ignored, so the record step still runs.
        try {
            uploadNativeCrash(filePath);
        } catch (IOException ignore) {
        }
        recordNativeCrash(filePath);
    }

    /**
     * The path is the external storage root plus a fixed file name, so upload and record always
     * use the same file.
     */
    public static String getNativeCrashFilePath() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdcard + File.separator + "nativecrash.txt";
    }
}
