/*
 * Rx Action1 error handler that passes each Throwable to
 * ReEncryptAttachmentsActivity.lambda$null$3, together with the ReEncryptAttachmentsActivity
 * captured at creation. It is the failure-side counterpart of ReEncryptBooleanConsumer.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ReEncryptErrorConsumer implements Action1 {
    private final ReEncryptAttachmentsActivity arg$1;

    private ReEncryptErrorConsumer(ReEncryptAttachmentsActivity reEncryptAttachmentsActivity) {
        this.arg$1 = reEncryptAttachmentsActivity;
    }

    public static Action1 lambdaFactory$(ReEncryptAttachmentsActivity reEncryptAttachmentsActivity) {
        return new ReEncryptErrorConsumer(reEncryptAttachmentsActivity);
    }

    @Override
    public void call(Object error) {
        ReEncryptAttachmentsActivity.lambda$null$3(this.arg$1, (Throwable) error);
    }
}
