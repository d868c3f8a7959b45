package com.ixderia.bugreport;

import android.content.Context;

/**
 * Stand-in for the crash-reporting service that the settings switch starts and stops. Reports would
 * go to an outside service, so this one sends nothing.
 */
public class BugReporter {
    private static final BugReporter INSTANCE = new BugReporter();

    public static BugReporter getInstance() {
        return INSTANCE;
    }

    public void start(Context context, Object config, Object listener) {
    }

    public void stop() {
    }
}
