/*
 * A Robolectric test built on ChatTestBase's login, showChat, idleUntil and texts helpers. It
 * shares plain text into the app: the launcher screen forwards a SEND intent to ShareActivity, and
 * picking the first roster contact finishes the picker. The text must then be the last message in
 * that chat.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.fragment.ChatFragment;
import com.ixderia.securechat.fragment.ChatTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShareIntoAppTest extends ChatTestBase {
    @Test
    public void sharedTextGoesToTheChosenContact() throws Exception {
        // login returns the main screen's intent, kept for showChat after the share.
        Intent main = login();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ActivityController<LoginScreenActivity> launcher = Robolectric.buildActivity(LoginScreenActivity.class, send).setup();
        Intent share = shadowOf(launcher.get()).getNextStartedActivity();
        // If the queue runs out, share becomes null and building the picker fails.
        while (share != null && !ShareActivity.class.getName().equals(share.getComponent().getClassName())) {
            share = shadowOf(launcher.get()).getNextStartedActivity();   // the main screen's earlier starts
        }
        // Having passed the share on, the launcher finishes itself.
        assertTrue(launcher.get().isFinishing());
        launcher.pause().stop().destroy();

        ActivityController<ShareActivity> picker = Robolectric.buildActivity(ShareActivity.class, share).setup();
        ListView roster = picker.get().findViewById(R.id.listview_roster);
        idleUntil("roster", () -> roster.getAdapter().getCount() > 0);
        shadowOf(roster).performItemClick(0);
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();

        ChatFragment chat = showChat(main);
        ListView list = chat.getView().findViewById(R.id.listview_messages);
        // Renders the adapter's last row and checks its texts for the shared string.
        idleUntil("shared text in the chat", () -> list.getAdapter().getCount() > 0
                && texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).contains("look at this"));
    }
}
