package com.ixderia.securechat.crypto;

import static org.junit.Assert.assertArrayEquals;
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
        store.deleteContact(user, ChatDatabaseTest.contact("alice@localhost"));

        byte[] content = "attachment body".getBytes("UTF-8");
        File plain = new File(app.getCacheDir(), "plain.bin");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(content);
        }
        File stored = new File(AppFiles.getAttachDir(app, user.getJid()), "photo.bin");
        stored.getParentFile().mkdirs();
        Crypter.encryptFileDes("old-attach-key", plain.getAbsolutePath(), stored.getAbsolutePath());

        Message2 photo = Message2.create("", "alice@localhost", user.getJid(), new Date());
        photo.setMessageType(MessageType.PHOTO);
        FileAttachment attachment = new FileAttachment("photo.bin", true);
        attachment.setPath(stored.getAbsolutePath());
        attachment.setSize(stored.length());
        attachment.setStatus(FileTransfer.Status.complete);
        attachment.setLoadProgress(1);
        photo.setAttachment(attachment);
        store.deleteMessage(user, photo);

        assertTrue(DataReencryptor.reencryptAllAccounts(app, "old-attach-key", "new-attach-key"));

        File back = new File(app.getCacheDir(), "back.bin");
        Crypter.decryptFileDes("new-attach-key", stored.getAbsolutePath(), back.getAbsolutePath());
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
    }
}
