/*
 * Account authenticator the system calls for this app's accounts. Adding an account, and asking
 * for a token when none is cached, both answer with a bundle that holds an intent for the login
 * screen, which the account framework then launches. A cached token is returned directly with the
 * account name and type. Most of the other callbacks return null, and removal follows the base
 * class decision.
 */
package com.ixderia.securevoice.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixderia.securechat.activity.LoginScreenActivity;

public class SipAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used to build the login intent and to reach the system AccountManager.
     */
    Context mContext;

    public SipAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The returned bundle's only entry is KEY_INTENT pointing at the login screen, so the caller
     * starts that activity instead of reading a result from the bundle.
     */
    private Bundle createLoginBundle(
            AccountAuthenticatorResponse response,
            String accountType,
            String authTokenType,
            boolean addAccount
    ) {
        Intent i = new Intent(mContext, LoginScreenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, i);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {

        return createLoginBundle(response, accountType, authTokenType, true);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * Only a final answer is acted on: the bundle must carry KEY_BOOLEAN_RESULT and no KEY_INTENT,
     * since an intent would mean the decision still waits on user interaction.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        Bundle bundle = super.getAccountRemovalAllowed(response, account);

        if (bundle != null && bundle.containsKey(AccountManager.KEY_BOOLEAN_RESULT)
                && !bundle.containsKey(AccountManager.KEY_INTENT)) {
            final boolean removalAllowed = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            if (removalAllowed) {
                AccountManager am = AccountManager.get(mContext);
                am.peekAuthToken(account, "Full access");
            }
        }

        return bundle;
    }

    /**
     * peekAuthToken reads only the token already cached for this account and type, with no network
     * call, so a null or empty value leads to the login screen, with the add flag set to false.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        AccountManager am = AccountManager.get(mContext);

        String authToken = am.peekAuthToken(account, authTokenType);

        Bundle result;
        if (!TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            result = createLoginBundle(response, account.type, authTokenType, false);
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;

    }
}
