/*
 * Horizontal row of an icon, a weighted seek bar and a fixed-width label. Each seek bar position
 * selects one entry of a string array, and the label shows that entry. The constructors only build
 * and add the child views; init must be called afterwards to load the icon and labels, set the
 * range and install the change listener. Until then the label stays empty. An optional lock keeps
 * the bar from resting below position 1.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ArrayRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixderia.widget.NoOpSeekBarChangeListener;

public final class TimerSeekBarView extends LinearLayout {
    private ImageView iconView;
    private SeekBar seekBar;
    private TextView mTextView;
    private String[] labels;
    private final int minValue = 1;
    private boolean minLocked;

    public TimerSeekBarView(Context context) {
        super(context);
        initViews();
    }

    public TimerSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimerSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void showLabel(int seconds) {
        // Does nothing before init has loaded labels or when the index is past the end, so the
        // previous text stays.
        if (labels != null && seconds < labels.length) {
            mTextView.setText(labels[seconds]);
        }
    }

    private void initViews() {
        initIcon();
        initLabel();
        initSeekBar();
        initLayout();
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts using the display density, e.g. 50 dp at density 2.0 gives 100 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private void initLabel() {
        final LayoutParams params = new LayoutParams(dpToPx(50), LayoutParams.WRAP_CONTENT);
        mTextView = new TextView(getContext());
        mTextView.setLayoutParams(params);
    }

    private void initLayout() {
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setLayoutParams(layoutParams);
        addView(iconView);
        addView(seekBar);
        addView(mTextView);
    }

    private void initIcon() {
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconView = new ImageView(getContext());
        iconView.setLayoutParams(params);
    }

    private void initSeekBar() {
        // Zero width with weight 1 lets the seek bar take all the width left after the icon and
        // the 50 dp label.
        final LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        seekBar = new SeekBar(getContext());
        seekBar.setLayoutParams(params);
    }

    public void setMinLocked(boolean minLocked) {
        this.minLocked = minLocked;
    }

    public final int getProgress() {
        return seekBar.getProgress();
    }

    public final void init(@ArrayRes final int labelsArrayRes, @DrawableRes final int iconRes,
                           final int progress) {
        iconView.setImageResource(iconRes);
        labels = getContext().getResources().getStringArray(labelsArrayRes);

        // Max is the last label index, so positions map one-to-one to labels; with 4 labels the
        // bar runs from 0 to 3.
        seekBar.setMax(labels.length - 1);
        seekBar.setOnSeekBarChangeListener(new NoOpSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showLabel(progress);
                // With the lock on, moving to 0 snaps back to 1. The nested setProgress fires this
                // listener again, which then shows label 1.
                if (minLocked && progress < minValue) {
                    TimerSeekBarView.this.seekBar.setProgress(minValue);
                }
            }
        });
        seekBar.setProgress(progress);
        // Shown explicitly because setProgress does not notify the listener when the value is
        // unchanged, e.g. progress 0 on a fresh bar.
        showLabel(seekBar.getProgress());
    }
}
