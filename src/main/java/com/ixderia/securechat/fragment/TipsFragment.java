/*
 * Shows a sequence of tip pages in a ViewPager with a row of radio buttons as the position
 * indicator, and scrolls the pages automatically. onActivityCreated runs initLayoutIds,
 * createIndicators and initViewPager in that order, because the indicators are sized from
 * layoutIds and the first page change selects an indicator. The adapter reports Integer.MAX_VALUE
 * pages and maps each position onto the nine layouts with a modulo, so the pager starts near the
 * middle and can be swiped either way. A Handler advances one page every 7 seconds, waits 30
 * seconds after the user drags, and is cleared in onDestroyView.
 */
package com.ixderia.securechat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class TipsFragment extends BaseMaterialFragment {
    protected int[] layoutIds;
    private Handler mHandler;
    protected PagerAdapter mPagerAdapter;

    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    @Bind(R.id.radiogroup_tips)
    RadioGroup mRadioGroup;
    protected RadioButton[] radioButtons;

    /**
     * The pager position can reach Integer.MAX_VALUE, so it is reduced modulo the indicator count;
     * position 11 with 9 buttons checks button 2.
     */
    private void selectIndicator(int position) {
        int i = position % radioButtons.length;
        radioButtons[i].setChecked(true);
    }

    private void initLayoutIds() {
        layoutIds = new int[]{R.layout.item_tips_0, R.layout.item_tips_1, R.layout.item_tips_2,
                R.layout.item_tips_3, R.layout.item_tips_4, R.layout.item_tips_5,
                R.layout.item_tips_6, R.layout.item_tips_7, R.layout.item_tips_8};
    }

    /**
     * One non-clickable radio button is created per layout, so the indicator count always equals
     * layoutIds.length. Because they share a RadioGroup, checking one unchecks the rest, and the
     * first is checked to match the starting page.
     */
    private void createIndicators() {
        int len = layoutIds.length;
        if (len > 0) {
            radioButtons = new RadioButton[len];
            for (int i = 0; i < len; i++) {
                radioButtons[i] = new RadioButton(getActivity());
                radioButtons[i].setButtonDrawable(R.drawable.selector_radiobutton_tips);
                radioButtons[i].setClickable(false);
                radioButtons[i].setPadding(8, 0, 8, 0);  // add spacing between radiobuttons
                mRadioGroup.addView(radioButtons[i]);
            }
            radioButtons[0].setChecked(true);
        }
    }

    private String getTipsDescription() {
        return getString(R.string.tips_text_0_ph, getString(R.string.app_name));
    }

    /**
     * Moves to the next page and, if it could move, schedules itself again 7 seconds later; the
     * count guard stops it at the last position.
     */
    private Runnable autoScrollTask = new Runnable() {
        public void run() {
            int next = mViewPager.getCurrentItem() + 1;
            if (next < mPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(next, true);   // scroll to next item smoothly
                mHandler.postDelayed(this, 7000);        // delay 7 seconds for next auto_scroll
            }
        }
    };

    protected void initViewPager() {
        mHandler = new Handler();

        mPagerAdapter = new TipsPagerAdapter(getActivity(), layoutIds);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
                // Removing every pending callback before posting keeps only one scroll task
                // queued, so a drag replaces the 7 second cycle with a single 30 second wait.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(autoScrollTask, 30000);  // delay 30 seconds on touched
                }
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // do nothing
            }

            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });

        mHandler.postDelayed(autoScrollTask, 7000);     // delay 7 seconds for first auto_scroll

        // Integer division lands on a multiple of layoutIds.length near the middle: 2147483647 /
        // 18 = 119304647, times 9 is 1073741823, which is 0 modulo 9, so the first tip is shown
        // and matches indicator 0.
        int pos = mPagerAdapter.getCount() / (layoutIds.length * 2) * layoutIds.length;
        mViewPager.setCurrentItem(pos, false);  // go to middle
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These three calls must run in this order, since each uses what the one before it sets
        // up.
        initLayoutIds();
        createIndicators();
        initViewPager();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending scroll task so it cannot run against the pager after its view is
        // gone; mHandler is null if initViewPager never ran.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewpager_tips,
                container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    private class TipsPagerAdapter extends PagerAdapter {
        private Context mContext;
        private int[] layoutIds;

        public TipsPagerAdapter(Context context, int[] ids) {
            mContext = context;
            layoutIds = ids;
        }

        // remove current item
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // set the number of view
        public int getCount() {
            // The effectively endless count is what lets positions wrap through the layouts with a
            // modulo instead of stopping at the last tip.
            return Integer.MAX_VALUE;
        }

        /**
         * The layout is picked by position modulo the layout count, and only the first tip page
         * has its description filled in with the app name.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(layoutIds[position % layoutIds.length], container, false);
            if (layoutIds[position % layoutIds.length] == R.layout.item_tips_0) {
                TextView textView = (TextView)view.findViewById(R.id.tips_description);
                textView.setText(getTipsDescription());
            }
            container.addView(view);
            return view;
        }

        /**
         * instantiateItem returns the inflated view itself as the page key, so identity comparison
         * is enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
