/*
 * Reacts to connection events for one AsmackModel. On a connection error it first disconnects, and
 * then it does one of three things. It ignores a set of known transport failures. It locks out a
 * suspended account. Otherwise it asks the exchange service for the account status, and from the
 * reply it either marks the account unauthorized or schedules a retry. A conflict blocks
 * reconnects and records a logout, and a closed connection notifies the owner's UI listener.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.XMPPConnection;
import rx.schedulers.Schedulers;

import biz.calnovan.Logger;

import com.ixderia.billing.exchange.ExchangeClient;
import com.ixderia.billing.rest.dto.response.ExchangeStatus;
import com.ixderia.securechat.AppConfig;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.listener.AbstractConnectionListener;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.UserPreferences;

class ConnectionListener extends AbstractConnectionListener {

	final AsmackModel owner;

	ConnectionListener(AsmackModel owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Static entry point that takes the listener explicitly. Any code other than 401 schedules a
	 * retry through the owner's reconnector, and that includes success codes.
	 */
	static void onExchangeStatus(ConnectionListener listener, ExchangeStatus status) {
		// 401: the account is no longer authorized
		if (status.responseCode == 401) {
			// The unauthorized mark is stored per UPN before the presence mode changes, and no
			// retry is scheduled on this path.
			UserPreferences.setUnauthorized(listener.owner.account.getUpn(), true);
			listener.owner.setPresenceMode(-1400);
		} else {
			listener.owner.reconnector.scheduleRetry();
		}
	}

	/**
	 * A failed status fetch is logged and treated like a non-401 reply, so it also schedules a
	 * retry.
	 */
	static void onExchangeError(ConnectionListener listener, Throwable error) {
		Logger.error(error);
		listener.owner.reconnector.scheduleRetry();
	}

	@Override
	protected void onConnectionError(String message) {
		Logger.log("AsmackModel::", message);
		// The disconnect comes before any check, so even the ignored messages below leave the
		// model stopped.
		owner.disconnectAndStop();
        // These are case-sensitive substring matches on a message that must be non-null. For these
        // messages nothing further happens: reconnects are not blocked and no status is fetched.
        if (message.contains("Could not parse body")
                || message.contains("SC Response Timeout")
                || message.contains("Connection timed out")
                || message.contains("Could not obtain response")) {
            return;
        }
        if (owner.account.isSuspended()) {
            Logger.log("AsmackModel::", "Logout --> suspended user was terminated");
            // Unlike onConflict, this path records no user logout and shows no message, although
            // it sets the same presence string.
            owner.blockReconnect.set(true);
            owner.setPresenceMode(R.string.account_logged_from_other_device);
        } else {
            // Otherwise check account status
            ExchangeClient services = new ExchangeClient(AppConfig.getInstance(), owner.getCurrentRoom().getUpn(), owner.getCurrentRoom().getSecret());
            // The credentials come from the current room's UPN and secret, not from the account.
            // subscribeOn moves the fetch onto the RxJava io scheduler, and no observeOn is
            // applied here.
            services.fetchStatus()
                    .subscribeOn(Schedulers.io())
                    .subscribe(ExchangeStatusAction.create(this), ErrorAction.create(this));
        }
	}

	@Override
	public void authenticated(XMPPConnection connection, boolean resumed) {}

	@Override
	public void connected(XMPPConnection connection) {}

	@Override
	public void connectionClosed() {
		// The superclass handling runs first. After it, the UI listener is invoked only if one is
		// set.
		super.connectionClosed();
		if (null != owner.uiListener) owner.uiListener.invoke();
	}

	@Override
	protected void onConflict() {
		Logger.log("AsmackModel::", "account was accessed from another device");
		Logger.log("AsmackModel::", "Logout --> CONFLICT");
		// The order is disconnect, block reconnects, persist the logout flag, set the presence
		// mode, then show the user message.
		owner.disconnectAndStop();
		owner.blockReconnect.set(true);
		AppSettings.setUserLogout(true);
		owner.setPresenceMode(R.string.account_logged_from_other_device);
		SecureChat.getInstance().showMessage(R.string.account_logged_from_other_device);
	}
}
