/*
 * True only when the calling thread's looper is the main looper; a thread with no looper gets
 * false.
 */
package biz.calnovan;

import android.os.Looper;

public class ThreadUtil {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
