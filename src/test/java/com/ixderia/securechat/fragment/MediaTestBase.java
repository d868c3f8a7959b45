package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.FileBrowserActivity;
import com.ixderia.securechat.bridge.packet.PresenceOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The chat with frank, whose client is one of the app's own kind (resource "Smack", capability flags). */
public abstract class MediaTestBase extends ChatTestBase {
    ChatFragment chat;

    /** frank says what he takes (files, photos, voice, video) in his presence, as the app does. */
    ChatFragment openChatWithPeer() throws Exception {
        // Streams go through the server's SOCKS5 proxy (or in-band): a local proxy port is shared by every test JVM.
        Socks5Proxy.setLocalSocks5ProxyEnabled(false);
        chat = openChat();
        frank.disconnect();
        frank = client("frank\\40localhost", "Smack");
        Presence presence = new Presence(Presence.Type.available);
        PresenceOptions.setFlags(presence, 1 | 8 | 32 | 64 | 128 | 2048);
        frank.sendStanza(presence);
        // Another device of erin's renames him: the app reloads his roster entry, his presence with it.
        XMPPTCPConnection erin = client("erin\\40localhost");
        Roster.getInstanceFor(erin).reloadAndWait();
        Roster.getInstanceFor(erin).getEntry(JidCreate.bareFrom(FRANK)).setName("frank" + System.nanoTime());
        erin.disconnect();
        idleUntil("flags", () -> SecureChat.getModel().getContactById(FRANK).isFlag128());
        return chat;
    }

    /** frank takes whatever is offered to him; the queue gives the finished files. */
    BlockingQueue<File> frankAccepts() {
        BlockingQueue<File> got = new ArrayBlockingQueue<>(4);
        FileTransferManager.getInstanceFor(frank).addFileTransferListener(request -> {
            try {
                IncomingFileTransfer in = request.accept();
                File file = new File(Files.createTempDirectory("frank").toFile(), request.getFileName());
                in.recieveFile(file);
                while (!in.isDone()) Thread.sleep(50);
                got.add(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return got;
    }

    /** frank sends a file to erin's app. */
    OutgoingFileTransfer frankSends(String name, byte[] content) throws Exception {
        File file = new File(Files.createTempDirectory("frank").toFile(), name);
        Files.write(file.toPath(), content);
        // To the app's own resource: erin's other clients (this test's "peer", an earlier test's app) may still count as present.
        OutgoingFileTransfer out = FileTransferManager.getInstanceFor(frank).createOutgoingFileTransfer(
                JidCreate.entityFullFrom(ERIN + "/" + SecureChat.getModel().getCurrentRoom().getResource()));
        out.sendFile(file, name);
        return out;
    }

    /** Runs the file browser the screen started, picks name (or the folder shown, for null) and hands back its result. */
    static String browse(Activity host, String name) throws Exception {
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<FileBrowserActivity> browser = Robolectric.buildActivity(FileBrowserActivity.class, started).setup();
        ListView files = browser.get().findViewById(R.id.fileListView);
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
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    View lastBubble() {
        ListView list = chat.getView().findViewById(R.id.listview_messages);
        int count = list.getAdapter().getCount();
        return count == 0 ? new View(nav.get()) : list.getAdapter().getView(count - 1, null, list);
    }
}
