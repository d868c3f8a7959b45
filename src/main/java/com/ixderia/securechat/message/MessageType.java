/*
 * Lists the kinds of content a message can carry and groups them with three predicates: isMedia
 * for types that carry a FileAttachment, isCall for call-log entries, and isTextual for text and
 * contact cards. Message2 stores one constant and reads it back by name, and MessageReceiver
 * switches on it to apply per-type permissions.
 */
package com.ixderia.securechat.message;

import java.util.Set;
import java.util.TreeSet;

/**
 * Message content types.
 */
public enum MessageType {
    TEXT,
    VIDEO,
    VOICE,
    PHOTO,
    FILE,
    GROUP_CHAT_INVITE,
    CONTACT,
    CALL_INCOMING,
    CALL_OUTGOING,
    CALL_MISSED;

    /**
     * A new set on each call holding every constant except TEXT and CONTACT, kept in declaration
     * order by TreeSet.
     */
    public static Set<MessageType> getNonTextTypes() {
        TreeSet<MessageType> set = new TreeSet<>();
        set.add(VIDEO);
        set.add(VOICE);
        set.add(PHOTO);
        set.add(FILE);
        set.add(GROUP_CHAT_INVITE);
        set.add(CALL_INCOMING);
        set.add(CALL_OUTGOING);
        set.add(CALL_MISSED);
        return set;
    }

    /**
     * Returns a new set on each call: the types that carry a file (those isMedia accepts).
     */
    public static Set<MessageType> mediaTypes() {
        TreeSet<MessageType> set = new TreeSet<>();
        for (MessageType type : values()) {
            if (type.isMedia()) {
                set.add(type);
            }
        }
        return set;
    }

    /**
     * Exactly four types carry a file.
     */
    public boolean isMedia() {
        return this == MessageType.VIDEO ||
                this == MessageType.VOICE ||
                this == MessageType.PHOTO ||
                this == MessageType.FILE;
    }

    public boolean isCall() {
        return this == CALL_INCOMING || this == CALL_MISSED || this == CALL_OUTGOING;
    }

    public boolean isTextual() {
        // CONTACT counts as textual, so it is marked read and starts the FYEO trigger like TEXT.
        return this == MessageType.TEXT || this == MessageType.CONTACT;
    }
}
