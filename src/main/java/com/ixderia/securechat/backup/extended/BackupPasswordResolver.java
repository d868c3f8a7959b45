/*
 * Replaces a backup item's password with a hash salted by the lowercased, escaped backup name.
 * Skipped flowV2 items hash the text the user typed, and non-skipped items hash the account
 * secret. Skipped items without flowV2 keep their password unchanged. A NoSuchAlgorithmException
 * is logged, and the item is returned with its password as it was.
 */
package com.ixderia.securechat.backup.extended;

import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.PasswordHasher;

import java.security.NoSuchAlgorithmException;

import biz.calnovan.Logger;

public class BackupPasswordResolver {

  /**
   * Mutates the given item and returns that same instance.
   */
  public static BackupItem resolvePassword(final BackupItem backupItem, UserAccount account) {

    try {

      // Skipped items use the entered password, the others the account secret
      if(backupItem.skipped && backupItem.flowV2) {

        backupItem.password = PasswordHasher.hashPassword(JidUtils.escapeUsername(backupItem.name.toLowerCase()), backupItem.password);

      }  else if(!backupItem.skipped) {

        backupItem.password = PasswordHasher.hashPassword(JidUtils.escapeUsername(backupItem.name.toLowerCase()), account.getSecret());
      }

    } catch (NoSuchAlgorithmException nex) {

      Logger.logException(nex);
    }

    return backupItem;
  }
}
