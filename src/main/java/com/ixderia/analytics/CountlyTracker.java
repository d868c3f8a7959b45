/*
 * Implements the reporter on the Countly SDK's shared instance: init configures it, session calls
 * map to onStart, onStop and halt, and events are recorded with their parameter under a single
 * "msg" segmentation key. Resume, stop and event calls catch IllegalStateException from the SDK
 * and print it only when SDK logging is on.
 */
package com.ixderia.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.DeviceId;

class CountlyTracker implements AnalyticsReporter {

    /**
     * Stores the key passed to init; the SDK itself is initialized with config.getAppKey().
     */
    private String appKey;

    @Override
    public void setUserId(String userId) {}

    @Override
    public void init(Context context, AnalyticsConfig config, String appKey) {
        this.appKey = appKey;
        // A null device id with OPEN_UDID lets the SDK generate the device identifier.
        Countly.sharedInstance().init(context, config.getUrl(), config.getAppKey(), null, DeviceId.Type.OPEN_UDID);
        Countly.sharedInstance().setLoggingEnabled(config.isLoggingEnabled());
        Countly.sharedInstance().setViewTracking(false);
        Countly.sharedInstance().enableCrashReporting();
    }

    @Override
    public void endSession() {
        Countly.sharedInstance().halt();
    }

    @Override
    public void resumeSession(Activity activity) {
        try {
            // onStart is called only after the SDK reports initialization; an
            // IllegalStateException thrown anyway is swallowed.
            if (Countly.sharedInstance().isInitialized()) {
                Countly.sharedInstance().onStart(activity);
            }
        } catch (IllegalStateException e) {
            if (Countly.sharedInstance().isLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        try {
            if (Countly.sharedInstance().isInitialized()) {
                Countly.sharedInstance().onStop();
            }
        } catch (IllegalStateException e) {
            if (Countly.sharedInstance().isLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void recordEvent(String eventKey, String param) {
        if (Countly.sharedInstance().isLoggingEnabled()) {
            Log.d("CountlyReporter", eventKey + " : " + param);
        }
        try {
            Map<String, String> segmentation = new HashMap<>();
            final String PARAM_KEY = "msg";
            segmentation.put(PARAM_KEY, param);
            // Records one occurrence (count 1) of the event.
            Countly.sharedInstance().recordEvent(eventKey, segmentation, 1);
        } catch (IllegalStateException e) {
            if (Countly.sharedInstance().isLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }
}
