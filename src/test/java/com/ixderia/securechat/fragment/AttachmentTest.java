/*
 * Drives one attachment scenario through the chat screen against a peer client. The stages are:
 * send an image through the attachment dialog and file browser, receive one that has to be
 * accepted in its bubble, open it in the image viewer, save a plain copy, and refuse a third
 * offer. Each stage waits with idleUntil on a UI or transfer condition. The stages must run in
 * this order, because later ones act on lastBubble(), the last bubble the previous stage left.
 * openChatWithPeer, frankAccepts, frankSends, browse, chat, nav and frank are inherited from
 * MediaTestBase.
 */
package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AttachmentTest extends MediaTestBase {
    /**
     * The image bytes are kept inline, so no resource file is needed; the same bytes go into every
     * transfer and every byte-for-byte comparison.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test
    public void sendReceiveOpenSave() throws Exception {
        openChatWithPeer();
        // A queue that receives the file the peer gets, so the test can wait for it and then read
        // its bytes.
        BlockingQueue<File> atFrank = frankAccepts();

        // Attachment button, "file", the browser: the photo goes to frank over XEP-0096.
        Files.write(new File(Environment.getExternalStorageDirectory(), "cat.png").toPath(), PNG);
        // The click opens a dialog fragment found by tag, and the file option is then looked up
        // inside that fragment's dialog.
        chat.getView().findViewById(R.id.button_chat_attachment).performClick();
        idleUntil("dialog", () -> chat.getFragmentManager().findFragmentByTag("AddAttachmentDialog.tag") != null);
        ((DialogFragment) chat.getFragmentManager().findFragmentByTag("AddAttachmentDialog.tag")).getDialog()
                .findViewById(R.id.view_attachment_file).performClick();
        browse(nav.get(), "cat.png");
        idleUntil("at frank", () -> !atFrank.isEmpty());
        // take cannot block here, because idleUntil has already seen the queue non-empty.
        assertArrayEquals(PNG, Files.readAllBytes(atFrank.take().toPath()));

        // frank sends a photo back: with auto-accept off the bubble offers it, accepting fetches it.
        SecureChat.getModel().getCurrentRoom().setFlag24(false);
        OutgoingFileTransfer out = frankSends("dog.png", PNG);
        // Both conditions must hold: the file name appears among the last bubble's text views, and
        // its accept button is visible.
        idleUntil("offer", () -> texts(lastBubble()).contains("dog.png")
                && lastBubble().findViewById(R.id.accept).getVisibility() == View.VISIBLE);
        lastBubble().findViewById(R.id.accept).performClick();
        // findViewById can return null until the bubble contains the save button, hence the null
        // check before reading its visibility.
        idleUntil("fetched", () -> out.isDone() && lastBubble().findViewById(R.id.button_save_decrypted) != null
                && lastBubble().findViewById(R.id.button_save_decrypted).getVisibility() == View.VISIBLE);
        // Once done, the sender's transfer must have ended complete rather than refused or in
        // error.
        assertEquals(OutgoingFileTransfer.Status.complete, out.getStatus());

        // Tapping it opens the photo viewer.
        lastBubble().findViewById(R.id.container_file).performClick();
        Intent[] view = new Intent[1];
        // The one-element array lets the lambda hand out the started intent;
        // getNextStartedActivity removes it from Robolectric's queue, so it is read only here.
        idleUntil("viewer", () -> (view[0] = shadowOf(nav.get()).getNextStartedActivity()) != null);
        assertEquals(ImageActivity.class.getName(), view[0].getComponent().getClassName());
        // The viewer is built from the captured intent, so it shows the file that intent names.
        ActivityController<ImageActivity> viewer = Robolectric.buildActivity(ImageActivity.class, view[0]).setup();
        assertNotNull(((ImageView) viewer.get().findViewById(R.id.imageview_full)).getDrawable());
        // Closing it deletes the decrypted copy.
        viewer.get().finish();
        // The lifecycle is driven down by hand after finish; only then is the path extra checked
        // for a deleted file.
        viewer.pause().stop().destroy();
        assertFalse(new File(view[0].getStringExtra("ImageActivity.EXTRA_PATH")).exists());

        // Save: a folder from the browser gets a plain copy.
        lastBubble().findViewById(R.id.button_save_decrypted).performClick();
        // The value browse returns is used as the target folder, and the copy must keep the
        // received file name.
        File saved = new File(browse(nav.get(), null), "dog.png");
        idleUntil("saved", saved::exists);
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));

        // Another offer turned down with the bubble's cancel button: frank's transfer ends refused
        // and his app is told which message was cancelled (its id in the body).
        BlockingQueue<Stanza> notices = new ArrayBlockingQueue<>(1);
        // The listener is registered before the offer so the notice cannot slip by; the filter
        // matches the stanza id cancel_file, and the one-slot queue keeps the first match.
        frank.addAsyncStanzaListener(notices::add, stanza -> "cancel_file".equals(stanza.getStanzaId()));
        OutgoingFileTransfer refused = frankSends("cow.png", PNG);
        idleUntil("second offer", () -> texts(lastBubble()).contains("cow.png"));
        lastBubble().findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("refused", refused::isDone);
        assertEquals(OutgoingFileTransfer.Status.refused, refused.getStatus());
        idleUntil("notice", () -> !notices.isEmpty());
        // Only a non-empty body is required, not any particular contents.
        assertFalse(((Message) notices.take()).getBody().isEmpty());
    }
}
