/*
 * Wraps a proximity screen-off wake lock that is created only when the device has a proximity
 * sensor. On other devices the lock stays null and both methods do nothing. Both check isHeld, so
 * calling acquire or release twice in a row is harmless.
 */
package com.ixderia.securevoice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class ProximitySensor {
    private final PowerManager.WakeLock proximityWakeLock;

    public ProximitySensor(Context context) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "secure_voice_proximity_wake_lock");
        } else {
            proximityWakeLock = null;
        }
    }

    public void acquireProximityLock() {
        if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        }
    }

    public void releaseProximityLock() {
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            // RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps the screen off until the object moves away
            // from the sensor.
            proximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
        }
    }
}
