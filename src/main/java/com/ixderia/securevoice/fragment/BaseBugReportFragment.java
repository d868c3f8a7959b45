/*
 * Base fragment that, once its view is created, reports an open event to the analytics
 * ActivityTracker, keyed by the concrete subclass's runtime class.
 */
package com.ixderia.securevoice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixderia.analytics.ActivityTracker;

public abstract class BaseBugReportFragment extends Fragment {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivityTracker.getInstance().trackOpen(this.getClass());
    }
}
