/*
 * Drives the app's account authenticator the way the system does. The authenticator bind action is
 * resolved to AuthenticatorService, the service is bound, and its IAccountAuthenticator binder is
 * called directly with response stubs that copy the returned Bundle into a one-element array.
 * Since asInterface on the service's own local binder returns the local object, each callback has
 * run before the call returns, so the array can be read straight afterwards. The tests cover
 * adding an account, fetching a token, and removal, where only the signed-in account's removal
 * clears the saved UPN.
 */
package com.ixderia.securechat.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.ixderia.securechat.AppConstants;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.AccountUtils;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.storage.CredentialStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The system binds AuthenticatorService and asks it to add an account of the app's type. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    @Test
    public void addAccountHandsBackTheLoginScreen() throws Exception {
        SecureChat app = SecureChat.getInstance();
        // The package restriction makes the query match only this app's manifest, so the first
        // match must be the app's authenticator service.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(bind, 0);
        assertEquals(AuthenticatorService.class.getName(), services.get(0).serviceInfo.name);

        // The framework's authenticator transport checks that its caller holds ACCOUNT_MANAGER, so
        // the permission is granted before any call is made.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));
        // A one-element array lets the anonymous callback hand its result out, because captured
        // locals must be effectively final.
        Bundle[] answer = new Bundle[1];
        // The account type must be the app's own; the required features, auth token type and
        // options are left null or empty.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { answer[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        }, AppConstants.AccountConstants.ACCOUNT_TYPE, null, null, new Bundle());

        // The answer carries no account, only an Intent that the account manager would launch to
        // let the user sign in.
        Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginScreenActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets the authenticator response so that it can report its outcome back
        // to the caller.
        assertNotNull(login.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        // setup() runs create, start and resume, so the screen's first fragment must already be in
        // frame_container.
        ActivityController<LoginScreenActivity> screen = Robolectric.buildActivity(LoginScreenActivity.class, login).setup();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentById(com.ixderia.securechat.R.id.frame_container));
        // The screen is taken down so that its lifecycle does not leak into later tests.
        screen.pause().stop().destroy();
    }

    /** A stored token is handed out as it is; an account with none is sent to the login screen. */
    @Test
    public void authTokenIsTheStoredOneOrTheLoginScreen() throws Exception {
        SecureChat app = SecureChat.getInstance();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent()));
        AccountUtils.addAccount(app, "ivan@localhost@localhost");
        Account account = AccountUtils.findAccountByName(app, "ivan@localhost@localhost");
        // This account is built but never added to the account manager, so no token is stored for
        // it.
        Account other = new Account("alice@localhost@localhost", AppConstants.AccountConstants.ACCOUNT_TYPE);
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticatorResponse.Stub response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { answer[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        };

        // For the added account, the token handed back equals its name, which is the value
        // AccountUtils.addAccount leaves behind.
        authenticator.getAuthToken(response, account, "Full access", new Bundle());
        assertEquals("ivan@localhost@localhost", answer[0].getString(AccountManager.KEY_AUTHTOKEN));
        // The same response stub is reused, so answer[0] is overwritten by the second call's
        // Bundle.
        authenticator.getAuthToken(response, other, "Full access", new Bundle());
        assertNotNull(answer[0].getParcelable(AccountManager.KEY_INTENT));
    }

    /** Removing the signed-in account's system account clears its saved login; another account's removal keeps it. */
    @Test
    public void removingTheSignedInAccountClearsItsLogin() throws Exception {
        SecureChat app = SecureChat.getInstance();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent()));
        // The saved UPN is ivan's login with its '@' escaped as a JID node, which marks ivan as
        // the signed-in account.
        CredentialStore.setUpn("ivan\\40localhost");
        AccountUtils.addAccount(app, "ivan@localhost@localhost");
        AccountUtils.addAccount(app, "alice@localhost@localhost");
        IAccountAuthenticatorResponse.Stub response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        };

        // Alice is removed first, so the check below proves that another account's removal keeps
        // the saved login.
        authenticator.getAccountRemovalAllowed(response, AccountUtils.findAccountByName(app, "alice@localhost@localhost"));
        assertEquals("ivan\\40localhost", CredentialStore.getUpn());
        // Only now, with the signed-in account's own system account removed, does the UPN become
        // null.
        authenticator.getAccountRemovalAllowed(response, AccountUtils.findAccountByName(app, "ivan@localhost@localhost"));
        assertNull(CredentialStore.getUpn());
    }
}
