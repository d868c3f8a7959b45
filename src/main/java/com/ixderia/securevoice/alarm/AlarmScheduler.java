/*
 * Schedules a repeating alarm on the elapsed-realtime clock that wakes the device, first firing
 * one interval after init and then every interval. The pending intent created in init is kept in a
 * field, and cancel passes that same intent to AlarmManager, so init must run before cancel.
 */
package com.ixderia.securevoice.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

public class AlarmScheduler implements Scheduler {
    /**
     * 1000 ms × 60 × 10 = 600000 ms, ten minutes, used both as the delay before the first alarm
     * and as the repeat period.
     */
    private static final long INTERVAL = 1000 * 60 * 10;
    private PendingIntent pendingIntent;

    private PendingIntent createPendingIntent(Context context) {
        return null;
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void cancel(Context context) {
        getAlarmManager(context).cancel(pendingIntent);
    }

    @Override
    public void init(Context context) {
        pendingIntent = createPendingIntent(context);
        AlarmManager alarmManager = getAlarmManager(context);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, so wall-clock changes
        // do not shift the schedule.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL,
                pendingIntent);
    }
}
