/*
 * Checks RefreshScheduler's idle callback on Robolectric's controlled clock. scheduleRefresh
 * records traffic and run performs the delayed check. The listener must fire five minutes after
 * the last refresh, but not three minutes after it.
 */
package com.g.refresh;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that its clock is the test's clock.
@Config(application = Application.class, instrumentedPackages = "com.g.refresh")
public class RefreshSchedulerTest {

    private static void advanceMinutes(int minutes) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
    }

    @Test
    public void reportsIdleOnlyAfterFourMinutesWithoutRefresh() {
        AtomicInteger idle = new AtomicInteger();
        // The listener only counts idle reports, so each check can assert how many have fired.
        RefreshScheduler scheduler = new RefreshScheduler(idle::incrementAndGet);
        try {
            scheduler.scheduleRefresh();
            advanceMinutes(3);
            scheduler.scheduleRefresh();   // traffic restarts the countdown
            advanceMinutes(3);
            scheduler.run();               // the delayed check: 3 minutes since the last refresh
            assertEquals(0, idle.get());
            advanceMinutes(2);
            // Five minutes have now passed since the second refresh, so exactly one idle report is
            // expected.
            scheduler.run();
            assertEquals(1, idle.get());
        } finally {
            scheduler.shutdown();
        }
        scheduler.run();                   // no listener after shutdown
        assertEquals(1, idle.get());
    }
}
