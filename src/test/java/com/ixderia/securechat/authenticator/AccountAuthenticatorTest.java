package com.ixderia.securechat.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.ixderia.securechat.AppConstants;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.AccountUtils;
import com.ixderia.securechat.activity.LoginScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account type of the app: the authenticator service, an added account and the login intent. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    @Test
    public void addedAccountKeepsItsTokenAndANewOneGoesToTheLoginScreen() throws Exception {
        SecureChat app = SecureChat.getInstance();
        AuthenticatorService service = Robolectric.setupService(AuthenticatorService.class);
        assertNotNull(service.onBind(new Intent("android.accounts.AccountAuthenticator")));

        String type = AppConstants.AccountConstants.ACCOUNT_TYPE;
        assertEquals("com.ixderia.securechat.authenticator", type);
        AccountUtils.addAccount(app, "alice@example.org");
        Account[] accounts = AccountUtils.getAccounts(app);
        assertEquals(1, accounts.length);

        AccountAuthenticator authenticator = new AccountAuthenticator(app);
        Bundle token = authenticator.getAuthToken(null, accounts[0], "Full access", null);
        assertEquals("alice@example.org", token.getString(AccountManager.KEY_AUTHTOKEN));

        Bundle added = authenticator.addAccount(null, type, null, null, null);
        Intent login = added.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginScreenActivity.class.getName(), login.getComponent().getClassName());
        // an account without a token is sent to the login screen as well
        Bundle noToken = authenticator.getAuthToken(null, new Account("bob@example.org", type), "Full access", null);
        assertNotNull(noToken.getParcelable(AccountManager.KEY_INTENT));
    }
}
