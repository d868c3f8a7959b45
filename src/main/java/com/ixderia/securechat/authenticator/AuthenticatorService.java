/*
 * Publishes AccountAuthenticator to the system account framework by creating a new authenticator
 * on each bind and returning its binder.
 */
package com.ixderia.securechat.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
