package com.ixderia.securechat.message;

/**
 * Message history storage setting of a contact.
 */
public enum SaveHistoryMode {
    /**
     * MessageReceiver marks messages not saved only for NOT_SAVE_HISTORY contacts.
     */
    NONE,
    SAVE_HISTORY,
    NOT_SAVE_HISTORY,
    FOR_YOUR_EYES_ONLY
}
