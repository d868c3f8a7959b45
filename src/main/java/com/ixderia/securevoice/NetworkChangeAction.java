/*
 * An action bound to one CoreManager and one NetworkInfo. Each value it receives is cast to
 * Boolean and forwarded, together with both stored objects, to CoreManager.applyNetworkChange. A
 * non-Boolean value throws ClassCastException.
 */
package com.ixderia.securevoice;

import android.net.NetworkInfo;

import rx.functions.Action1;

final class NetworkChangeAction implements Action1 {
    private final CoreManager coreManager;
    private final NetworkInfo info;

    private NetworkChangeAction(CoreManager coreManager, NetworkInfo info) {
        this.coreManager = coreManager;
        this.info = info;
    }

    public static Action1 create(CoreManager coreManager, NetworkInfo info) {
        return new NetworkChangeAction(coreManager, info);
    }

    @Override
    public void call(Object reachable) {
        CoreManager.applyNetworkChange(coreManager, info, (Boolean) reachable);
    }
}
