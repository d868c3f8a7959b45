/*
 * Changes the current user's stored password to the one held by the policy provider, running on
 * the IntentService worker thread.
 */
package com.ixderia.securechat.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.account2.PolicyProviderReader;
import com.ixderia.securechat.crypto.PasswordChanger;
import com.ixderia.securechat.session.UserAccount;

import java8.util.Optional;

import biz.calnovan.Logger;

public class ChangeUserPasswordService extends IntentService {

    private final UserAccount userInfo;

    public ChangeUserPasswordService() {
        super("ChangeUserPasswordService");
        // The account is captured once, when the service instance is created, so every intent this
        // instance handles uses that account.
        userInfo = SecureChat.getModel().getCurrentRoom();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && userInfo != null) {
            ContentResolver contentResolver = getContentResolver();
            // orElse evaluates its argument eagerly, so readCredentials runs on every call, even
            // when readAccount returns a value.
            AccountCredentials credentials = Optional
                    .ofNullable(PolicyProviderReader.readAccount(contentResolver))
                    .orElse(PolicyProviderReader.readCredentials(contentResolver));
            // The change runs only when the provider's login matches the account's email or UPN,
            // ignoring case. Failures are only logged.
            if (credentials != null && credentials.login.equalsIgnoreCase(userInfo.getEmailOrUpn())) {
                new PasswordChanger(userInfo, credentials.password)
                        .changePassword(true)
                        .subscribe(changed -> SecureChat.getModel().notifyStatus(-1100),
                                throwable -> Logger.logError(throwable));
            }
        }
    }
}
