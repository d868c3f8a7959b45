package com.ixderia.securechat.audio;

/** Push-to-talk: records a voice message for one chat and sends it when stopped. */
public interface RecordingController {
    void startRecording(String jid, RecordingCallback callback);

    /** Stops and sends the recording. */
    void stopRecording();

    /** Stops and throws the recording away. */
    void cancelRecording();

    boolean isFinished();
}
