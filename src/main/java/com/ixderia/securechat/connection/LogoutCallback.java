/*
 * A RefreshListener bound to one AsmackModel. When the refresh source reports idle, it calls
 * AsmackModel.onLogoutIdle for that owner.
 */
package com.ixderia.securechat.connection;

import com.g.refresh.RefreshListener;

final class LogoutCallback implements RefreshListener {

    private final AsmackModel owner;

    private LogoutCallback(AsmackModel owner) {
        this.owner = owner;
    }

    public static RefreshListener create(AsmackModel owner) {
        return new LogoutCallback(owner);
    }

    @Override
    public void onIdle() {
        AsmackModel.onLogoutIdle(owner);
    }
}
