/*
 * Animates a view's layout height between zero and its full measured height. A view that starts
 * GONE is made visible at one pixel and grows to full height. A visible view shrinks, is set GONE
 * at the end, and then gets its full height back in its layout params.
 */
package com.ixderia.securechat.animation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    private View target;
    private int targetHeight;
    /**
     * True when the target started GONE, which is the case where its height grows.
     */
    private boolean collapsing;

    public ExpandCollapseAnimation(View view, int duration, Activity parent) {
        setDuration(duration);
        target = view;
        targetHeight = measureTargetHeight(parent, view);
        collapsing = target.getVisibility() == View.GONE;

        if (collapsing) {
            // measureTargetHeight has just set the full height, so this drops it to one pixel to
            // keep the view from appearing at full size before the first frame.
            target.getLayoutParams().height = 1;
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures at the exact display width with no height limit, so the result assumes the view
     * spans the full screen width; the measured height is also written into the layout params.
     */
    private int measureTargetHeight(Activity parent, View view) {
        final DisplayMetrics metrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int widthSize = metrics.widthPixels;
        final int heightSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSize);
        int tHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = tHeight;
        return tHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // With targetHeight 200 and interpolatedTime 0.25, a growing view gets height 50 and a
        // shrinking one gets 150.
        if (interpolatedTime < 1.0f) {
            int newHeight;
            if (collapsing) {
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = targetHeight - (int) (targetHeight * interpolatedTime);
            }
            target.getLayoutParams().height = newHeight;
            target.requestLayout();
        } else {
            if (collapsing) {
                target.getLayoutParams().height = targetHeight;
                target.requestLayout();
            } else {
                target.getLayoutParams().height = 0;
                target.setVisibility(View.GONE);
                target.requestLayout();
                // The full height is restored only after hiding, so the next expand starts from
                // correct params.
                target.getLayoutParams().height = targetHeight;
            }
        }
    }
}
