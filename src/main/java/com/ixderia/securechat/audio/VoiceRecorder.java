/*
 * Records push-to-talk voice messages on one MediaRecorder at a time. startRecording sets up the
 * recorder and a main-thread tick loop. stopRecording and cancelRecording both go through stop,
 * which ends the loop, releases the recorder and reports onStop; after that, only stopRecording
 * sends the file. The finished flag is the shared state: true while idle and false while
 * recording, and the synchronized methods read and change it under one lock.
 */
package com.ixderia.securechat.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;

import java.io.File;
import java.util.Collections;

import biz.calnovan.Logger;

/**
 * Records voice messages with MediaRecorder (AAC in an .m4a file in the app's temp dir), ticks the callback once
 * a second, and on stop sends the file to the chat through the model. Recordings under one second are dropped.
 */
public class VoiceRecorder implements RecordingController {

    private static final long MIN_DURATION_MS = 1000;
    private static final long TICK_MS = 1000;

    private final ChatService model;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private RecordingCallback callback;
    private File file;
    private String jid;
    private long startTime;
    /**
     * Starts true so isFinished reports idle before the first recording. It turns false only after
     * the recorder has started.
     */
    private boolean finished = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checking finished lets a tick that was queued before stop end the loop. With a null
            // callback, the first tick does nothing and is not posted again.
            if (!finished && callback != null) {
                callback.onTick(SystemClock.elapsedRealtime() - startTime);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public VoiceRecorder(ChatService model) {
        this.model = model;
    }

    @Override
    public synchronized void startRecording(String jid, RecordingCallback callback) {
        // A running recording is cancelled, and its file deleted, before a new one starts.
        if (!finished) {
            cancelRecording();
        }
        this.jid = jid;
        this.callback = callback;
        file = new File(AppFiles.getTempDir(SecureChat.getAppContext()), "voice_" + System.currentTimeMillis() + ".m4a");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.error(e);
            // On failure, finished stays true and no callback is called, so the caller sees that
            // no recording started.
            release();
            return;
        }
        finished = false;
        startTime = SystemClock.elapsedRealtime();
        if (callback != null) {
            callback.onStart();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public synchronized void stopRecording() {
        // Measured before stop so the time spent stopping is not counted. At 800 ms, the file is
        // deleted and nothing is sent.
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (!stop()) {
            return;
        }
        if (duration < MIN_DURATION_MS || !file.exists()) {
            file.delete();
            return;
        }
        Contact contact = model.getContactById(jid);
        Message2 message = ChatUtils.createFileMessage(file.getAbsolutePath(), contact, false);
        // createFileMessage may return null; in that case the recording is not sent.
        if (message != null) {
            message.setMessageType(MessageType.VOICE);
            model.sendMessages(Collections.singletonList(jid), Collections.singletonList(message));
        }
    }

    @Override
    public synchronized void cancelRecording() {
        if (stop() && file != null) {
            file.delete();
        }
    }

    @Override
    public synchronized boolean isFinished() {
        return finished;
    }

    /** True when a recording was running. */
    private boolean stop() {
        if (finished) {
            return false;
        }
        finished = true;
        // Removing the tick before onStop means no onTick arrives after onStop.
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet
            Logger.error(e);
        }
        release();
        if (callback != null) {
            callback.onStop();
        }
        return true;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
