/*
 * Tests ScrollAwareFABBehavior by attaching it to a floating button inside a CoordinatorLayout,
 * with a sibling view as the scrolling child. The test calls the layout's nested-scroll methods
 * directly. A 40 px vertical scroll must hide the button, and ending the scroll must show it
 * again. The second round shows that the button reacts again after it has come back.
 */
package com.ixderia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollAwareFABBehaviorTest {

    @Test
    public void buttonHidesOnScrollAndComesBackForTheNextScroll() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        FloatingActionButton fab = new FloatingActionButton(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        params.setBehavior(new ScrollAwareFABBehavior(activity, null));
        layout.addView(fab, params);
        View list = new View(activity);
        layout.addView(list, new CoordinatorLayout.LayoutParams(100, 500));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        for (int round = 0; round < 2; round++) {
            // CoordinatorLayout returns true only when a child's behavior accepts the scroll, so
            // this proves the behavior takes vertical scrolls.
            assertTrue(layout.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
            layout.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL);
            // A positive dyConsumed of 40 is a downward scroll of the content.
            layout.onNestedScroll(list, 0, 40, 0, 0);
            // A second of looper time lets any hide animation finish before the visibility is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.INVISIBLE, fab.getVisibility());
            // Ending the scroll brings the button back, checked after another second.
            layout.onStopNestedScroll(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, fab.getVisibility());
        }
    }
}
