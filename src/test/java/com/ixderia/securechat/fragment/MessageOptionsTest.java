/*
 * Long-presses the newest message bubble to open the options dialog, then uses its copy, forward
 * and delete buttons in turn on a plain text from frank. Copy is checked through the clipboard.
 * Forward is checked by running ForwardMessageActivity from its recorded intent and waiting for
 * the chat list to grow. Delete is checked by confirming the alert and waiting for the
 * removed-message text in the newest bubble. options reopens the dialog each time, so each button
 * acts on whatever bubble is newest at that moment.
 */
package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ForwardMessageActivity;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MessageOptionsTest extends ChatTestBase {
    ListView list;
    ChatFragment chat;

    /**
     * Assumes the list has at least one row; the first wait checks the count before calling it.
     */
    View lastBubble() {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    DialogFragment options() throws Exception {
        // Long-presses the text view inside the newest bubble. The dialog fragment is then waited
        // for by its tag, because it only appears after the looper runs.
        lastBubble().findViewById(R.id.textview_bubble_message).performLongClick();
        idleUntil("options", () -> chat.getFragmentManager().findFragmentByTag("MessageOptionsDialog.tag") != null);
        return (DialogFragment) chat.getFragmentManager().findFragmentByTag("MessageOptionsDialog.tag");
    }

    @Test
    public void copyForwardDelete() throws Exception {
        chat = openChat();
        // Plain text from frank is shown once the security setting allows plain text.
        SecureChat.getModel().getCurrentRoom().setFlag26(false);
        Message hi = new Message(JidCreate.entityBareFrom(ERIN), Message.Type.chat);
        hi.setBody("hi erin");
        frank.sendStanza(hi);
        list = chat.getView().findViewById(R.id.listview_messages);
        idleUntil("bubble", () -> list.getAdapter().getCount() >= 1
                && texts(lastBubble()).contains("hi erin"));

        options().getDialog().findViewById(R.id.dialog_button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) nav.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi erin", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        options().getDialog().findViewById(R.id.dialog_button_forward).performClick();
        Intent forward = shadowOf(nav.get()).getNextStartedActivity();
        assertEquals(ForwardMessageActivity.class.getName(), forward.getComponent().getClassName());
        // Forwarded to frank, the text is sent as the chat sends it, and so stored in the chat.
        ActivityController<ForwardMessageActivity> picker = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup();
        ListView roster = picker.get().findViewById(R.id.listview_roster);
        idleUntil("roster", () -> roster.getAdapter().getCount() > 0);
        roster.getAdapter().getView(0, null, roster).performClick();
        // The row count is taken before the done click, so the wait below can detect the forwarded
        // text being added to this chat.
        int before = list.getAdapter().getCount();
        shadowOf(picker.get()).clickMenuItem(R.id.action_done);
        picker.pause().stop().destroy();
        idleUntil("forwarded", () -> list.getAdapter().getCount() > before);

        // After forwarding, the newest bubble is the row that was added, so that is the one
        // deleted here.
        options().getDialog().findViewById(R.id.dialog_button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String removed = nav.get().getString(R.string.CHAT_MESSAGE_REMOVED);
        // A deleted message stays in the list, and its bubble shows the removed-message string
        // instead of its text.
        idleUntil("deleted", () -> texts(lastBubble()).contains(removed));
    }
}
