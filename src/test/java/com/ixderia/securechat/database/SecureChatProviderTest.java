package com.ixderia.securechat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.connection.MessageStore;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.session.UserAccount;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account database as the model uses it: ProviderChatStore -> SecureChatProvider -> DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class SecureChatProviderTest {

    private ChatService model;
    private MessageStore store;
    private UserAccount account;

    @Before
    public void openAccountDatabase() {
        model = SecureChat.getModel();
        store = model.getDatabase();
        account = new UserAccount("alice", "secret");
        account.setDomain("localhost");
        account.setStatusText("key-1");
        model.subscribeRoom(account);
        assertTrue(store.isOpen());          // METHOD_INIT opens the file and creates the tables
        store.resetConversation(account);    // the account row
        assertNotEquals(-1L, account.getRowId());
    }

    private Message2 message(String id, String body, long time) {
        Message2 m = Message2.create(body, account.getJid(), "bob@localhost", new Date(time));
        m.setMessageId(id);
        return m;
    }

    @Test
    public void messagesAndRosterAreStoredAndReadBack() {
        Context context = SecureChat.getInstance();
        Contact bob = new Contact();
        bob.setJid("bob@localhost");
        bob.setDisplayName("Bob");
        store.deleteContact(account, bob);   // inserts the roster row
        store.deleteMessage(account, message("m1", "hello", 1000L));
        store.deleteMessage(account, message("m2", "again", 2000L));

        List<Message2> chat = store.getMessagesByJid(account, "bob@localhost");
        assertEquals(2, chat.size());
        assertEquals("hello", chat.get(0).getBody());
        assertEquals("Bob", ChatSqlBuilder.findContactByJid(context, "bob@localhost", account.getRowId()).getDisplayName());

        // messagesUri/1: the newest row only, still in the requested order
        Cursor newest = context.getContentResolver().query(Uri.withAppendedPath(SecureChatProvider.messagesUri, "1"),
                null, null, null, "message_date ASC");
        assertNotNull(newest);
        assertTrue(newest.moveToFirst());
        assertEquals("again", newest.getString(newest.getColumnIndex("body")));
        assertEquals(1, newest.getCount());
        newest.close();
    }

    @Test
    public void rekeyKeepsTheRowsAndAFailedCallReadsFalse() {
        store.deleteMessage(account, message("m1", "kept", 1000L));
        assertTrue(model.isTrustedKey("key-1", "key-2"));   // METHOD_REKEY, then the file is closed
        account.setStatusText("key-2");
        assertTrue(store.isOpen());
        assertEquals("kept", store.getMessagesByJid(account, "bob@localhost").get(0).getBody());
        assertFalse(SecureChatProvider.readResult(null));
    }
}
