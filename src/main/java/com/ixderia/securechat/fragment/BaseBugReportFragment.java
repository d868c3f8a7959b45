/*
 * Reports each fragment to the analytics activity tracker, keyed by its concrete subclass, once
 * its view has been created.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixderia.analytics.ActivityTracker;

public abstract class BaseBugReportFragment extends Fragment {

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ActivityTracker.getInstance().trackOpen(getClass());
  }

}
