/*
 * Receives media picked for in-app playback as a path plus its message, and is told when
 * background decryption starts and finishes.
 */
package com.ixderia.securechat.file;

import com.ixderia.securechat.message.Message2;

public interface MediaFileListener {
    void onVideoSelected(String filePath, final Message2 message2);
    void onVoiceSelected(String filePath, final Message2 message2);

    void onLoadingStarted();
    void onLoadingFinished();
}
