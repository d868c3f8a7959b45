/*
 * Shows the changelog as a swipeable pager with a row of indicator dots. onCreate parses the
 * items, attaches an adapter that builds one page fragment per item, registers the page listener,
 * and then adds one dot per item with the first one active. On each page change, the listener and
 * updateDots move the active dot, using currentPage to find the previous one.
 */
package com.ixderia.whatsnewcarousel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import com.whatsnew.carousel.R;

public class WhatsNewWalkTroughActivity extends AppCompatActivity {

    private ViewPager pager;
    private List<WhatsNewItem> items;
    private LinearLayout dotContainer;
    /**
     * Index of the page whose dot is active. It starts at 0 to match the dot that createDots marks
     * active.
     */
    private int currentPage;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The old position must be passed before currentPage is overwritten. For example,
            // swiping from page 0 to page 2 makes dot 2 active and dot 0 inactive.
            updateDots(position, currentPage);
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Scales by the screen density, so 5 dp at a density of 2.0 gives 10 px, and Math.round
        // takes the nearest whole pixel.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(px);
    }

    private void updateDots(int position, int oldPosition) {
        // Relies on dot i being child i of dotContainer, since createDots adds the dots in item
        // order.
        final ImageView currentView = (ImageView) dotContainer.getChildAt(position);
        final ImageView oldDot = (ImageView) dotContainer.getChildAt(oldPosition);

        currentView.setImageResource(R.drawable.walkthrough_dot_active);
        oldDot.setImageResource(R.drawable.walkthrough_dot_inactive);
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, WhatsNewWalkTroughActivity.class);
        context.startActivity(intent);
    }

    private void createDots() {
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < items.size(); i++) {
            int dotResource = i == 0 ? R.drawable.walkthrough_dot_active : R.drawable.walkthrough_dot_inactive;
            final ImageView viewDot = new ImageView(this);
            viewDot.setLayoutParams(params);
            viewDot.setImageResource(dotResource);

            viewDot.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));


            dotContainer.addView(viewDot);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new_walktrough);
        pager = (ViewPager) findViewById(R.id.whats_new_walkthrough_vp);
        dotContainer = (LinearLayout) findViewById(R.id.whats_new_walkthrough_dot_container);

        ChangelogParser parser = new ChangelogParser();
        try {
            // On a parse error the list falls back to empty, so the pager has no pages and no dots
            // are created.
            items = parser.loadChangelog(this);
        } catch (IOException | XmlPullParserException e) {
            Log.w("TAG", e.getMessage());
            items = Collections.emptyList();
        }
        WalkthroughPagerAdapter adapter = new WalkthroughPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);
        createDots();
    }


    /**
     * FragmentStatePagerAdapter creates page fragments on demand and may destroy off-screen ones,
     * rebuilding them later through getItem.
     */
    private class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {

        public WalkthroughPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // With three items, only position 2 satisfies 2 + 1 == 3 and counts as the last page.
            final boolean isLastPage = position + 1 == items.size();
            final WalkthroughPageFragment walkthroughPageFragment = WalkthroughPageFragment.newInstance(items.get(position), isLastPage);
            return walkthroughPageFragment;
        }
    }
}
