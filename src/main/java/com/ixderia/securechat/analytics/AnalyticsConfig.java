package com.ixderia.securechat.analytics;

import android.text.TextUtils;

/**
 * The app's analytics settings. The Countly server is named by the system property
 * {@code analytics.url} (a stand-in on this machine, e.g. http://127.0.0.1:PORT); without it analytics
 * stays off and nothing is sent. {@code analytics.appKey} and {@code analytics.logging} are optional.
 */
public class AnalyticsConfig implements com.ixderia.analytics.AnalyticsConfig {

    public static final String URL_PROPERTY = "analytics.url";
    public static final String APP_KEY_PROPERTY = "analytics.appKey";
    public static final String LOGGING_PROPERTY = "analytics.logging";

    private static final String DEFAULT_APP_KEY = "SC";

    @Override
    public boolean isEnabled() {
        return !TextUtils.isEmpty(getUrl());
    }

    @Override
    public String getAppKey() {
        return System.getProperty(APP_KEY_PROPERTY, DEFAULT_APP_KEY);
    }

    @Override
    public String getUrl() {
        return System.getProperty(URL_PROPERTY);
    }

    @Override
    public boolean isLoggingEnabled() {
        return Boolean.parseBoolean(System.getProperty(LOGGING_PROPERTY, "false"));
    }
}
