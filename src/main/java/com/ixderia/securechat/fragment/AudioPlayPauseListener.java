/*
 * Routes clicks on a view to AudioPlayerFragment's static togglePlayback, passing the fragment
 * captured at creation and the clicked view.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class AudioPlayPauseListener implements View.OnClickListener {

    private final AudioPlayerFragment fragment;

    private AudioPlayPauseListener(AudioPlayerFragment audioPlayerFragment) {
        fragment = audioPlayerFragment;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static View.OnClickListener createListener(AudioPlayerFragment fragment) {
        return new AudioPlayPauseListener(fragment);
    }

    @Override
    public void onClick(View v) {
        AudioPlayerFragment.togglePlayback(fragment, v);
    }
}
