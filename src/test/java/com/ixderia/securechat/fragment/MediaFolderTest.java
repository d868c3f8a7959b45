/*
 * Tests the chat's media folder screen with files frank transfers to erin's app. Each test first
 * waits for the transfer's bubble to finish. It then opens the folder through the chat toolbar and
 * reads rows from its RecyclerView, where position 0 is a date header and the files follow. The
 * long test covers playing, forwarding, extracting through the file browser, deleting and
 * multi-select extraction, checking item counts after each step. The other test checks that a
 * photo accepted by hand from its bubble is listed. openFolder sets files, which row and rowAction
 * use.
 */
package com.ixderia.securechat.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ForwardMessageActivity;
import com.ixderia.securechat.activity.MediaFolderActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MediaFolderTest extends MediaTestBase {
    /**
     * Body of the text file; forwarded and extracted copies are compared against it byte for byte.
     */
    static final byte[] TEXT = "shopping list".getBytes();
    RecyclerView files;

    /**
     * A RecyclerView creates view holders only after layout, so the list is measured and laid out
     * in a 1000 by 2000 box before the holder is looked up. A position with no holder makes the
     * itemView access throw.
     */
    View row(int position) {
        files.measure(0, 0);
        files.layout(0, 0, 1000, 2000);
        return files.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row's options menu: forward, extract, delete. */
    void rowAction(int position, int action) {
        row(position).findViewById(R.id.textview_options).performClick();
        // The row's options button opens a popup. The latest popup's content is either a ListView
        // with the android list id inside it, or the ListView itself, so both cases are tried.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(android.R.id.list);
        if (menu == null) menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Passes action as both the position and the id, with a null view, to the popup list's
        // item click.
        menu.performItemClick(null, action, action);
    }

    @Test
    public void listOpenForwardExtractDelete() throws Exception {
        // Every media source reports a duration of 3000 ms, so the shadow player can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openChatWithPeer();
        SecureChat.getModel().getCurrentRoom().setFlag24(true); // auto-accept on (the photo test turns it off)
        BlockingQueue<File> atFrank = frankAccepts();
        // The wait also requires sent.isDone(), so frank's side has finished before the next
        // transfer starts.
        org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer sent = frankSends("hi_ptt.3gp", VoiceNoteTest.SOUND);
        idleUntil("voice note", () -> sent.isDone() && lastBubble().findViewById(R.id.ptt_player_container) != null
                && lastBubble().findViewById(R.id.ptt_player_container).getVisibility() == View.VISIBLE);
        frankSends("notes.txt", TEXT);
        idleUntil("file", () -> texts(lastBubble()).contains("notes.txt")
                && lastBubble().findViewById(R.id.button_save_decrypted).getVisibility() == View.VISIBLE);

        // The chat menu opens the folder: a date, then the two files, newest first.
        ActivityController<MediaFolderActivity> folder = openFolder();
        idleUntil("listed", () -> files.getAdapter().getItemCount() == 3);
        // notes.txt was sent second, so finding it at position 1 matches the newest-first order,
        // with the voice note at 2.
        assertTrue(texts(row(1)).contains("notes.txt"));
        // Robolectric's toasts have no view, which the folder's own toast asks for.
        Object presenter = field(folder.get(), "presenter");
        ((Toast) field(presenter, "toast")).setView(new View(folder.get()));

        // A tap on the voice note plays it.
        row(2).performClick();
        // The tap on the voice note's row opens an AudioPlayerFragment in the folder activity, not
        // in the chat.
        idleUntil("player", () -> folder.get().getSupportFragmentManager().findFragmentByTag("AudioPlayerFragment.tag") != null);
        AudioPlayerFragment audio = (AudioPlayerFragment) folder.get().getSupportFragmentManager().findFragmentByTag("AudioPlayerFragment.tag");
        assertTrue(audio.mediaPlayer.isPlaying());
        audio.dismiss();

        // Forward the file to a contact picked from the roster.
        rowAction(1, 0);
        // The started intent is only recorded; the picker is built from it here and run by hand.
        Intent forward = shadowOf(folder.get()).getNextStartedActivity();
        assertEquals(ForwardMessageActivity.class.getName(), forward.getComponent().getClassName());
        ActivityController<ForwardMessageActivity> picker = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup();
        ListView roster = picker.get().findViewById(R.id.listview_roster);
        idleUntil("roster", () -> roster.getAdapter().getCount() > 0);
        // The first roster row is picked; the forwarded file arriving in atFrank shows that it
        // reached frank.
        roster.getAdapter().getView(0, null, roster).performClick();
        shadowOf(picker.get()).clickMenuItem(R.id.action_done);
        picker.pause().stop().destroy();
        // The frankAccepts listener adds a file only after its transfer is done, so a non-empty
        // queue means the content is complete.
        idleUntil("forwarded", () -> !atFrank.isEmpty());
        assertArrayEquals(TEXT, Files.readAllBytes(atFrank.take().toPath()));
        // The forwarded copy is a new file in the same chat, so the folder grows to four rows.
        idleUntil("forwarded copy listed", () -> files.getAdapter().getItemCount() == 4);

        // Extract the received one (the copy sent is listed beside it, in date order) to a folder chosen in the file browser.
        java.lang.reflect.Method fileAt = MediaFolderActivity.class.getDeclaredMethod("getFileAt", int.class);
        fileAt.setAccessible(true);
        // Rows 1 and 2 hold the two notes.txt entries. If row 1's sender starts with frank, row 1
        // is the received one; otherwise it is row 2.
        int received = ((com.ixderia.securechat.message.Message2) fileAt.invoke(folder.get(), 1)).getFrom().startsWith("frank") ? 1 : 2;
        rowAction(received, 1);
        // browse with null accepts the folder the browser shows and returns the external storage
        // directory, where the extracted file is expected.
        File extracted = new File(browse(folder.get(), null), "notes.txt");
        idleUntil("extracted", extracted::exists);
        assertArrayEquals(TEXT, Files.readAllBytes(extracted.toPath()));

        // Delete the copy: it leaves the folder.
        rowAction(3 - received, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back to three rows once the confirmed delete has run.
        idleUntil("deleted", () -> files.getAdapter().getItemCount() == 3);

        // A long press starts a selection; both files selected, the action bar extracts them together.
        row(1).performLongClick();
        // The long press started the action mode with row 1 selected, so this plain click adds row
        // 2 to the selection instead of opening it.
        row(2).performClick();
        ((ActionMode) field(folder.get(), "mActionMode")).getMenu().performIdentifierAction(R.id.action_extract, 0);
        File voice = new File(browse(folder.get(), null), "hi_ptt.3gp");
        // Only the voice note's file is waited on.
        idleUntil("both extracted", voice::exists);

        // A selected file that is gone from storage is reported as such, not as saved.
        assertTrue(new File(((com.ixderia.securechat.message.Message2) fileAt.invoke(folder.get(), 1)).getAttachment().getPath()).delete());
        row(1).performLongClick();
        ((ActionMode) field(folder.get(), "mActionMode")).getMenu().performIdentifierAction(R.id.action_extract, 0);
        // The toast count is taken before the browser returns, so the wait below only passes on a
        // toast raised by this extraction.
        int shown = ShadowToast.shownToastCount();
        browse(folder.get(), null);
        idleUntil("reported", () -> ShadowToast.shownToastCount() > shown);
        // Half a second of real time, not looper time, passes before the latest toast's text is
        // read.
        Thread.sleep(500);
        assertEquals(folder.get().getString(R.string.file_does_not_exist), ShadowToast.getTextOfLatestToast());
        folder.pause().stop().destroy();
    }

    /** A photo accepted from its bubble is listed in the chat's media folder. */
    @Test
    public void acceptedPhotoIsListed() throws Exception {
        openChatWithPeer();
        SecureChat.getModel().getCurrentRoom().setFlag24(false); // auto-accept off: the bubble offers it
        OutgoingFileTransfer out = frankSends("dog.png", AttachmentTest.PNG);
        idleUntil("offer", () -> texts(lastBubble()).contains("dog.png")
                && lastBubble().findViewById(R.id.accept).getVisibility() == View.VISIBLE);
        // Accepting starts the fetch. The wait then needs both frank's transfer to be done and the
        // save button to be shown.
        lastBubble().findViewById(R.id.accept).performClick();
        idleUntil("fetched", () -> out.isDone() && lastBubble().findViewById(R.id.button_save_decrypted) != null
                && lastBubble().findViewById(R.id.button_save_decrypted).getVisibility() == View.VISIBLE);

        ActivityController<MediaFolderActivity> folder = openFolder();
        // a date, then the photo
        idleUntil("listed", () -> files.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(1)).contains("dog.png"));
        folder.pause().stop().destroy();
    }

    /** The chat menu opens the media folder. */
    ActivityController<MediaFolderActivity> openFolder() {
        // Calls the fragment's toolbar handler with the menu item directly. The folder activity it
        // starts is then built from the recorded intent and set up.
        chat.onToolbarItemSelected(((Toolbar) chat.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_shared_media_files));
        ActivityController<MediaFolderActivity> folder =
                Robolectric.buildActivity(MediaFolderActivity.class, shadowOf(nav.get()).getNextStartedActivity()).setup();
        // Sets the field that row and rowAction use, so openFolder must run before either of them.
        files = folder.get().findViewById(R.id.recycler_files);
        return folder;
    }

    /**
     * getDeclaredField looks only at the owner's exact class, not its superclasses, so a field
     * declared in a parent class throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
