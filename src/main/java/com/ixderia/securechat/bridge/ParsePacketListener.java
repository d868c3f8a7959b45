package com.ixderia.securechat.bridge;

/**
 * Told around the handling of each stanza read from the connection: onStart before the listeners run,
 * onComplete after them, onError when reading failed and the connection closed. Attached with
 * {@link ParsePacketListeners#attach}.
 */
public interface ParsePacketListener {
    void onStart();

    void onComplete();

    void onError();
}
