/*
 * Wraps MucRoomPresenter.fetchAffiliates() as a Callable; one stateless instance, reached through
 * getInstance, is shared by all callers and re-evaluates the call each time.
 */
package com.ixderia.securechat.muc.mvc;

import java.util.concurrent.Callable;

final class ListSupplierCallable implements Callable {
    private static final ListSupplierCallable instance = new ListSupplierCallable();

    public static Callable getInstance() {
        return instance;
    }

    @Override
    public Object call() throws Exception {
        return MucRoomPresenter.fetchAffiliates();
    }

    private ListSupplierCallable() {
    }
}
