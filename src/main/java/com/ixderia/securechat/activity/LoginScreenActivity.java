package com.ixderia.securechat.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.ixderia.securechat.AppConstants;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.crypto.IntentHandler;
import com.ixderia.securechat.fragment.LoginHost;
import com.ixderia.securechat.fragment.LoginNavigator;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.CredentialStore;

import biz.calnovan.Logger;

/**
 * The launcher and login screen. Hosts the login screens of LoginNavigator in R.id.frame_container,
 * starts the login with the account the screens put on the model, and goes on to the main screen
 * when the model reports the login.
 */
public class LoginScreenActivity extends BaseMaterialActivity implements LoginHost {

    private static final String BUNDLE_ACCOUNT_INFO = "BUNDLE_ACCOUNT_INFO";
    private static final String EXTRA_LOCK = "LoginScreenActivity.EXTRA_LOCK";

    private View progressView;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixderia.securechat.Action.LOGIN_SUCCESS".equals(action)) {
                onLoggedIn();
            } else if ("com.ixderia.securechat.Action.LOGIN_IN_PROGRESS".equals(action)) {
                showProgress();
            } else if ("com.ixderia.securechat.Action.LOGIN_ERROR".equals(action)) {
                hideProgress();
                int message = BroadcastSender.getMessageCode(intent, R.string.login_error);
                SecureChat.getInstance().showToastRes(message);
                if (getSupportFragmentManager().findFragmentById(R.id.frame_container) == null) {
                    showFirstScreen(getIntent());
                }
            }
        }
    };

    public static Intent createLoginIntent(Context context) {
        return new Intent(context, LoginScreenActivity.class);
    }

    /**
     * Opened from the security-password notification: the stored login is offered for signing in
     * again.
     */
    public static Intent createLockIntent(Context context) {
        return createLoginIntent(context)
                .putExtra(EXTRA_LOCK, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Starts a fresh task, so the screens left behind (logout, wipe, deleted account) are closed.
     */
    public static void startWithDefaultIntent(Context context) {
        context.startActivity(createLoginIntent(context)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Opens the credentials screen filled in with the given account. With clearTask the screens
     * that led here are closed.
     */
    public static void start(Context context, AccountCredentials credentials, boolean clearTask) {
        Intent intent = createLoginIntent(context).putExtra(BUNDLE_ACCOUNT_INFO, credentials);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        progressView = findViewById(R.id.progress_login);

        // Shared content, imto: links and chat requests of other apps go on to their screen.
        if (savedInstanceState == null && new IntentHandler(this).handleIntent(getIntent()) && isFinishing()) {
            return;
        }
        // The start's own sign-in pending or under way: its progress shows until LOGIN_SUCCESS opens the main
        // screen (or LOGIN_ERROR the form); the form would sign in a second time.
        if (isSignInPending()) {
            showProgress();
            return;
        }
        if (getModel().isLoggedIn()) {
            onLoggedIn();
            return;
        }
        if (savedInstanceState == null) {
            showFirstScreen(getIntent());
        }
    }

    private void showFirstScreen(Intent intent) {
        if (intent.hasExtra(BUNDLE_ACCOUNT_INFO)) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(BUNDLE_ACCOUNT_INFO, intent.getSerializableExtra(BUNDLE_ACCOUNT_INFO));
            LoginNavigator.showLoginScreenWithArguments(getSupportFragmentManager(),
                    LoginNavigator.LoginScreen.CREDENTIALS, arguments);
        } else if (!hasStoredLogin()) {
            LoginNavigator.showLoginScreen(getSupportFragmentManager(), LoginNavigator.LoginScreen.CHOOSER);
        } else if (intent.getBooleanExtra(EXTRA_LOCK, false)) {
            LoginNavigator.showLoginScreen(getSupportFragmentManager(), LoginNavigator.LoginScreen.AUTOLOGIN);
        } else {
            // The credentials screen loads the stored account and signs in unless the user logged
            // out.
            LoginNavigator.showLoginScreen(getSupportFragmentManager(), LoginNavigator.LoginScreen.CREDENTIALS);
        }
    }

    /** A reconnect pending (the start's, or the silent logout's wait before signing in) or a sign-in under way. */
    private boolean isSignInPending() {
        return getModel().isLoggingIn() || getModel().isAuthenticated();
    }

    private static boolean hasStoredLogin() {
        try {
            return !TextUtils.isEmpty(CredentialStore.getUpn());
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixderia.securechat.Action.LOGIN_SUCCESS");
        filter.addAction("com.ixderia.securechat.Action.LOGIN_IN_PROGRESS");
        filter.addAction("com.ixderia.securechat.Action.LOGIN_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);

        // Back from the background after the login went through.
        if (getModel().isLoggedIn() && !isSignInPending()) {
            onLoggedIn();
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onPause();
    }

    /**
     * Called by the login screens once they have put the account on the model. The hash of login
     * and password keys the account's database.
     */
    @Override
    public void onAddressSelected(String hash) {
        UserAccount account = getModel().getCurrentRoom();
        if (account == null) {
            return;
        }
        account.setStatusText(hash);
        AppSettings.setUserLogout(false);
        showProgress();
        getModel().sendInvite(account.getLogin(), account.getSecret(), account.getResource());
    }

    private void onLoggedIn() {
        hideProgress();
        answerAuthenticator();
        startActivity(new Intent(this, NavigationActivity.class));
        finish();
    }

    /**
     * Started by the account authenticator: it gets the signed-in account back.
     */
    private void answerAuthenticator() {
        AccountAuthenticatorResponse response =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        UserAccount account = getModel().getCurrentRoom();
        if (response != null && account != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.getEncodedJid());
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, AppConstants.AccountConstants.ACCOUNT_TYPE);
            response.onResult(result);
        }
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
