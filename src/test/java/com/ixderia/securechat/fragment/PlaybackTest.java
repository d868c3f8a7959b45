/*
 * Plays a voice note and a video that frank sends, using Robolectric's media player shadow. The
 * voice note's play button starts PlayerControllerService with a toggle intent. The test builds
 * and starts that service by hand, then waits for the bubble's seek bar to become enabled. The
 * video opens VideoPlayerFragment, which only starts playing after the test fires the surface
 * callbacks itself.
 */
package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixderia.securechat.R;
import com.ixderia.securechat.service.PlayerControllerService;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PlaybackTest extends MediaTestBase {
    @Test
    public void playVoiceNoteAndVideo() throws Exception {
        // Every source reports 3000 ms, so prepared players have a duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openChatWithPeer();

        // A voice note is fetched at once; its bubble's play button hands it to the player service.
        frankSends("hello_ptt.3gp", VoiceNoteTest.SOUND);
        idleUntil("voice note", () -> lastBubble().findViewById(R.id.ptt_player_container) != null
                && lastBubble().findViewById(R.id.ptt_player_container).getVisibility() == View.VISIBLE);
        lastBubble().findViewById(R.id.ptt_play_pause).performClick();
        Intent toggle;
        // Skips started services whose action does not end in TOGGLE, and String.valueOf turns a
        // null action into "null", so those are skipped too. Once the recorded services run out,
        // the null intent makes getAction throw.
        do {
            toggle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!String.valueOf(toggle.getAction()).endsWith("TOGGLE"));
        ServiceController<PlayerControllerService> player =
                Robolectric.buildService(PlayerControllerService.class, toggle).create().startCommand(0, 1);
        idleUntil("playing", () -> lastBubble().findViewById(R.id.ptt_seek_bar).isEnabled());
        player.destroy();

        // A video opens in the player dialog, which plays it once its surface is there.
        frankSends("clip.mp4", VoiceNoteTest.SOUND);
        idleUntil("video", () -> texts(lastBubble()).contains("clip.mp4")
                && lastBubble().findViewById(R.id.button_save_decrypted).getVisibility() == View.VISIBLE);
        // Tapping the file container opens the video player dialog.
        lastBubble().findViewById(R.id.container_file).performClick();
        idleUntil("video player", () -> chat.getFragmentManager().findFragmentByTag("VideoPlayerFragment.tag") != null);
        VideoPlayerFragment video = (VideoPlayerFragment) chat.getFragmentManager().findFragmentByTag("VideoPlayerFragment.tag");
        SurfaceView surface = video.getView().findViewById(R.id.video_surface);
        // The shadow SurfaceView never creates a surface itself, so each registered callback is
        // called with the holder to let playback begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(video.mediaPlayer.isPlaying());
        video.getView().findViewById(R.id.video_play_pause).performClick();
        // The play/pause button pauses the player that is running.
        assertFalse(video.mediaPlayer.isPlaying());
    }
}
