/*
 * Reports every start and stop of a subclassing activity to the shared ActivityTracker, passing
 * the concrete subclass to trackOpen so each screen is recorded under its own class.
 */
package com.ixderia.securevoice.activity;

import android.support.v7.app.AppCompatActivity;

import com.ixderia.analytics.ActivityTracker;

/**
 * Base activity, used purely to add ActivityTracker to onStart / onStop
 */
public abstract class BaseBugReportActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.getInstance().onResume(this);
        ActivityTracker.getInstance().trackOpen(getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.getInstance().onStop();
    }
}
