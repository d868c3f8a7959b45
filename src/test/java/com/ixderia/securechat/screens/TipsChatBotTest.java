/*
 * Builds the tips screen and checks on Robolectric's virtual clock that its pager moves on by
 * itself and that the indicator's radio buttons follow it.
 */
package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.TipsActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The chat bot screen is tested with a live session in LiveAccountTest. */
@RunWith(RobolectricTestRunner.class)
public class TipsChatBotTest {
    @Test
    public void tipsPagesAdvanceWithTheirIndicator() {
        ActivityController<TipsActivity> c = Robolectric.buildActivity(TipsActivity.class).setup();
        ViewPager pager = c.get().findViewById(R.id.view_pager);
        RadioGroup dots = c.get().findViewById(R.id.radiogroup_tips);
        // The indicator has nine buttons, and the modulo below wraps with the same count.
        assertEquals(9, dots.getChildCount());
        int first = pager.getCurrentItem();
        // Runs the main-thread tasks due within 7 s of virtual time; exactly one step is expected
        // in that span.
        ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(first + 1, pager.getCurrentItem());
        assertTrue(((RadioButton) dots.getChildAt((first + 1) % 9)).isChecked());
        c.pause().stop().destroy();
    }
}
