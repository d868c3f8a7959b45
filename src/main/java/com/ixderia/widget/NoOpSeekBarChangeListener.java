/*
 * SeekBar listener whose three callbacks do nothing, so a subclass can override just the ones it
 * needs.
 */
package com.ixderia.widget;

import android.widget.SeekBar;

public class NoOpSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
