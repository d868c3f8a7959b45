/*
 * Changes the user's password by hashing the current and new values, optionally asking the billing
 * server to make the change, and then re-encrypting local attachment data from the old hash to the
 * new one. Credentials are built first, so a missing hash algorithm returns an error stream before
 * any request is made. When a request is made, re-encryption waits for a successful response. The
 * value finally emitted comes from the model's isTrustedKey check on the two hashes, not from the
 * re-encryption result.
 */
package com.ixderia.securechat.crypto;

import android.support.annotation.VisibleForTesting;

import com.ixderia.billing.client.BillingClient;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.PasswordHasher;
import com.ixderia.securechat.storage.PreferenceStore;

import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

public class PasswordChanger {
    private final UserAccount account;
    private final String username;
    private final String newPassword;

    public PasswordChanger(UserAccount account, String newPassword) {
        this.account = account;
        // The login is captured once here, and both hashes in buildCredentials use it.
        this.username = account.getLogin();
        this.newPassword = newPassword;
    }

    public Observable<Boolean> changePassword(boolean skipRequest) {
        final PasswordCredentials passwordCredentials;
        try {
            passwordCredentials = buildCredentials();
        } catch (NoSuchAlgorithmException e) {
            return Observable.error(e);
        }

        Observable<Response<ResponseBody>> request = null;
        // When skipRequest is true, no server call is made and re-encryption starts directly.
        if (!skipRequest) {
            request = requestPasswordChange();
        }

        Observable<Boolean> reencryptAsyncObservable;
        if (request != null) {
            // Reencryption starts only after the server request emits a successful response. A
            // request error or unsuccessful status ends the stream without touching any file.
            reencryptAsyncObservable = request.flatMap(
                    response -> response.isSuccessful()
                            ? DataReencryptor.reencryptAsync(
                                    SecureChat.getAppContext(),
                                    passwordCredentials.getPasswordHash(),
                                    passwordCredentials.getNewPassword())
                            : Observable.<Boolean>error(new IllegalStateException(
                                    "Password change failed with status " + response.code())));
        } else {
            reencryptAsyncObservable = DataReencryptor.reencryptAsync(
                    SecureChat.getAppContext(),
                    passwordCredentials.getPasswordHash(),
                    passwordCredentials.getNewPassword());

        }
        // The re-encryption result is discarded, and isTrustedKey decides the emitted value.
        return reencryptAsyncObservable
                .map(success -> SecureChat.getModel().isTrustedKey(passwordCredentials.getPasswordHash(), passwordCredentials.getNewPassword()));
    }

    @VisibleForTesting
    public PasswordCredentials buildCredentials() throws NoSuchAlgorithmException {
        // The current hash comes from the value PreferenceStore returns for the username, not from
        // a password the user typed.
        String upn = PreferenceStore.getDecryptedUpn(username);
        String passwordHash = PasswordHasher.hashPassword(username, upn);
        String newPasswordHash = PasswordHasher.hashPassword(username, newPassword);
        // The second constructor argument is the hash of the new password, not the plain text.
        return new PasswordCredentials(passwordHash, newPasswordHash);

    }

    @VisibleForTesting
    public Observable<Response<ResponseBody>> requestPasswordChange() {
        // The client is authenticated with the account's upn and secret and is sent the plain new
        // password.
        BillingClient billing = new BillingClient(account.getUpn(), account.getSecret());
        return billing.changePassword(newPassword);
    }

    class PasswordCredentials {
        private final String passwordHash;
        private final String newPassword;

        public PasswordCredentials(String passwordHash, String newPassword) {
            this.passwordHash = passwordHash;
            this.newPassword = newPassword;
        }

        public String getPasswordHash() {
            return passwordHash;
        }

        public String getNewPassword() {
            return newPassword;
        }
    }
}
