package com.ixderia.securechat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.AsmackModel;
import com.ixderia.securechat.connection.MessageStore;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account's chat database through SecureChatProvider, as the model's store (ProviderChatStore) uses it. */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

    /** The signed-in account (UPN ivan@localhost, as the login screen forms it) the provider opens the database for; stored in its users table. */
    public static UserAccount signIn(MessageStore store) {
        UserAccount user = new UserAccount("ivan\\40localhost", "secret1");
        user.setDomain("localhost");
        user.setStatusText("key-1");
        SecureChat.getModel().subscribeRoom(user);
        assertTrue(store.isOpen());
        store.resetConversation(user);
        return user;
    }

    public static Contact contact(String jid) {
        Contact contact = new Contact();
        contact.setJid(jid);
        contact.setDisplayName("Alice");
        return contact;
    }

    @Test
    public void storesAndReadsBackMessagesAndRosterThenRekeysAndWipes() {
        MessageStore store = SecureChat.getModel().getDatabase();
        UserAccount user = signIn(store);
        assertTrue(user.getRowId() > 0);
        assertEquals(user.getRowId(), store.findConversation(user.getLogin()).getRowId());

        store.deleteContact(user, contact("alice@localhost"));
        Message2 sent = Message2.createTextMessage("hello", user.getJid(), "alice@localhost", new Date());
        store.deleteMessage(user, sent);

        Contact stored = ChatSqlBuilder.findContactByJid(SecureChat.getAppContext(), "alice@localhost", user.getRowId());
        assertEquals("Alice", stored.getDisplayName());
        List<Message2> messages = store.getMessagesByJid(user, "alice@localhost");
        assertEquals(1, messages.size());
        assertEquals("hello", messages.get(0).getBody());
        assertEquals(MessageType.TEXT, messages.get(0).getMessageType());

        // Rekey (old key, new key): the database is closed under the new key; the next init reopens it.
        assertTrue(store.hasConversation("key-1", "key-2"));
        user.setStatusText("key-2");
        assertTrue(store.isOpen());
        assertEquals(1, store.getMessagesByJid(user, "alice@localhost").size());

        // Wipe (as the last failed lock attempt does it): the database file goes; the next init starts an empty one.
        File file = SecureChat.getAppContext().getDatabasePath(DatabaseHelper.getDatabaseFileName(user));
        assertTrue(file.exists());
        ((AsmackModel) SecureChat.getModel()).wipeAccountData(SecureChat.getAppContext());
        assertFalse(file.exists());
        assertTrue(store.isOpen());
        assertNotNull(store.getMessagesByJid(user, "alice@localhost"));
        assertTrue(store.getMessagesByJid(user, "alice@localhost").isEmpty());
    }

    /** The chat screen loads messagesUri/N: the newest N rows, still oldest first. */
    @Test
    public void rowLimitKeepsTheNewestMessagesInOrder() {
        MessageStore store = SecureChat.getModel().getDatabase();
        UserAccount user = signIn(store);
        for (int i = 1; i <= 3; i++) {
            Message2 message = Message2.createTextMessage("m" + i, user.getJid(), "alice@localhost", new Date(i * 1000L));
            message.setMessageId("id" + i);
            store.deleteMessage(user, message);
        }
        try (Cursor c = SecureChat.getAppContext().getContentResolver().query(Uri.withAppendedPath(SecureChatProvider.messagesUri, "2"),
                null, "to_name = ?", new String[]{"alice@localhost"}, "message_date ASC")) {
            List<Message2> rows = Message2.listFromCursor(c);
            assertEquals(2, rows.size());
            assertEquals("m2", rows.get(0).getBody());
            assertEquals("m3", rows.get(1).getBody());
        }
    }
}
