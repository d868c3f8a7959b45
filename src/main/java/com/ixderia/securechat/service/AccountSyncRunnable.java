/*
 * Holds a cursor, context and account captured at create time so that
 * ContactsSyncService.syncContacts can run later as a plain Runnable. The private constructor
 * leaves create as the only way to build one.
 */
package com.ixderia.securechat.service;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;

final class AccountSyncRunnable implements Runnable {
    private final Cursor cursor;
    private final Context context;
    private final Account account;

    private AccountSyncRunnable(Cursor cursor, Context context, Account account) {
        this.cursor = cursor;
        this.context = context;
        this.account = account;
    }

    public static Runnable create(Cursor cursor, Context context, Account account) {
        return new AccountSyncRunnable(cursor, context, account);
    }

    @Override
    public void run() {
        ContactsSyncService.syncContacts(this.cursor, this.context, this.account);
    }
}
