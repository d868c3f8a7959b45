/*
 * Analytics operations shared by the facade and the Countly implementation it delegates to.
 */
package com.ixderia.analytics;

import android.app.Activity;
import android.content.Context;

public interface AnalyticsReporter {
    void setUserId(String userId);

    void init(Context context, AnalyticsConfig config, String appKey);

    void endSession();

    void resumeSession(Activity context);

    void onStop();

    void recordEvent(String eventKey, String param);
}
