package com.ixderia.securechat.backup.extended;

import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.session.UserAccount;

/**
 * Extended import: maps an item to the current account, i.e. its password becomes the hash the
 * account's database key is made of (BackupPasswordResolver).
 */
public final class ItemAccountMapper {

    private ItemAccountMapper() {
    }

    public static BackupItem map(BackupItem item, UserAccount account) {
        return BackupPasswordResolver.resolvePassword(item, account);
    }
}
