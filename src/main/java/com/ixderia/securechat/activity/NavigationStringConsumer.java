/*
 * Rx Action1 that passes each emitted String to NavigationActivity.lambda$formatTitle$4 together
 * with a captured AccountManager2. It holds that manager rather than an activity, so it keeps no
 * activity reference alive.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securevoice.AccountManager2;

import rx.functions.Action1;

final class NavigationStringConsumer implements Action1 {
    private final AccountManager2 arg$1;

    private NavigationStringConsumer(AccountManager2 accountManager2) {
        this.arg$1 = accountManager2;
    }

    public static Action1 lambdaFactory$(AccountManager2 accountManager2) {
        return new NavigationStringConsumer(accountManager2);
    }

    @Override
    public void call(Object text) {
        NavigationActivity.lambda$formatTitle$4(this.arg$1, (String) text);
    }
}
