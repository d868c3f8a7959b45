/*
 * Settings read at analytics init: enable switch, app key, server URL, logging.
 */
package com.ixderia.analytics;

public interface AnalyticsConfig {
    boolean isEnabled();

    String getAppKey();

    String getUrl();

    boolean isLoggingEnabled();
}
