package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.FileBrowserActivity;
import com.ixderia.securechat.activity.ImageActivity;
import com.ixderia.securechat.bridge.packet.PresenceOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AttachmentTest extends ChatTestBase {
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** frank's client says what it takes (files, photos, voice, video), as the app's own presence does. */
    ChatFragment openChatWithPeer() throws Exception {
        ChatFragment chat = openChat();
        frank.disconnect();
        frank = client("frank\\40localhost", "Smack");
        Presence presence = new Presence(Presence.Type.available);
        PresenceOptions.setFlags(presence, 1 | 8 | 32 | 64 | 128 | 2048);
        frank.sendStanza(presence);
        // Another device of erin's renames him: the app reloads his roster entry, his presence with it.
        org.jivesoftware.smack.tcp.XMPPTCPConnection erin = client("erin\\40localhost");
        Roster.getInstanceFor(erin).reloadAndWait();
        Roster.getInstanceFor(erin).getEntry(JidCreate.bareFrom(FRANK)).setName("frank" + System.nanoTime());
        erin.disconnect();
        idleUntil("flags", () -> SecureChat.getModel().getContactById(FRANK).isFlag128());
        return chat;
    }

    /** Runs the file browser the screen started, picks name (or the folder shown, for null) and hands back its result. */
    static String browse(Activity host, String name) throws Exception {
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<FileBrowserActivity> browser = Robolectric.buildActivity(FileBrowserActivity.class, started).setup();
        ListView files = browser.get().findViewById(R.id.fileListView);
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (name == null) {
            shadowOf(browser.get()).clickMenuItem(R.id.action_done);
        } else {
            for (int i = 0; i < files.getCount(); i++) {
                if (name.equals(files.getItemAtPosition(i).toString())) shadowOf(files).performItemClick(i);
            }
        }
        assertTrue(browser.get().isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(browser.get()).getResultCode(), shadowOf(browser.get()).getResultIntent());
        browser.pause().stop().destroy();
        return dir;
    }

    View lastBubble(ChatFragment chat) {
        ListView list = chat.getView().findViewById(R.id.listview_messages);
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void sendReceiveOpenSave() throws Exception {
        ChatFragment chat = openChatWithPeer();
        BlockingQueue<IncomingFileTransfer> got = new ArrayBlockingQueue<>(2);
        File atFrank = File.createTempFile("frank", ".png");
        FileTransferManager.getInstanceFor(frank).addFileTransferListener(request -> {
            try {
                IncomingFileTransfer in = request.accept();
                in.recieveFile(atFrank);
                got.add(in);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // Attachment button, "file", the browser: the photo goes to frank over XEP-0096.
        Files.write(new File(Environment.getExternalStorageDirectory(), "cat.png").toPath(), PNG);
        chat.getView().findViewById(R.id.button_chat_attachment).performClick();
        idleUntil("dialog", () -> chat.getFragmentManager().findFragmentByTag("AddAttachmentDialog.tag") != null);
        ((DialogFragment) chat.getFragmentManager().findFragmentByTag("AddAttachmentDialog.tag")).getDialog()
                .findViewById(R.id.view_attachment_file).performClick();
        browse(nav.get(), "cat.png");
        idleUntil("at frank", () -> !got.isEmpty() && got.peek().isDone());
        assertArrayEquals(PNG, Files.readAllBytes(atFrank.toPath()));

        // frank sends a photo back: with auto-accept off the bubble offers it, accepting fetches it.
        SecureChat.getModel().getCurrentRoom().setFlag24(false);
        File fromFrank = File.createTempFile("dog", ".png");
        Files.write(fromFrank.toPath(), PNG);
        OutgoingFileTransfer out = FileTransferManager.getInstanceFor(frank).createOutgoingFileTransfer(
                Roster.getInstanceFor(frank).getPresence(JidCreate.bareFrom(ERIN)).getFrom().asEntityFullJidIfPossible());
        out.sendFile(fromFrank, "dog");
        idleUntil("offer", () -> texts(lastBubble(chat)).contains(fromFrank.getName())
                && lastBubble(chat).findViewById(R.id.accept).getVisibility() == View.VISIBLE);
        lastBubble(chat).findViewById(R.id.accept).performClick();
        idleUntil("fetched", () -> out.isDone() && lastBubble(chat).findViewById(R.id.button_save_decrypted) != null
                && lastBubble(chat).findViewById(R.id.button_save_decrypted).getVisibility() == View.VISIBLE);
        assertEquals(OutgoingFileTransfer.Status.complete, out.getStatus());

        // Tapping it opens the photo viewer.
        lastBubble(chat).findViewById(R.id.container_file).performClick();
        Intent[] view = new Intent[1];
        idleUntil("viewer", () -> (view[0] = shadowOf(nav.get()).getNextStartedActivity()) != null);
        assertEquals(ImageActivity.class.getName(), view[0].getComponent().getClassName());
        ActivityController<ImageActivity> viewer = Robolectric.buildActivity(ImageActivity.class, view[0]).setup();
        assertTrue(((android.widget.ImageView) viewer.get().findViewById(R.id.imageview_full)).getDrawable() != null);
        viewer.pause().stop().destroy();

        // Save: a folder from the browser gets a plain copy.
        lastBubble(chat).findViewById(R.id.button_save_decrypted).performClick();
        String dir = browse(nav.get(), null);
        File saved = new File(dir, fromFrank.getName());
        idleUntil("saved", saved::exists);
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
    }
}
