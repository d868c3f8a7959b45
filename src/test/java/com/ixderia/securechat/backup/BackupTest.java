/*
 * Fills a signed-in user's chat with one message and one attachment file, then exports both
 * through BackupExtendedService's local binder into a temporary folder. The binder's JSON status
 * is checked for that user, and its own restore is shown to refuse with 1. The local database and
 * attachment directory are then deleted, and the backup is brought back through BackupManager's
 * directory listing and restoreItem. Afterwards the file, an open store and the message body must
 * all be back. The JUnit TemporaryFolder rule gives each run a fresh export directory that is
 * removed afterwards.
 */
package com.ixderia.securechat.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ixderia.binder.ExtendedBackup;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.MessageStore;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.database.ChatDatabaseTest;
import com.ixderia.securechat.database.DatabaseHelper;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.service.BackupExtendedService;
import com.ixderia.securechat.session.UserAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A chat's database and attachments exported through the extended backup binder and imported back. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chatIsBackedUpThroughTheBinderAndRestored() throws Exception {
        SecureChat app = SecureChat.getInstance();
        MessageStore store = SecureChat.getModel().getDatabase();
        UserAccount user = ChatDatabaseTest.signIn(store);
        // This message is the one read back after the restore; its body "kept" is what the final
        // check looks for.
        store.deleteMessage(user, Message2.createTextMessage("kept", user.getJid(), "alice@localhost", new Date()));
        File attachDir = AppFiles.getAttachDir(app, user.getJid());
        attachDir.mkdirs();
        // Three bytes are enough for an attachment whose return after restore can be checked by
        // name.
        try (FileOutputStream out = new FileOutputStream(new File(attachDir, "photo.bin"))) {
            out.write(new byte[]{7, 7, 7});
        }

        // The action is resolved against the manifest first, so the test fails if it is bound to a
        // different service.
        Intent bind = new Intent("com.ixderia.securechat.action.AUTO_BACKUP").setPackage(app.getPackageName());
        assertEquals(BackupExtendedService.class.getName(),
                app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(BackupExtendedService.class, bind).create().get().onBind(bind);
        // queryLocalInterface with the binder's descriptor returns the in-process implementation,
        // which is then cast to ExtendedBackup and called directly.
        ExtendedBackup backup = (ExtendedBackup) binder.queryLocalInterface("com.ixderia.binder.ExtendedBackupBinder");
        Bundle options = new Bundle();
        // Both flags ask for the database and the attachments to be exported; the same options are
        // passed to restore.
        options.putBoolean("db", true);
        options.putBoolean("attachments", true);
        String dir = folder.getRoot().getAbsolutePath();
        // A return of 0 from backup means the export went through; the status below tells what was
        // written for each user.
        assertEquals(0, backup.backup(dir, options));
        JSONArray status = new JSONArray(backup.getStatus());
        JSONObject chat = null;
        // The status holds one JSON object per user; the last entry whose userjid matches is the
        // one kept.
        for (int i = 0; i < status.length(); i++) {
            if ("ivan@localhost".equals(status.getJSONObject(i).getString("userjid"))) {
                chat = status.getJSONObject(i);
            }
        }
        // The status text is the failure message, so a failing run shows what the binder reported.
        assertTrue(backup.getStatus(), chat.getBoolean("db") && chat.getBoolean("attachments"));
        // The binder itself restores nothing; the import screens go through BackupManager.
        assertEquals(1, backup.restore(dir, options));

        // Lose the local copy, then import the backup.
        File db = app.getDatabasePath(DatabaseHelper.getDatabaseFileName(user));
        assertTrue(db.delete());
        deleteTree(attachDir);
        // The two true flags ask the listing for both database and attachment parts, matching what
        // was exported.
        List<BackupItem> found = BackupManager.listDirBackups(dir, true, true);
        BackupItem item = null;
        for (BackupItem candidate : found) {
            // Backup items are named by the unescaped form of the user's JID, so the JID is
            // unescaped before it is compared.
            if (candidate.name.equals(AppFiles.unescapeName(user.getJid()))) {
                item = candidate;
            }
        }
        assertTrue(item.flowV2);
        // restoreItem records its outcome on the item itself, in dbSucceeded and filesSucceeded,
        // rather than returning it.
        BackupManager.restoreItem(app, item);
        assertTrue(item.dbSucceeded && item.filesSucceeded);
        assertTrue(new File(attachDir, "photo.bin").isFile());
        // The store must be open again after restoreItem swaps its database file, or the query
        // below could not run.
        assertTrue(store.isOpen());
        assertEquals("kept", store.getMessagesByJid(user, "alice@localhost").get(0).getBody());
        // buildReport returns a pair whose first part is the report text; after a restore that
        // part must not be empty.
        assertFalse(BackupManager.buildReport(found).first.isEmpty());
    }

    /**
     * Deletes a file or a directory tree depth first, because a directory can be deleted only once
     * it is empty.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or on an I/O error, so the recursion then stops
        // at the file itself.
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The result of delete is ignored, so a file that cannot be deleted is left in place
        // without failing the test.
        file.delete();
    }
}
