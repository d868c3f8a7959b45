package com.ixderia.securevoice.account;

import android.accounts.AbstractAccountAuthenticator;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The {@link SVAuthenticatorService} class handling all account manager calls from
 * the system to perform account creation and management.
 */
public class SVAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is built on every bind; it holds no state shared between binds.
        AbstractAccountAuthenticator authenticator = new SipAuthenticator(this);
        return authenticator.getIBinder();
    }
}
