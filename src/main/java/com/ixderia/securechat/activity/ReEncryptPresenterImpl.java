/*
 * Presenter that validates a new password for its view and drives re-encryption of the current
 * account's data. observeConnection registers a retry listener, then checks isConnected on the io
 * scheduler. A connected model is told to disconnect, while a disconnected one triggers
 * attemptReEncrypt, and the listener retries whenever the model invokes it. Re-encryption proceeds
 * only if the model accepts the derived hash pair as trusted, and completion is posted through a
 * Handler to the view.
 */
package com.ixderia.securechat.activity;

import android.os.Handler;

import com.ixderia.securechat.AccountListener;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PasswordHasher;
import com.ixderia.securechat.storage.PreferenceStore;
import biz.calnovan.Logger;

import java.security.NoSuchAlgorithmException;

import rx.Single;
import rx.schedulers.Schedulers;

public class ReEncryptPresenterImpl implements ReEncryptPresenter {
    /**
     * The no-argument constructor binds the Handler to the Looper of the constructing thread; it
     * throws if that thread has none. Completion callbacks run on that thread.
     */
    private Handler mHandler = new Handler();
    ReEncryptView view;

    /**
     * Declared in the same order validatePassword checks them, so the first failing rule
     * determines the result.
     */
    enum PasswordResult {
        PASSWORD_SUCCESS,
        PASSWORD_FIELD_ENTER_PASS_EMPTY,
        PASSWORD_FIELD_CONFIRM_PASS_EMPTY,
        PASSWORD_MISMATCH_ERROR,
        PASSWORD_MIN_LENGTH_ERROR,
        PASSWORD_MAX_LENGTH_ERROR
    }

    public ReEncryptPresenterImpl(ReEncryptView reEncryptView) {
        this.view = reEncryptView;
    }

    /**
     * Re-encryption runs only while disconnected. A connected model is disconnected and no attempt
     * is made here; the next attempt comes from the listener registered in observeConnection. A
     * null flag fails on unboxing.
     */
    static void handleConnectionState(ReEncryptPresenterImpl presenter, Boolean connected) {
        if (connected) {
            presenter.getModel().disconnect();
        } else {
            presenter.attemptReEncrypt();
        }
    }

    static void notifyReEncryptComplete(ReEncryptPresenterImpl presenter, String hashedPassword, String hashedSecret) {
        presenter.view.onReEncryptComplete(hashedPassword, hashedSecret);
    }

    /**
     * Sets the app lock to the SHA-256 hex of the account note only when no lock exists yet, so an
     * existing lock is never overwritten. A NoSuchAlgorithmException propagates to
     * attemptReEncrypt, which then skips reEncryptDatabase.
     */
    private void ensureDatabaseKey() throws NoSuchAlgorithmException {
        String note = getModel().getCurrentRoom().getNote();
        if (AppSettings.getLock() == null) {
            AppSettings.setLock(com.ixderia.fingerprint.PasswordHasher.sha256Hex(note));
        }
    }

    /**
     * The steps run in sequence: flags and the success toast come before resetState and stopSync.
     * The view callback is only queued on the Handler and runs later. Finally, null is passed to
     * onAccountEvent in place of the retry listener set by observeConnection.
     */
    private void reEncryptDatabase(UserAccount userAccount, String oldPassword, String newPassword) {
        String upn = userAccount.getUpn();
        AppSettings.setSecurityLockReminder(Long.MAX_VALUE);
        userAccount.setStatusText(newPassword);
        PreferenceStore.markDatabaseReEncrypted(upn, true);
        SecureChat.getInstance().showToastRes(R.string.reencrypt_database_success);
        if (AppSettings.isAccountPasswordChanged()) {
            AppSettings.clearAccountPasswordChanged();
        }
        getModel().resetState();
        PreferenceStore.setPasswordMigrated(upn, true);
        getModel().stopSync();
        this.mHandler.post(ReEncryptDoneRunnable.lambdaFactory$(this, oldPassword, newPassword));
        getModel().onAccountEvent((AccountListener) null);
    }

    /**
     * Returns the first failing check. For example, ("abc","abc") gives PASSWORD_MIN_LENGTH_ERROR,
     * ("abcd","abce") gives PASSWORD_MISMATCH_ERROR, and matching lengths of 4 to 30 chars
     * succeed. Null arguments throw NullPointerException.
     */
    private PasswordResult validatePassword(String new_password, String confirm_password) {
        return new_password.isEmpty() ? PasswordResult.PASSWORD_FIELD_ENTER_PASS_EMPTY : confirm_password.isEmpty() ? PasswordResult.PASSWORD_FIELD_CONFIRM_PASS_EMPTY :
                !new_password.equals(confirm_password) ? PasswordResult.PASSWORD_MISMATCH_ERROR : new_password.length() < 4 ? PasswordResult.PASSWORD_MIN_LENGTH_ERROR :
                        new_password.length() > 30 ? PasswordResult.PASSWORD_MAX_LENGTH_ERROR : PasswordResult.PASSWORD_SUCCESS;
    }

    /**
     * Hashes the UPN with the stored decrypted UPN, and separately with the account secret. The
     * first hash is replaced by the account note when it is blank or the account is not yet marked
     * migrated. Only a pair the model deems trusted leads to ensureDatabaseKey and then
     * reEncryptDatabase; other exceptions escape to the caller.
     */
    final void attemptReEncrypt() {
        try {
            UserAccount currentRoom = getModel().getCurrentRoom();
            String decryptedUpn = PreferenceStore.getDecryptedUpn(currentRoom.getUpn());
            String hashPassword = PasswordHasher.hashPassword(currentRoom.getUpn(), decryptedUpn);
            String hashPassword2 = PasswordHasher.hashPassword(currentRoom.getUpn(), currentRoom.getSecret());
            if (JidUtils.isBlank(hashPassword) || !PreferenceStore.isPasswordMigrated(currentRoom.getUpn())) {
                hashPassword = currentRoom.getNote();
            }
            if (getModel().isTrustedKey(hashPassword, hashPassword2)) {
                ensureDatabaseKey();
                reEncryptDatabase(currentRoom, hashPassword, hashPassword2);
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.logError(e);
        }
    }

    final ChatService getModel() {
        return SecureChat.getModel();
    }

    @Override // com.ixderia.securechat.activity.ReEncryptPresenter
    public void observeConnection() {
        getModel().onAccountEvent(ReEncryptRetryListener.lambdaFactory$(this));
        Single.just(getModel()).subscribeOn(Schedulers.io()).map(ConnectedStateMapper.instance()).subscribe(ReEncryptConnectedConsumer.lambdaFactory$(this), ReEncryptErrorLogger.lambdaFactory$());
    }

    @Override // com.ixderia.securechat.activity.ReEncryptPresenter
    public void setPasswordRequired(boolean required) {
        AppSettings.setLockPin(required);
    }

    @Override // com.ixderia.securechat.activity.ReEncryptPresenter
    public void submitPassword(String password, String confirmPassword) {
        this.view.showPasswordResult(validatePassword(password, confirmPassword));
    }
}
