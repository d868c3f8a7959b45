package com.ixderia.securechat.power;

import android.content.Context;
import android.os.PowerManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * One partial wake lock per kind of background work. A lock is not reference counted: acquire
 * holds it, release lets it go if held.
 */
public final class WakeLocks {

    public enum WakeLockType {
        FILE_ENCRYPT, FILE_TRANSFER, RECONNECT, PACKET_PARSE
    }

    private static final Map<WakeLockType, PowerManager.WakeLock> LOCKS = new EnumMap<>(WakeLockType.class);

    private WakeLocks() {
    }

    public static synchronized void acquire(Context context, WakeLockType type) {
        PowerManager.WakeLock lock = LOCKS.get(type);
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "securechat:" + type.name());
            lock.setReferenceCounted(false);
            LOCKS.put(type, lock);
        }
        lock.acquire();
    }

    public static synchronized void release(WakeLockType type) {
        PowerManager.WakeLock lock = LOCKS.get(type);
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
