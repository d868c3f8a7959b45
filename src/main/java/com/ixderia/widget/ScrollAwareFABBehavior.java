/*
 * CoordinatorLayout behavior for a floating action button. It accepts only vertical nested
 * scrolls, hides the button while scrolled content is consumed, and shows it again half a second
 * after the scroll stops. Each override forwards to a public helper method that holds the logic.
 */
package com.ixderia.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

//Behavior class of FAB
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout needs this two-argument constructor to create a behavior named in XML; the
     * attributes are not read.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    public void showFabDelayed(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, final View dependency) {
        // The show call is posted to the button with a 500 ms delay, so the button reappears half
        // a second after each stop.
        child.postDelayed(new Runnable() {
            @Override
            public void run() {
                child.show();
            }
        }, 500);
        super.onStopNestedScroll(coordinatorLayout, child, dependency);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                   android.view.View target, int dxConsumed, int dyConsumed,
                                   int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
        // Any consumed vertical movement, up or down, hides a visible button; a button that is
        // already hidden or invisible is left alone.
        if (dyConsumed != 0 && child.getVisibility() == View.VISIBLE) {
            // Support 28 hides to GONE, and CoordinatorLayout offers no nested scroll to GONE
            // children, so the button is left INVISIBLE to be shown again on the next stop.
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public boolean acceptsNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Because this tests for equality, a scroll reporting both axes is refused, as is a purely
        // horizontal one, so none of the later callbacks reach this behavior for them.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, (FloatingActionButton) child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);


    }

    @Override public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return acceptsNestedScroll(coordinatorLayout, (FloatingActionButton) child,
                directTargetChild, target, nestedScrollAxes);
    }


    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        showFabDelayed(coordinatorLayout, (FloatingActionButton) child, target);
    }
}
