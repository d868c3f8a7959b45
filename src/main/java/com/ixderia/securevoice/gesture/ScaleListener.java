package com.ixderia.securevoice.gesture;

/**
 * Receives scale events from a {@link ScaleGestureWrapper}.
 */
public interface ScaleListener {
    /**
     * The result goes back to the detector; false keeps it accumulating scale.
     */
    boolean onScale(ScaleGestureWrapper detector);
}
