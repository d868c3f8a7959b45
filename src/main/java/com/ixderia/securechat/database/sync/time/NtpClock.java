/*
 * A single instance is shared by all callers; it is created on the first getInstance call through
 * the holder class's initialization.
 */
package com.ixderia.securechat.database.sync.time;

import android.os.SystemClock;

// Clock anchored on a successful NTP request and advanced with elapsed realtime; falls back to the system clock until then.
public class NtpClock {

    private long baseTime = 0L;
    private long baseElapsed = 0L;

    public static NtpClock getInstance() {
        return ClockHolder.instance;
    }

    private NtpClock() {
    }

    private static class ClockHolder {
        private static final NtpClock instance = new NtpClock();
    }

    public long getTimestamp() {
        // Zero marks the unsynced state, and both getTimestamp and syncOnce test it.
        if (baseTime == 0L) {
            return System.currentTimeMillis();
        } else {
            long elapsed = SystemClock.elapsedRealtime() - baseElapsed;
            return baseTime + elapsed;
        }
    }

    public void syncOnce() {
        // Once the clock is anchored, later calls return at once. Until then, each call makes a
        // blocking request with a 2000 ms socket timeout, and a failure keeps the system-clock
        // fallback until the next call.
        if (baseTime == 0L) {
            NtpClient ntpClient = new NtpClient();
            if (ntpClient.requestTime(System.getProperty("ntp.server", "pool.ntp.org"), 2000)) {
                baseTime = ntpClient.getNtpTime();
                baseElapsed = SystemClock.elapsedRealtime();
            }
        }
    }
}
