/*
 * Feeds each touch first to a pinch detector and, only while no pinch is in progress, to a tap
 * detector, and turns their callbacks into two Rx subjects. The pinch scale is multiplied up over
 * one gesture in a field that is reset when the pinch begins. Subscribers therefore get one value
 * per pinch, not one per move.
 */
package com.ixderia.securechat.camera;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Touch listener for the camera preview. A single tap is emitted by tapEvents(); a pinch is
 * emitted once, when it ends, by zoomEvents() as its overall scale factor (above 1 for a
 * pinch-out, below 1 for a pinch-in).
 */
class CameraTouchHandler implements View.OnTouchListener {

    private final PublishSubject<Void> taps = PublishSubject.create();
    private final PublishSubject<Float> zooms = PublishSubject.create();
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Product of the step factors of the current pinch: steps of 1.2 and 1.25 give 1.5 when it
     * ends.
     */
    private float pinchScale = 1f;

    CameraTouchHandler(Activity activity) {
        tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the gesture with the detector, so onSingleTapUp
                // can fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                taps.onNext(null);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinchScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinchScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                zooms.onNext(pinchScale);
            }
        });
    }

    Observable<Void> tapEvents() {
        return taps;
    }

    Observable<Float> zoomEvents() {
        return zooms;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Keeps the finger movement of a pinch from also counting as a tap.
        if (!scaleDetector.isInProgress()) {
            tapDetector.onTouchEvent(event);
        }
        // Consuming every event means the preview view's own touch handling never runs and later
        // events of the gesture keep coming here.
        return true;
    }
}
