/*
 * Middle step of the presenter's update chain: looks up the weak view reference stored for an
 * address. An unbound address returns null, which empties the Optional, so nothing is rendered.
 */
package com.ixderia.securevoice.security;

import java8.util.function.Function;

final class ViewLookupFunction implements Function {
    private final CallSecurityPresenter presenter;

    private ViewLookupFunction(CallSecurityPresenter presenter) {
        this.presenter = presenter;
    }

    public static Function of(CallSecurityPresenter presenter) {
        return new ViewLookupFunction(presenter);
    }

    @Override
    public Object apply(Object source) {
        return presenter.viewRefs.get((String) source);
    }
}
