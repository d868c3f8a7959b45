/*
 * Action1 bound to a ShareActivity that casts each emitted value to Message2 and passes it,
 * together with the activity, to the static onShareResult.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.message.Message2;

import rx.functions.Action1;

final class ShareResultAction implements Action1 {

    private final ShareActivity activity;

    private ShareResultAction(ShareActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(ShareActivity activity) {
        return new ShareResultAction(activity);
    }

    @Override
    public void call(Object p) {
        ShareActivity.onShareResult(activity, (Message2) p);
    }
}
