/*
 * Holds the state of one file attached to a chat message: its name, direction, MIME type, size,
 * local path, Smack transfer status, load progress and playback state. fromCursor rebuilds an
 * attachment from a database row by reading each file column by name and passing the values
 * through the setters. During a transfer, callers then change status, progress and resend count.
 * The outcome checks isComplete, isFailed and isDone all read both the status and the load
 * progress, so a caller that updates a transfer has to keep the two consistent.
 */
package com.ixderia.securechat.message;

import android.database.Cursor;

import com.ixderia.securechat.SecureChat;

import java.io.Serializable;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

public class FileAttachment implements Serializable {

    /**
     * name and inbox are fixed at construction; every other field changes only through its setter.
     */
    private final String name;
    private final boolean inbox;
    private String mime;
    private long size;
    private String path;
    private long playerProgress;
    /**
     * A file held back because the contact was offline, to be sent when it comes online. Stock Smack has no
     * status of its own for that: such a file is "initial" (its transfer has not started).
     */
    public static final FileTransfer.Status SENT_OFFLINE = FileTransfer.Status.initial;

    /**
     * The constructor starts this at initial, the same value as SENT_OFFLINE, so a new attachment
     * and a held-back one cannot be told apart by status alone.
     */
    private FileTransfer.Status status;
    private boolean encrypting;
    private boolean playing;
    /**
     * Compared against exactly 1 by isComplete and isFailed, so 0.999 with status complete counts
     * as failed.
     */
    private double loadProgress;
    private int resendAttempt;

    /**
     * The status starts as initial; mime, path and size stay unset until their setters run.
     */
    public FileAttachment(String name, boolean inbox) {
        this.name = name;
        this.inbox = inbox;
        status = FileTransfer.Status.initial;
    }

    /**
     * Builds an attachment from the current row, so the cursor must include all eleven file_
     * columns read below.
     */
    public static FileAttachment fromCursor(Cursor cursor) {
        int nameColumnIndex = cursor.getColumnIndex("file_name");
        int mimeColumnIndex = cursor.getColumnIndex("file_mime");
        int pathColumnIndex = cursor.getColumnIndex("file_path");
        int sizeColumnIndex = cursor.getColumnIndex("file_size");
        int loadProgressColumnIndex = cursor.getColumnIndex("file_download_progress");
        int playerProgressColumnIndex = cursor.getColumnIndex("file_player_progress");
        int inboxColumnIndex = cursor.getColumnIndex("file_inbox");
        int isPlayingColumnIndex = cursor.getColumnIndex("file_is_playing");
        int isEncryptingColumnIndex = cursor.getColumnIndex("file_is_encrypting");
        int statusColumnIndex = cursor.getColumnIndex("file_status");
        int resendAttemptColumn = cursor.getColumnIndex("file_resend_attempt");
        String name = cursor.getString(nameColumnIndex);
        String mime = cursor.getString(mimeColumnIndex);
        String path = cursor.getString(pathColumnIndex);
        long size = cursor.getLong(sizeColumnIndex);
        double loadProgress = cursor.getDouble(loadProgressColumnIndex);
        long playerProgress = cursor.getLong(playerProgressColumnIndex);
        // The flags are stored as integers, so any nonzero value reads as true.
        boolean inbox = cursor.getLong(inboxColumnIndex) != 0;
        boolean isPlaying = cursor.getLong(isPlayingColumnIndex) != 0;
        boolean isEncrypting = cursor.getLong(isEncryptingColumnIndex) != 0;
        // valueOf needs the exact constant name that was stored, such as "in_progress"; a null or
        // unknown value throws, and the whole load fails.
        FileTransfer.Status status = FileTransfer.Status.valueOf(cursor.getString(statusColumnIndex));
        FileAttachment fileAttachment = new FileAttachment(name, inbox);
        fileAttachment.setMime(mime);
        fileAttachment.setSize(size);
        fileAttachment.setPath(path);
        fileAttachment.setStatus(status);
        fileAttachment.setLoadProgress(loadProgress);
        fileAttachment.setPlayerProgress(playerProgress);
        fileAttachment.setPlaying(isPlaying);
        fileAttachment.setEncrypting(isEncrypting);
        fileAttachment.setResendAttempt(cursor.getInt(resendAttemptColumn));
        return fileAttachment;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPlayerProgress(long playerProgress) {
        this.playerProgress = playerProgress;
    }

    public void setEncrypting(boolean encrypting) {
        this.encrypting = encrypting;
    }

    public void setResendAttempt(int resendAttempt) {
        this.resendAttempt = resendAttempt;
    }

    public void setLoadProgress(double loadProgress) {
        this.loadProgress = loadProgress;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public FileTransfer.Status getStatus() {
        return status;
    }

    /**
     * Every state that is neither complete nor failed (initial, negotiating, in_progress and so
     * on) leaves this false.
     */
    public boolean isDone() {
        return isComplete() || isFailed();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isInbox() {
        return inbox;
    }

    public long getPlayerProgress() {
        return playerProgress;
    }

    public boolean isEncrypting() {
        return encrypting;
    }

    public double getLoadProgress() {
        return loadProgress;
    }

    /**
     * Both checks must hold: status complete with progress 1.0 gives true, and status complete
     * with 0.5 gives false here but true in isFailed.
     */
    public boolean isComplete() {
        return getStatus() == FileTransfer.Status.complete && Double.compare(getLoadProgress(), 1) == 0;
    }

    /**
     * A complete status with progress other than exactly 1 counts as a failure, for example
     * complete with progress 0.8.
     */
    public boolean isFailed() {
        return  getStatus() == FileTransfer.Status.cancelled
            || getStatus() == FileTransfer.Status.refused
            || getStatus() == FileTransfer.Status.error
            || (getStatus() == FileTransfer.Status.complete && Double.compare(getLoadProgress(), 1) != 0);
    }

    public boolean isInFilesDir() {
        // A plain string prefix test against the app's files directory; a null path gives false.
        return getPath() != null && getPath().startsWith(SecureChat.getInstance().getFilesDir().getAbsolutePath());
    }

    public double getDownloadProgress() {
        return getLoadProgress();
    }

    public boolean isDownloaded() {
        return isComplete();
    }

    /** It has a file path on this device, whatever its kind (picture, video, sound or document). */
    public boolean isFile() {
        // A null path and an empty path both count as no file.
        return getPath() != null && !getPath().isEmpty();
    }

    public int getResendAttempt() {
        return resendAttempt;
    }

    public void incrementResendAttempt() {
        // No upper bound is applied here; callers that limit resends compare getResendAttempt
        // themselves.
        resendAttempt++;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(FileTransfer.Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints every field; a null status prints as "null" instead of throwing.
        return "XFile { "
                + "name:  " + name + ", "
                + "inbox:  " + inbox + ", "
                + "mime:  " + mime + ", "
                + "size:  " + size + ", "
                + "path:  " + path + ", "
                + "loadProgress:  " + loadProgress + ", "
                + "playerProgress:  " + playerProgress + ", "
                + "isPlaying:  " + playing + ", "
                + "isEncrypting:  " + encrypting + ", "
                + "resendAttempt:  " +resendAttempt + ", "
                + "status:  " + (status != null ? status.name() : "null")
                + " }";
    }
}
