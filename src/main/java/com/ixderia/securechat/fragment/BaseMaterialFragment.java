/*
 * When the view is destroyed, walks the hierarchy, detaching background drawable callbacks and
 * emptying containers, then requests a garbage collection. On destroy it hands the fragment to the
 * reference watcher.
 */
package com.ixderia.securechat.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixderia.securechat.SecureChat;

/**
 * Base class for fragments. Releases views on destroy and handles reference watch.
 */
public class BaseMaterialFragment extends BaseBugReportFragment {

  private void releaseViews(View v) {

    if (v != null) {

      if (v.getBackground() != null)
        v.getBackground().setCallback(null);

      // Adapter views are skipped because AdapterView does not support removeAllViews and throws
      // if it is called.
      if (v instanceof ViewGroup && !(v instanceof AdapterView)) {

        ViewGroup vg = (ViewGroup) v;

        for (int i = 0; i < vg.getChildCount(); i++) {
          releaseViews(vg.getChildAt(i));
        }

        vg.removeAllViews();

      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SecureChat.getRefWatcher(getActivity()).watch(this);
  }

  @Override
  public void onDestroyView() {
    releaseViews(getView());
    super.onDestroyView();
    System.gc();
  }
}
