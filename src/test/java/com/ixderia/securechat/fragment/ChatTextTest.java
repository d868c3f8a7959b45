/*
 * Drives the open chat with frank under Robolectric. Text typed and sent with the send button is
 * caught by a listener on frank's connection, and a stanza frank sends must show up as the newest
 * bubble. The second test goes through the toolbar's hide action, the PIN screen it starts, and
 * the fragment's result handling. The static helper next is also used by FyeoTtlTest.
 */
package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.PinActivity;
import com.ixderia.securechat.contact.Contact;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;

public class ChatTextTest extends ChatTestBase {
    /**
     * Waits up to about 15 seconds for the next stanza. Each of at most 150 rounds first runs the
     * pending main-looper tasks, so the app's queued sends can happen, and then polls for 100 ms.
     * It returns null if nothing arrived, and then the caller's getBody() throws.
     */
    static Message next(BlockingQueue<Message> got) throws Exception {
        Message m = null;
        for (int i = 0; i < 150 && m == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            m = got.poll(100, TimeUnit.MILLISECONDS);
        }
        return m;
    }

    @Test
    public void sendAndReceiveText() throws Exception {
        ChatFragment chat = openChat();
        // The queue holds 10 stanzas, and add on a full queue throws instead of blocking.
        BlockingQueue<Message> got = new ArrayBlockingQueue<>(10);
        ChatManager.getInstanceFor(frank).addIncomingListener((from, message, c) -> got.add(message));

        // Typing asks frank for OTR, and blank input sends nothing: the first stanza is OTR's query.
        EditText input = chat.getView().findViewById(R.id.edittext_chat_input);
        input.setText("   ");
        chat.getView().findViewById(R.id.button_chat_send).performClick();
        assertTrue(next(got).getBody().startsWith("?OTR"));
        // frank speaks no OTR, so 30 s later OTR counts unavailable and texts go out plain.
        Contact contact = SecureChat.getModel().getContactById(FRANK);
        // Advances the main looper's clock one second at a time until the contact reports OTR
        // unavailable. The loop stops after 100 seconds, so a contact that never flips cannot hang
        // the test.
        for (int i = 0; i < 100 && contact.isOtrAvailable(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The account refuses plain text until the security setting allows it.
        input.setText("hello frank");
        chat.getView().findViewById(R.id.button_chat_send).performClick();
        // Unlike next, this poll does not idle the main looper, so only work done during the click
        // itself could have produced a stanza.
        assertNull(got.poll(2, TimeUnit.SECONDS));
        SecureChat.getModel().getCurrentRoom().setFlag26(false);
        input.setText("hello frank");
        chat.getView().findViewById(R.id.button_chat_send).performClick();
        assertEquals("hello frank", next(got).getBody());
        // A send that succeeds leaves the input field empty.
        assertEquals("", input.getText().toString());

        // Built on frank's side and addressed to erin's bare JID, so no particular resource of
        // erin's is targeted.
        Message hi = new Message(JidCreate.entityBareFrom(ERIN), Message.Type.chat);
        hi.setBody("hi erin");
        frank.sendStanza(hi);
        ListView list = chat.getView().findViewById(R.id.listview_messages);
        // The newest adapter row is rendered fresh with a null convertView and its text is
        // collected, so the check reads what the list would display.
        idleUntil("bubble", () -> list.getAdapter().getCount() >= 2
                && texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).contains("hi erin"));
    }

    @Test
    public void hideChatFromTheChatMenu() throws Exception {
        ChatFragment chat = openChat();
        android.support.v7.widget.Toolbar bar = chat.getView().findViewById(R.id.toolbar);
        // Runs the menu item's action directly on the fragment's toolbar menu, as a tap would.
        bar.getMenu().performIdentifierAction(R.id.action_hide_unhide, 0);
        // The PIN screen asks for a PIN; its OK toggles the chat's hidden flag, not the contact's.
        assertEquals(PinActivity.class.getName(),
                shadowOf(nav.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The started activity is only recorded, not run, so the PIN screen's OK is fed back by
        // hand as request 1700 with no data intent.
        chat.onActivityResult(1700, android.app.Activity.RESULT_OK, null);
        Contact contact = SecureChat.getModel().getContactById(FRANK);
        assertTrue(contact.isHiddenChat());
        assertFalse(contact.isHidden());
        // The item's title switches to the unhide wording, so the toolbar reflects the new state
        // without reopening the chat.
        assertEquals(nav.get().getString(R.string.action_unhide_chat),
                bar.getMenu().findItem(R.id.action_hide_unhide).getTitle().toString());
    }
}
