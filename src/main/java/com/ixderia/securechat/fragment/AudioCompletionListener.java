/*
 * Forwards MediaPlayer playback completion to AudioPlayerFragment's static onPlaybackCompleted,
 * passing the fragment captured at creation along with the finished player.
 */
package com.ixderia.securechat.fragment;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    private final AudioPlayerFragment fragment;

    private AudioCompletionListener(AudioPlayerFragment audioPlayerFragment) {
        fragment = audioPlayerFragment;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static MediaPlayer.OnCompletionListener create(AudioPlayerFragment fragment) {
        return new AudioCompletionListener(fragment);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioPlayerFragment.onPlaybackCompleted(fragment, mp);
    }
}
