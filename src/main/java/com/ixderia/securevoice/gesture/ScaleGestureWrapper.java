/*
 * Callers pass touch events to onTouchEvent. The detector then calls onScale on this object, which
 * passes itself to the listener so the listener can read getScaleFactor. After destroy, the
 * detector reference is null, so onTouchEvent and getScaleFactor must not be called again.
 */
package com.ixderia.securevoice.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Wraps a {@link android.view.ScaleGestureDetector} and forwards its scale
 * events to a {@link ScaleListener}.
 */
public class ScaleGestureWrapper extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private ScaleGestureDetector gestureDetector;

    private ScaleListener listener;

    public ScaleGestureWrapper(Context context) {
        gestureDetector = new ScaleGestureDetector(context, this);
    }

    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        this.listener = null;
        this.gestureDetector = null;
    }

    public float getScaleFactor() {
        return gestureDetector.getScaleFactor();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false without a listener tells the detector the event was not consumed, so the
        // detector keeps measuring the scale factor from the earlier span.
        return listener == null ? false : listener.onScale(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
