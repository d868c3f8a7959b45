/*
 * Tests the what's-new walkthrough. The test launches it through WhatsNewWalkTroughActivity.start
 * from a plain activity, builds the walkthrough from the intent that was sent, and checks its
 * three pages and its row of dots. It moves the pager to the last page and checks that only that
 * page shows a close button, which finishes the activity.
 */
package com.ixderia.whatsnewcarousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderia.securechat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WhatsNewWalkTroughActivityTest {

    /**
     * Fragments whose view does not exist are skipped, so a page can be found only while the pager
     * keeps it; the third page is therefore looked up only after the pager has moved to it.
     */
    private static View page(WhatsNewWalkTroughActivity activity, int titleRes) {
        String title = activity.getString(titleRes);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && title.equals(((TextView) v.findViewById(R.id.textview_whats_new_title)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static int dotRes(LinearLayout dots, int i) {
        // The shadow reports which drawable resource the dot image was created from, which tells
        // the active dot from an inactive one.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsChangelogPagesAndClosesOnLastPage() {
        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        WhatsNewWalkTroughActivity.start(about);
        Intent started = shadowOf(about).getNextStartedActivity();
        WhatsNewWalkTroughActivity activity = Robolectric.buildActivity(WhatsNewWalkTroughActivity.class, started).setup().get();

        ViewPager pager = activity.findViewById(R.id.whats_new_walkthrough_vp);
        LinearLayout dots = activity.findViewById(R.id.whats_new_walkthrough_dot_container);
        // Three pages and three dots, with the first dot active while page 0 is shown.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.walkthrough_dot_active, dotRes(dots, 0));

        View first = page(activity, R.string.whats_new_title_1);
        assertEquals(activity.getString(R.string.whats_new_desc_1),
                ((TextView) first.findViewById(R.id.textview_whats_new_description)).getText().toString());
        // The close button is hidden on pages before the last.
        assertEquals(View.GONE, first.findViewById(R.id.button_whats_new_close).getVisibility());

        // The jump to page 2 is made without a smooth scroll; idling the looper lets the
        // page-change handling swap the dot drawables and create the last page.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.walkthrough_dot_inactive, dotRes(dots, 0));
        assertEquals(R.drawable.walkthrough_dot_active, dotRes(dots, 2));
        View close = page(activity, R.string.whats_new_title_3).findViewById(R.id.button_whats_new_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
