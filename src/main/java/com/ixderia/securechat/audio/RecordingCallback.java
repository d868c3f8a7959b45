package com.ixderia.securechat.audio;

/** Progress of a push-to-talk recording, called on the main thread. */
public interface RecordingCallback {
    void onTick(long millis);

    void onStart();

    void onStop();
}
