package com.ixderia.securechat.audio;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;

/**
 * Push-to-talk from the headset or media button: a press starts a voice message for the chat on
 * screen, the next press stops it and sends it (the chat's own recording and sending, see
 * VoiceRecorder).
 */
public final class VoiceController {

    private VoiceController() {
    }

    public static void toggle() {
        ChatService model = SecureChat.getModel();
        RecordingController recorder = model.getPttController();
        if (!recorder.isFinished()) {
            recorder.stopRecording();
        } else if (model.getStatusText() != null) {
            // getStatusText is the jid of the chat on screen (activateChat/deactivateChat).
            recorder.startRecording(model.getStatusText(), null);
        }
    }
}
