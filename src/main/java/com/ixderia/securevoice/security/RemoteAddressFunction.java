/*
 * First step of the presenter's update chain: turns a LinphoneCall into its remote-address string
 * through the presenter. That string is the key under which bindView stored the view reference.
 */
package com.ixderia.securevoice.security;

import java8.util.function.Function;

import org.linphone.core.LinphoneCall;

final class RemoteAddressFunction implements Function {
    private final CallSecurityPresenter presenter;

    private RemoteAddressFunction(CallSecurityPresenter presenter) {
        this.presenter = presenter;
    }

    public static Function of(CallSecurityPresenter presenter) {
        return new RemoteAddressFunction(presenter);
    }

    @Override
    public Object apply(Object source) {
        return presenter.getRemoteAddress((LinphoneCall) source);
    }
}
