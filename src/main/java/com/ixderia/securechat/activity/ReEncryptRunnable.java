/*
 * Runnable that calls ReEncryptAttachmentsActivity.lambda$reEncrypt$1 for the activity captured at
 * creation. It runs on whichever thread executes run(), once per call.
 */
package com.ixderia.securechat.activity;

final class ReEncryptRunnable implements Runnable {
    private final ReEncryptAttachmentsActivity arg$1;

    private ReEncryptRunnable(ReEncryptAttachmentsActivity reEncryptAttachmentsActivity) {
        this.arg$1 = reEncryptAttachmentsActivity;
    }

    public static Runnable lambdaFactory$(ReEncryptAttachmentsActivity reEncryptAttachmentsActivity) {
        return new ReEncryptRunnable(reEncryptAttachmentsActivity);
    }

    @Override
    public void run() {
        ReEncryptAttachmentsActivity.lambda$reEncrypt$1(this.arg$1);
    }
}
