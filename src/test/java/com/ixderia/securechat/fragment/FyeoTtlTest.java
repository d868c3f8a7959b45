/*
 * Checks the for-your-eyes-only path in both directions. On the sending side, the history-mode
 * sheet leads to a timer dialog whose two seek bars set indexes on frank's contact. The next text
 * sent must then carry the flag, time and TTL that MessageOptions reads from the stanza. On the
 * receiving side, a text from frank with a time of 1 shows as the newest bubble, is stored as read
 * with a trigger time, and then leaves the list. ChatTextTest.next does the stanza waiting.
 */
package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.bridge.packet.MessageOptions;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.message.Message2;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;

public class FyeoTtlTest extends ChatTestBase {
    /**
     * Depth-first search for the first SeekBar in a view tree, starting with v itself. It returns
     * null when there is none, and also for a null v, since instanceof is false for null.
     */
    static SeekBar seekBar(View v) {
        if (v instanceof SeekBar) return (SeekBar) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            SeekBar s = seekBar(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    @Test
    public void fyeoAndTtlFromTheirDialogGoWithTheText() throws Exception {
        ChatFragment chat = openChat();
        BlockingQueue<Message> got = new ArrayBlockingQueue<>(10);
        ChatManager.getInstanceFor(frank).addIncomingListener((from, message, c) -> got.add(message));

        chat.getView().findViewById(R.id.button_chat_history_mode).performClick();
        idleUntil("sheet", () -> chat.getFragmentManager().findFragmentByTag("HMSD.TAG") != null);
        ((DialogFragment) chat.getFragmentManager().findFragmentByTag("HMSD.TAG")).getDialog()
                .findViewById(R.id.radiobutton_fyeo).performClick();
        idleUntil("timers", () -> chat.getFragmentManager().findFragmentByTag("FYEOTTLDF.TAG") != null);
        View timers = ((DialogFragment) chat.getFragmentManager().findFragmentByTag("FYEOTTLDF.TAG")).getDialog()
                .getWindow().getDecorView();
        // Progress values are indexes. The test only asserts that they land on the contact as 2
        // and 1, and later that the time and TTL derived from them are positive.
        seekBar(timers.findViewById(R.id.timer_seek_bar_fyeo)).setProgress(2);
        seekBar(timers.findViewById(R.id.timer_seek_bar_ttl)).setProgress(1);
        timers.findViewById(R.id.button_dialog_ok).performClick();
        Contact contact = SecureChat.getModel().getContactById(FRANK);
        assertEquals(2, contact.getFyeoTimeIndex());
        assertEquals(1, contact.getFyeoTtlIndex());

        // Typing asks frank for OTR; he has none, so after the OTR check the text goes out plain.
        EditText input = chat.getView().findViewById(R.id.edittext_chat_input);
        // Only the text is set here, with no click. The stanza awaited next is the OTR query that
        // the typing sets off.
        input.setText("for your eyes");
        assertTrue(ChatTextTest.next(got).getBody().startsWith("?OTR"));
        // The same one-second clock advance as in ChatTextTest, again capped at 100 seconds.
        for (int i = 0; i < 100 && contact.isOtrAvailable(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        SecureChat.getModel().getCurrentRoom().setFlag26(false);
        chat.getView().findViewById(R.id.button_chat_send).performClick();
        Message sent = ChatTextTest.next(got);
        assertEquals("for your eyes", sent.getBody());
        // The stanza must carry the contact's derived time and TTL, not the raw seek bar indexes,
        // as the two asserts below compare.
        assertTrue(MessageOptions.isForYourEyesOnly(sent));
        assertEquals(contact.getFyeoTime(), MessageOptions.getForYourEyesOnlyTime(sent));
        assertEquals(contact.getFyeoTtl(), MessageOptions.getForYourEyesOnlyTTL(sent));
        assertTrue(contact.getFyeoTime() > 0 && contact.getFyeoTtl() > 0);
    }

    /** A for-your-eyes-only text frank sends is read in the open chat and disappears once its time is over. */
    @Test
    public void receivedFyeoTextExpiresInTheOpenChat() throws Exception {
        ChatFragment chat = openChat();
        SecureChat.getModel().getCurrentRoom().setFlag26(false);
        Message text = new Message(JidCreate.entityBareFrom(ERIN), Message.Type.chat);
        text.setBody("burn this");
        MessageOptions.setForYourEyesOnly(text, true);
        // A time of 1 is used so that the bubble's removal follows soon after it is shown.
        MessageOptions.setForYourEyesOnlyTime(text, 1);
        frank.sendStanza(text);
        ListView list = chat.getView().findViewById(R.id.listview_messages);
        // Returns the text of the newest row, or an empty string when the list has no rows. This
        // way the checks below still work once the message is removed and the list may be empty.
        Callable<String> shown = () -> list.getAdapter().getCount() == 0 ? ""
                : texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        idleUntil("bubble", () -> shown.call().contains("burn this"));
        // Stored messages are looked up by this room row id together with the stanza id of the
        // message frank sent.
        long user = SecureChat.getModel().getCurrentRoom().getRowId();
        // Stored read, its countdown started when it was received.
        idleUntil("stored", () -> ChatSqlBuilder.findMessageById(SecureChat.getAppContext(), user, text.getStanzaId()) != null);
        Message2 stored = ChatSqlBuilder.findMessageById(SecureChat.getAppContext(), user, text.getStanzaId());
        assertTrue(stored.isRead() && stored.getFyeoTriggerTime() > 0);
        // Passes once the newest row no longer contains the text, whether another row replaced it
        // or the list became empty.
        idleUntil("gone", () -> !shown.call().contains("burn this"));
    }
}
