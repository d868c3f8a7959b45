/*
 * Process-wide tracker that forwards activity opens, resumes and stops to the analytics facade.
 * onResume measures the time since the previous resume; a jump of more than 60 days forward or
 * more than one minute backward ends the session and stops all later resume and stop forwarding
 * for the life of the instance. Every public instance method synchronizes on the single instance.
 */
package com.ixderia.analytics;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ActivityTracker {

    /**
     * The negative bound lets the clock step back by up to one minute before a resume counts as
     * invalid.
     */
    private static final long MIN_INTERVAL = -TimeUnit.MINUTES.toMillis(1);
    private static final long MAX_INTERVAL = TimeUnit.DAYS.toMillis(60);
    private static final Map<Class<?>, String> classNames = new HashMap<>();
    private long lastTimestamp = 0;
    private boolean disabled = false;

    private static final class SingletonHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    private ActivityTracker() {
    }

    private String getClassName(Class<?> clazz) {
        String className = classNames.get(clazz);
        // Names registered via addClassNames win; unmapped classes, or ones mapped to an empty
        // string, fall back to the canonical name.
        if (TextUtils.isEmpty(className)) {
            className = clazz.getCanonicalName();
        }
        return className;
    }

    public static ActivityTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void trackOpen(Class<?> clazz) {
        String CLASS_NAME = getClassName(clazz);
        AnalyticsFacade.getInstance().recordEvent("OPEN", CLASS_NAME);
    }

    public synchronized void addClassNames(Map<Class<?>, String> map) {
        classNames.putAll(map);
    }

    public synchronized void onResume(Activity activity) {
        if (disabled) {
            return;
        }
        final long currentTimestamp = System.currentTimeMillis();
        // On the first resume the gap is zero, so it counts as valid.
        if (lastTimestamp == 0) {
            lastTimestamp = currentTimestamp;
        }
        long diffTimestamp = currentTimestamp - lastTimestamp;
        boolean isInvalidTimestamp = (diffTimestamp > MAX_INTERVAL || diffTimestamp < MIN_INTERVAL);
        if (isInvalidTimestamp) {
            AnalyticsFacade.getInstance().endSession();
            disabled = true;
        } else {
            AnalyticsFacade.getInstance().resumeSession(activity);
        }
        lastTimestamp = currentTimestamp;
    }

    public synchronized void onStop() {
        if (disabled) {
            return;
        }
        AnalyticsFacade.getInstance().onStop();
    }
}
