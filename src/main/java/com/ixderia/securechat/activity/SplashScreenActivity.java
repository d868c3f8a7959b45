/*
 * Shows the splash layout and spins three circle images forever, each with its own linear rotation
 * animator. Every animator is kept in a list when it starts, so onDestroy can cancel them all;
 * otherwise the infinite repeats would keep running after the screen closes.
 */
package com.ixderia.securechat.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.animation.LinearInterpolator;

import com.ixderia.securechat.R;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends BaseMaterialActivity {

    private final List<ObjectAnimator> animators = new ArrayList<>();

    /**
     * Rotates the view to the given angle over milles milliseconds at a constant speed; RESTART
     * replays each cycle from the start value, so a full turn repeats without a visible jump.
     */
    private void rotateView(@IdRes int id, float degrees, long milles) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(findViewById(id), "rotation", degrees);
        anim.setDuration(milles);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(anim);
        anim.start();
    }

    private void startCircleAnimations() {
        // The small circle turns counter-clockwise once every 600 ms, twice as fast as the other
        // two, and the middle circle turns the opposite way to its neighbours.
        rotateView(R.id.imageview_splash_small_circle, -360, 600);
        rotateView(R.id.imageview_splash_middle_circle, 360, 1200);
        rotateView(R.id.imageview_splash_great_circle, -360, 1200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startCircleAnimations();
    }

    @Override
    protected void onDestroy() {
        for (ObjectAnimator anim : animators) {
            anim.cancel();
        }
        animators.clear();
        super.onDestroy();
    }
}
