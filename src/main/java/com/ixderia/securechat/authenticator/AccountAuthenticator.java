/*
 * Links the app's login flow to the Android account manager. Adding an account, or asking for a
 * token when none is cached, returns a bundle holding an intent for the login screen that carries
 * the authenticator response. A cached token is returned directly. When the base class allows an
 * account's removal, handleAccountRemoval clears local state that matches the removed account's
 * "Full access" token. That cleanup can disable vibration, clear stored credentials and stop
 * syncing.
 */
package com.ixderia.securechat.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.storage.CredentialStore;

import biz.calnovan.Logger;
import java8.util.Optional;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private Context mContext;

    @SuppressWarnings("WeakerAccess")
    public AccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTkType, String[] requiredFeatures,
                             Bundle options) throws NetworkErrorException {
        return loginIntentBundle(response, accountType, authTkType, true);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(
            AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        // Cleanup runs only for a definite yes: a true boolean result and no intent asking the
        // user for more; the platform default allows removal, so cleanup runs before the result is
        // returned.
        Bundle result = super.getAccountRemovalAllowed(response, account);
        if (result != null && result.containsKey(AccountManager.KEY_BOOLEAN_RESULT) &&
                !result.containsKey(AccountManager.KEY_INTENT) &&
                result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
            handleAccountRemoval(account);
        }
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        AccountManager am = AccountManager.get(mContext);
        // peekAuthToken reads only the cached token and returns null when none is stored, so an
        // expired or cleared token leads to the login screen.
        String authToken = am.peekAuthToken(account, authTokenType);

        if (TextUtils.isEmpty(authToken)) {
            String password = am.getPassword(account);
            if (password != null) {
                // A stored password is not used to fetch a new token
            }
        }

        final Bundle result;

        // A non-empty token is answered directly with the account name, type and token, which
        // AccountManager passes to the caller.
        if (!TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            result = loginIntentBundle(response, account.type, authTokenType, false);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string is also used as its display label.
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    /**
     * Passing the response to the login activity lets it report the result back to AccountManager
     * when it finishes.
     */
    private Bundle loginIntentBundle(final AccountAuthenticatorResponse response,
                                     final String accountType, final String authTokenType,
                                     final boolean newAccount) {
        final Intent intent = LoginScreenActivity.createLoginIntent(mContext);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }


    /**
     * The "Full access" token is compared with the stored UPN and with the current room's encoded
     * JID; an account without that token leaves all local state as it is.
     */
    private void handleAccountRemoval(Account account) {
        AccountManager am = AccountManager.get(SecureChat.getInstance().getApplicationContext());

        String authToken = am.peekAuthToken(account, "Full access");
        if (authToken == null) {
            return;
        }
        // The token is treated as a username and escaped so it can be compared with the stored
        // UPN.
        String jidString = JidUtils.escapeUsername(authToken);
        String currentJID;
        try {
            currentJID = CredentialStore.getUpn();
        } catch (Exception e) {
            Logger.error(e);
            return;
        }
        ChatService model = SecureChat.getModel();

        // Credentials are cleared only when the removed account is the one currently signed in.
        if (jidString.equals(currentJID)) {
            model.setVibrateEnabled(false);
            CredentialStore.clearCredentials();
        }

        // Stops syncing when the current room belongs to the removed account
        Optional.ofNullable(model)
                .map(ChatService::getCurrentRoom)
                .map(UserAccount::getEncodedJid)
                .filter(authToken::equals)
                .ifPresent(value -> model.stopSync());

    }
}
