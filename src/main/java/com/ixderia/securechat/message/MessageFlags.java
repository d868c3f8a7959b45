package com.ixderia.securechat.message;

import biz.calnovan.FlagHolder;

/**
 * Bit flags describing the state of a message.
 */
public class MessageFlags extends FlagHolder {

    public MessageFlags() {
        // New messages start with the notified bit set.
        setFlags(512L);
    }

    /**
     * Bit values used by this class: 1 read, 2 not save history, 4 delivered, 8 for your eyes
     * only, 16 removed, 32 edited, 64 pending sync, 128 encrypted, 256 forwarded, 512 notified. Each setter
     * must use the same value as its matching getter.
     */
    public void setRead(boolean isRead) {
        setFlag(isRead, 1L);
    }

    public void setDelivered(boolean isDelivered) {
        setFlag(isDelivered, 4L);
    }

    public void setNotSaveHistory(boolean isNotSaveHistory) {
        setFlag(isNotSaveHistory, 2L);
    }

    public void setPendingSync(boolean isPendingSync) {
        setFlag(isPendingSync, 64L);
    }

    public void setEncrypted(boolean isEncrypted) {
        setFlag(isEncrypted, 128L);
    }

    public void setForwarded(boolean isForwarded) {
        setFlag(isForwarded, 256L);
    }

    public void setNotified(boolean isNotified) {
        setFlag(isNotified, 512L);
    }

    public void setEdited(boolean isEdited) {
        setFlag(isEdited, 32L);
    }

    public void setRemoved(boolean isRemoved) {
        setFlag(isRemoved, 16L);
    }


    public boolean isRead() {
        return hasFlag(1L);
    }

    public boolean isDelivered() {
        return hasFlag(4L);
    }

    public boolean isForYourEyesOnly() {
        return hasFlag(8L);
    }

    public boolean isNotSaveHistory() {
        return hasFlag(2L);
    }

    public boolean isEdited() {
        return hasFlag(32L);
    }

    public boolean isRemoved() {
        return hasFlag(16L);
    }

    public boolean isPendingSync() {
        return hasFlag(64L);
    }

    public boolean isEncrypted() {
        return hasFlag(128L);
    }

    public boolean isForwarded() {
        return hasFlag(256L);
    }

    public boolean isNotified() {
        return hasFlag(512L);
    }

    /**
     * Sets the same 8 bit that isForYourEyesOnly tests.
     */
    public void setForYourEyesOnly(boolean isForYourEyesOnly) {
        setFlag(isForYourEyesOnly, 8L);
    }
}
