/*
 * Callable bound to a ShareActivity that returns ShareActivity.loadShareItems for it. Any
 * exception thrown there propagates out of call, as its throws clause allows.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class ShareLoadCallable implements Callable {

    private final ShareActivity activity;

    private ShareLoadCallable(ShareActivity activity) {
        this.activity = activity;
    }

    public static Callable create(ShareActivity activity) {
        return new ShareLoadCallable(activity);
    }

    @Override
    public Object call() throws Exception {
        return ShareActivity.loadShareItems(activity);
    }
}
