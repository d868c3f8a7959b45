/*
 * Runnable that reports re-encryption completion. It hands the two hash strings captured at
 * creation to ReEncryptPresenterImpl.notifyReEncryptComplete, which forwards them to the view.
 * reEncryptDatabase posts it to the presenter's Handler, so the view callback runs on that
 * Handler's thread rather than the one that did the work.
 */
package com.ixderia.securechat.activity;

final class ReEncryptDoneRunnable implements Runnable {
    private final ReEncryptPresenterImpl arg$1;
    private final String arg$2;
    private final String arg$3;

    private ReEncryptDoneRunnable(ReEncryptPresenterImpl reEncryptPresenterImpl, String hashedPassword, String hashedSecret) {
        this.arg$1 = reEncryptPresenterImpl;
        // Receives reEncryptDatabase's oldPassword, which attemptReEncrypt sets either to the
        // password hash or to the account note.
        this.arg$2 = hashedPassword;
        this.arg$3 = hashedSecret;
    }

    public static Runnable lambdaFactory$(ReEncryptPresenterImpl reEncryptPresenterImpl, String hashedPassword, String hashedSecret) {
        return new ReEncryptDoneRunnable(reEncryptPresenterImpl, hashedPassword, hashedSecret);
    }

    @Override
    public void run() {
        ReEncryptPresenterImpl.notifyReEncryptComplete(this.arg$1, this.arg$2, this.arg$3);
    }
}
