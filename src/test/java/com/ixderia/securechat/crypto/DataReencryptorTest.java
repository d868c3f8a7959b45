package com.ixderia.securechat.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.connection.MessageStore;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;

import biz.calnovan.Crypter;

import java.io.File;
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
    public void attachmentReadsBackWithTheNewKey() throws Throwable {
        SecureChat app = SecureChat.getInstance();
        ChatService model = SecureChat.getModel();
        MessageStore store = model.getDatabase();
        UserAccount account = new UserAccount("alice", "secret");
        account.setDomain("localhost");
        account.setStatusText("old-key-0");
        model.subscribeRoom(account);
        assertTrue(store.isOpen());
        store.resetConversation(account);

        byte[] plain = "a photo".getBytes("UTF-8");
        File clear = new File(app.getCacheDir(), "clear.jpg");
        Files.write(clear.toPath(), plain);
        File stored = AppFiles.createAttachFile(app, account.getJid());
        stored.getParentFile().mkdirs();
        Crypter.encryptFileDes("old-key-0", clear.getPath(), stored.getPath());

        Contact bob = new Contact();
        bob.setJid("bob@localhost");
        store.deleteContact(account, bob);                  // roster row
        Message2 photo = Message2.create("", account.getJid(), "bob@localhost", new Date());
        photo.setMessageId("p1");
        photo.setMessageType(MessageType.PHOTO);
        FileAttachment attachment = new FileAttachment("clear.jpg", false);
        attachment.setPath(stored.getPath());
        attachment.setSize(plain.length);
        attachment.setStatus(FileTransfer.Status.complete);
        attachment.setLoadProgress(1);
        photo.setAttachment(attachment);
        store.deleteMessage(account, photo);                // message row

        assertTrue(DataReencryptor.reencryptAllAccounts(app, "old-key-0", "new-key-1"));
        File back = new File(app.getCacheDir(), "back.jpg");
        Crypter.decryptFileDes("new-key-1", stored.getPath(), back.getPath());
        assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
    }
}
