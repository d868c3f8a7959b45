/*
 * Filter step in the ObservingCursorLoader pipeline: it passes a reload signal on only while the
 * loader still holds a Context, so the query step that follows has a resolver.
 */
package com.ixderia.securechat.loader;

import rx.functions.Func1;

final class ContextAvailableFilter implements Func1 {
    private final ObservingCursorLoader loader;

    private ContextAvailableFilter(ObservingCursorLoader loader1) {
        this.loader = loader1;
    }

    public static Func1 create(ObservingCursorLoader loader1) {
        return new ContextAvailableFilter(loader1);
    }

    @Override
    public Object call(Object o) {
        return Boolean.valueOf(this.loader.context != null);
    }
}
