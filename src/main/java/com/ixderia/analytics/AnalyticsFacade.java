/*
 * Singleton front for the Countly-backed reporter: init stores the config and initializes the
 * delegate only when that config is non-null and enabled; resume, stop and event calls are dropped
 * otherwise, while endSession and setUserId pass through regardless.
 */
package com.ixderia.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class AnalyticsFacade implements AnalyticsReporter {
    private AnalyticsReporter delegate = new CountlyTracker();
    private AnalyticsConfig config;

    private AnalyticsFacade() {
    }

    private String sanitizeKey(String key) {
        // Null or empty keys become "SC", so the delegate never receives an empty user id or app
        // key.
        return TextUtils.isEmpty(key) ? "SC" : key;
    }

    public static AnalyticsReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isConfigured() {
        return null != config && config.isEnabled();
    }

    @Override
    public void setUserId(String userId) {
        delegate.setUserId(sanitizeKey(userId));
    }

    @Override
    public void init(Context context, AnalyticsConfig config, String appKey) {
        // The config is kept even when disabled, so isConfigured() reflects the latest init call
        // for every later method.
        this.config = config;
        if (isConfigured()) {
            delegate.init(context, config, sanitizeKey(appKey));
        }
    }

    @Override
    public void endSession() {
        delegate.endSession();
    }

    @Override
    public void resumeSession(Activity context) {
        if (isConfigured()) {
            delegate.resumeSession(context);
        }
    }

    @Override
    public void onStop() {
        if (isConfigured()) {
            delegate.onStop();
        }
    }

    @Override
    public void recordEvent(String eventKey, String param) {
        if (isConfigured()) {
            delegate.recordEvent(eventKey, param);
        }
    }

    private static class SingletonHolder {
        private static final AnalyticsReporter INSTANCE = new AnalyticsFacade();
    }
}
