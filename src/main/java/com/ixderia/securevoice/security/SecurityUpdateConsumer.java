/*
 * Last step of the presenter's update chain. It receives the weak view reference found for the
 * call's address and asks the presenter's renderer to redraw it. The call and the silent flag are
 * captured at construction, because the chain passes only the view reference along.
 */
package com.ixderia.securevoice.security;

import android.view.View;

import java.lang.ref.WeakReference;

import java8.util.function.Consumer;

import org.linphone.core.LinphoneCall;

final class SecurityUpdateConsumer implements Consumer {
    private final CallSecurityPresenter presenter;
    private final LinphoneCall call;
    private final boolean silent;

    private SecurityUpdateConsumer(CallSecurityPresenter presenter, LinphoneCall call, boolean silent) {
        this.presenter = presenter;
        this.call = call;
        this.silent = silent;
    }

    public static Consumer of(CallSecurityPresenter presenter, LinphoneCall call, boolean silent) {
        return new SecurityUpdateConsumer(presenter, call, silent);
    }

    @Override
    public void accept(Object o) {
        @SuppressWarnings("unchecked")
        WeakReference<View> viewRef = (WeakReference<View>) o;
        // The requested flag goes in the third position and false in the fourth;
        // DefaultSecurityRenderer draws using the fourth.
        presenter.renderer.updateSecurity(call, viewRef, silent, false);
    }
}
