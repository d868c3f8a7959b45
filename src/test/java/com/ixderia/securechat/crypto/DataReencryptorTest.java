/*
 * Checks that re-encrypting all accounts moves a stored photo attachment from one file key to
 * another, and deletes the attachment of a chat whose sender was never handed to the store as a
 * contact. After signing in, the test writes two copies of the same bytes under the old key with
 * Crypter and attaches each to a photo message from a different sender. It then runs
 * DataReencryptor and decrypts the kept file with the new key to compare it against the original
 * bytes.
 */
package com.ixderia.securechat.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calnovan.Crypter;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.MessageStore;
import com.ixderia.securechat.database.ChatDatabaseTest;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attachments of the stored chats move from the old key to the new one. */
@RunWith(RobolectricTestRunner.class)
public class DataReencryptorTest {

    @Test
    public void attachmentReadsBackUnderTheNewKey() throws Throwable {
        SecureChat app = SecureChat.getInstance();
        MessageStore store = SecureChat.getModel().getDatabase();
        UserAccount user = ChatDatabaseTest.signIn(store);
        // Only this address is passed to the store as a contact; the second photo's sender never
        // is.
        store.deleteContact(user, ChatDatabaseTest.contact("alice@localhost"));

        byte[] content = "attachment body".getBytes("UTF-8");
        File plain = new File(app.getCacheDir(), "plain.bin");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(content);
        }
        // mkdirs is needed because the account's attachment directory may not exist yet in a fresh
        // test environment.
        File stored = new File(AppFiles.getAttachDir(app, user.getJid()), "photo.bin");
        stored.getParentFile().mkdirs();
        Crypter.encryptFileDes("old-attach-key", plain.getAbsolutePath(), stored.getAbsolutePath());

        store.deleteMessage(user, photo("alice@localhost", stored, user));
        // A chat whose contact is gone from the roster is not re-encrypted: its attachment is deleted.
        File orphan = new File(stored.getParentFile(), "orphan.bin");
        Crypter.encryptFileDes("old-attach-key", plain.getAbsolutePath(), orphan.getAbsolutePath());
        store.deleteMessage(user, photo("bob@localhost", orphan, user));

        // reencryptAllAccounts must report success, and by the time it returns the orphan file
        // must already be gone.
        assertTrue(DataReencryptor.reencryptAllAccounts(app, "old-attach-key", "new-attach-key"));
        assertFalse(orphan.exists());

        File back = new File(app.getCacheDir(), "back.bin");
        // Decrypting with the new key and getting the original bytes back shows the file no longer
        // depends on the old key.
        Crypter.decryptFileDes("new-attach-key", stored.getAbsolutePath(), back.getAbsolutePath());
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
    }

    /**
     * Builds a finished photo message whose id is the file name and whose attachment points at the
     * file's absolute path and current length, with status complete and load progress 1.
     */
    private static Message2 photo(String from, File file, UserAccount user) {
        Message2 photo = Message2.create("", from, user.getJid(), new Date());
        photo.setMessageId(file.getName());
        photo.setMessageType(MessageType.PHOTO);
        FileAttachment attachment = new FileAttachment(file.getName(), true);
        attachment.setPath(file.getAbsolutePath());
        attachment.setSize(file.length());
        attachment.setStatus(FileTransfer.Status.complete);
        attachment.setLoadProgress(1);
        photo.setAttachment(attachment);
        return photo;
    }
}
