/*
 * Rx Action1 that forwards each Boolean result to ReEncryptAttachmentsActivity.lambda$null$2,
 * together with the ReEncryptAttachmentsActivity captured at creation. It is the success-side
 * counterpart of ReEncryptErrorConsumer.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ReEncryptBooleanConsumer implements Action1 {
    private final ReEncryptAttachmentsActivity arg$1;

    private ReEncryptBooleanConsumer(ReEncryptAttachmentsActivity reEncryptAttachmentsActivity) {
        this.arg$1 = reEncryptAttachmentsActivity;
    }

    public static Action1 lambdaFactory$(ReEncryptAttachmentsActivity reEncryptAttachmentsActivity) {
        return new ReEncryptBooleanConsumer(reEncryptAttachmentsActivity);
    }

    @Override
    public void call(Object result) {
        ReEncryptAttachmentsActivity.lambda$null$2(this.arg$1, (Boolean) result);
    }
}
