package com.ixderia.securechat.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import biz.calnovan.Logger;

import com.ixderia.securechat.Credentials;
import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.storage.CredentialStore;

/**
 * Loads the saved login and password for the login form; null when none is saved.
 */
public class LoginLoader extends AsyncTaskLoader<AccountCredentials> {

    public LoginLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public AccountCredentials loadInBackground() {
        try {
            Credentials saved = CredentialStore.getCredentials();
            if (JidUtils.isBlank(saved.email)) {
                return null;
            }
            AccountCredentials credentials = new AccountCredentials();
            // Stored as the XMPP node (alice\40example.com); the form shows and escapes the address as typed.
            credentials.login = JidUtils.unescapeJid(saved.email);
            credentials.password = saved.password;
            return credentials;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
