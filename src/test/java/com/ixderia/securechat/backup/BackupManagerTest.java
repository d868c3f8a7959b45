package com.ixderia.securechat.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.AppFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Export of an account's chat (database and attachments) to a directory, and its import back. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chatIsExportedAndImportedBack() throws Exception {
        SecureChat app = SecureChat.getInstance();
        File db = AppFiles.getDatabasePath(app, "alice@localhost");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[]{7, 7, 7});
        File attach = new File(AppFiles.getAttachDir(app, "alice@localhost"), "photo.jpg");
        attach.getParentFile().mkdirs();
        Files.write(attach.toPath(), new byte[]{1, 2});
        // the helper database of ContactsEditProvider is never offered
        Files.write(new File(db.getParentFile(), "contacts_helper.db").toPath(), new byte[]{0});

        List<BackupItem> local = BackupManager.listLocalBackups(app, true, true);
        assertEquals(1, local.size());
        String dir = tmp.getRoot().getPath();
        assertTrue(BackupManager.backupToDir(app, dir, local).contains("\"db\":true"));

        db.delete();
        attach.delete();
        List<BackupItem> found = BackupManager.listDirBackups(dir, true, true);
        assertEquals(1, found.size());
        BackupItem item = BackupManager.restoreItem(app, found.get(0));
        assertTrue(item.flowV2);
        assertTrue(item.isOk());
        assertArrayEquals(new byte[]{7, 7, 7}, Files.readAllBytes(db.toPath()));
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(attach.toPath()));
        assertTrue(BackupManager.buildReport(found).second);

        // an item whose database could not be opened counts as failed
        item.skipped = true;
        assertFalse(BackupManager.buildReport(found).second);
    }
}
