/*
 * Tests push-to-talk voice notes in an open chat. Holding the send button past the hold threshold
 * starts the recorder, and the test writes fixed bytes into the file it records to. How far the
 * finger slides before release decides the outcome: the take is either discarded or delivered to
 * frank. frank's received copy must match those bytes exactly.
 */
package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.audio.VoiceRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;

public class VoiceNoteTest extends MediaTestBase {
    /**
     * Fixed content put in the recording file in place of microphone output; the peer's received
     * file is compared with it byte for byte.
     */
    static final byte[] SOUND = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

    /** Held past 600 ms the send button records; what the microphone gives lands in the recorder's file. */
    File hold(View send, Duration held, float releaseX) throws Exception {
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advancing the paused main looper by 700 ms passes the 600 ms hold threshold, so the
        // recorder is already running when its state is checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Reads the private field "recorder" of the model's push-to-talk controller by reflection
        // to reach its shadow; renaming that field breaks the test.
        Field field = VoiceRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(SecureChat.getModel().getPttController()));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File take = new File(recorder.getOutputPath());
        // Robolectric's recorder writes nothing, so the test fills the output file itself before
        // release.
        Files.write(take.toPath(), SOUND);
        shadowOf(Looper.getMainLooper()).idleFor(held);
        // Only x differs from the press at 0: releaseX 400 is more than 300 px aside and discards
        // the take, while 0 keeps it.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, releaseX, 0, 0));
        return take;
    }

    @Test
    public void holdToRecordAndSendVoiceNote() throws Exception {
        openChatWithPeer();
        BlockingQueue<File> atFrank = frankAccepts();
        View send = chat.getView().findViewById(R.id.button_chat_send);
        // Pressing before the push-to-talk layout is shown would not start a recording.
        idleUntil("push to talk", () -> chat.getView().findViewById(R.id.layout_chat_ptt).getVisibility() == View.VISIBLE);

        // Slid more than 300 px aside before release, the take is thrown away.
        assertFalse(hold(send, Duration.ofSeconds(2), 400).exists());
        hold(send, Duration.ofSeconds(2), 0);
        // Delivery is asynchronous, so the looper runs until frank's queue gets a file.
        idleUntil("at frank", () -> !atFrank.isEmpty());
        assertArrayEquals(SOUND, Files.readAllBytes(atFrank.take().toPath()));
    }
}
