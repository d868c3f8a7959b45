/*
 * Exposes an ExtendedBackup binder so that another process can ask this app to write its backups
 * to a directory. backup lists local backups filtered by the db and attachments options and passes
 * them to BackupManager.backupToDir. The result text is kept in lastResult, and both getStatus and
 * getErrorMessage return it to the caller afterwards.
 */
package com.ixderia.securechat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixderia.binder.ExtendedBackup;
import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.backup.BackupManager;

import java.util.List;

import java8.util.Optional;

import biz.calnovan.Logger;

import org.json.JSONException;

public class BackupExtendedService extends Service {

    private static final String TAG = BackupExtendedService.class.getSimpleName();
    /**
     * Text from the most recent backup or restore call, shared by all binder calls; it is null
     * until the first call.
     */
    private String lastResult;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IBinder binder = new ExtendedBackup.Stub() {

        @Override
        public int backup(String dirPath, Bundle options) throws RemoteException {
            return performBackup(dirPath, options);
        }

        @Override
        public int restore(String s, Bundle bundle) throws RemoteException {
            return performRestore(s, bundle);
        }

        @Override
        public String getStatus() throws RemoteException {
            return getResult();
        }

        @Override
        public String getErrorMessage() throws RemoteException {
            return getResult();
        }
    };

    /**
     * Returns 0 on success, with lastResult set to the string from backupToDir. Returns 1 when
     * backupToDir throws JSONException, with lastResult holding the failure message.
     */
    private int performBackup(String dirPath, Bundle arguments) {
        int result = 0;
        boolean wantsDatabase = wantsDatabase(arguments);
        boolean wantsAttachments = wantsAttachments(arguments);
        Logger.log("performBackup: db " + wantsDatabase + " ; " + wantsAttachments + " attachments");
        List<BackupItem> backups = BackupManager.listLocalBackups(getApplicationContext(), wantsDatabase, wantsAttachments);
        try {
            lastResult = BackupManager.backupToDir(getApplicationContext(), dirPath, backups);
        } catch (JSONException exception) {
            lastResult = "Backup failed: " + exception.getMessage();
            Logger.log("performBackup: " + lastResult);
            return 1;
        }
        Logger.log("performBackup: " + lastResult);
        return result;
    }

    /**
     * Restore is refused: it always returns 1 and leaves an explanatory message in lastResult.
     */
    private int performRestore(String s, Bundle arguments) {
        Logger.log("performRestore");
        lastResult = "Not implemented for com.ixderia.securechat.action.AUTO_BACKUP";
        return 1;
    }

    private boolean wantsDatabase(Bundle arguments) {
        return getBooleanOption(arguments, "db");
    }

    /**
     * A null bundle gives false, and so does a missing key, because Bundle.getBoolean defaults to
     * false. For example, options containing only db=true request the database without
     * attachments.
     */
    private boolean getBooleanOption(Bundle arguments, String key) {
        return Optional
                .ofNullable(arguments)
                .map(bundle -> bundle.getBoolean(key))
                .orElse(false);
    }

    private boolean wantsAttachments(Bundle arguments) {
        return getBooleanOption(arguments, "attachments");
    }

    private String getResult() {
        return lastResult;
    }
}
