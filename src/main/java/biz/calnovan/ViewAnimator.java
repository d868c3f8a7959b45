/*
 * View animation helpers: expand and collapse animate a view's layout height at about one
 * density-independent pixel per millisecond, playBackgroundAnimation starts a frame animation set
 * as the background, and fadeIn pulses alpha endlessly.
 */
package biz.calnovan;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimator {

    public static void expand(final View view) {
        // Measuring first gives the height to grow to, before the layout height is forced to 0.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int height = view.getMeasuredHeight();

        // Height starts at 0 before the view becomes visible so it does not appear at full size
        // first.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Ends on WRAP_CONTENT rather than the measured number, so the view can still
                // resize with later content. Example: height 300 at time 0.5 gives 150.
                view.getLayoutParams().height = interpolatedTime == 1? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(height * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        // Example: a height of 300 px at density 2 gives a duration of 150 ms.
        view.startAnimation(a);

    }

    public static void playBackgroundAnimation(View view, int resourceId){

        view.setBackgroundResource(resourceId);

        // The resource must be an animation-list drawable, or the cast throws.
        AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();

        frameAnimation.start();
    }

    public static void collapse(final View view) {

        // Uses the last measured height, so the view must already have been laid out.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is set to GONE, and its height keeps the value from the
                // previous frame.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    public static void fadeIn(View view){

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setStartOffset(20);
        // REVERSE with INFINITE fades in and out forever; clearAnimation on the view stops it.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        view.startAnimation(animation);
    }
}
