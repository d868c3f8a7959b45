/*
 * Classifies a file for sending. Paths ending in the voice-note suffix from
 * AppFiles.newVoiceNotePath are VOICE without a lookup. Otherwise the MIME type from MediaUtil
 * decides: audio/ gives VOICE, video/ gives VIDEO and image/ gives PHOTO. An empty or any other
 * type gives FILE, so every audio file, not only voice notes, is sent as VOICE.
 */
package com.ixderia.securechat.crypto;

import android.text.TextUtils;

import biz.calnovan.MediaUtil;

import com.ixderia.securechat.message.MessageType;

/**
 * Resolves the message type of a file.
 */
public class MessageTypeResolver {

    private static MessageType getTypeFromMime(String mime) {
        MessageType type;
        if (TextUtils.isEmpty(mime)) {
            type = MessageType.FILE;
        } else if (mime.startsWith("audio/")) {
            type = MessageType.VOICE;
        } else if (mime.startsWith("video/")) {
            type = MessageType.VIDEO;
        } else if (mime.startsWith("image/")) {
            type = MessageType.PHOTO;
        } else {
            type = MessageType.FILE;
        }
        return type;
    }

    public static MessageType getTypeFromPath(String filePath) {
        MessageType type;
        if (filePath.endsWith("_ptt.3gp")) {
            type = MessageType.VOICE;
        } else {
            String mime = MediaUtil.getMimeType(filePath);
            type = getTypeFromMime(mime);
        }
        return type;
    }
}
