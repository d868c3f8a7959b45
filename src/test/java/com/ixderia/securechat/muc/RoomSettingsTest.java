/*
 * Drives the room settings screen as the room's owner against a live XMPP server on localhost. The
 * owner renames the room, grants and revokes admin, kicks kate, invites her again, and finally
 * leaves. option() finds kate's row by binding adapter rows by hand and then picks an item from
 * the occupant options sheet. openLoaded() reopens the screen until the owner-only rename control
 * is active. Results are checked through kate's own connection or through the roles the app stored
 * (roleOf).
 */
package com.ixderia.securechat.muc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.muc.mvc.RoomSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;

public class RoomSettingsTest extends MucTestBase {
    private static final String KATE = "kate\\40localhost";

    /** Taps the occupant's row in a list of the settings screen, then an item of the options sheet. */
    private static void option(RoomSettingsActivity screen, int list, View.OnClickListener pick) throws Exception {
        RecyclerView rv = (RecyclerView) screen.findViewById(list);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each position gets a freshly created and bound holder rather than a laid-out child,
            // so rows outside any visible area are checked too.
            RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.item_occupant_name)).getText().toString().startsWith("kate")) {
                row.itemView.performClick();
                // The click only posts the options sheet; idling lets it be added under its tag.
                idle(100);
                DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("OOD.TAG");
                assertNotNull(sheet);
                // The callback receives the sheet's root view and clicks one of its items itself.
                pick.onClick(sheet.getView());
                return;
            }
        }
        throw new AssertionError("no row for kate");
    }

    /**
     * The settings screen as the contact sheet starts it, once its member load is done. Opening it
     * also re-enters the room (checkRoomActive), and a moderator query made while the app is between
     * leave and join finds no owner; the screen is then opened again.
     */
    private RoomSettingsActivity openLoaded(String room) throws Exception {
        // With attempt running 0, 1, 2, at most three screens are opened; the third is returned
        // even without the owner controls, so the test fails on the later steps rather than here.
        // Each opened screen is torn down in logOut.
        for (int attempt = 0; ; attempt++) {
            RoomSettingsActivity screen = open(RoomSettingsActivity.class,
                    new Intent(SecureChat.getInstance(), RoomSettingsActivity.class).putExtra("room_jid", room));
            // A gone progress view marks the end of the member load.
            waitFor(() -> screen.findViewById(R.id.include_progress).getVisibility() == View.GONE);
            // A click listener on the rename field is the sign that the load found this account as
            // owner.
            if (screen.findViewById(R.id.muc_settings_room_name_change_tv).hasOnClickListeners() || attempt == 2) {
                return screen;
            }
            // Real time passes before retrying, so the app can finish re-entering the room.
            Thread.sleep(500);
        }
    }

    @Test
    public void ownerRenamesListsGrantsRevokesKicksAndInvites() throws Exception {
        String room = createRoom();
        MultiUserChat peerRoom = peerJoins(room);
        RoomSettingsActivity screen = openLoaded(room);
        // The name is editable once the member load has found this account as the room's owner.
        screen.findViewById(R.id.muc_settings_room_name_change_tv).performClick();
        ((EditText) screen.findViewById(R.id.muc_settings_room_name_change_et)).setText("w6 team");
        screen.findViewById(R.id.muc_settings_accept_room_name).performClick();
        // The new name is checked as the subject seen by kate's own connection, which proves it
        // reached the server.
        waitFor(() -> "w6 team".equals(peerRoom.getSubject()));

        option(screen, R.id.settings_muc_participants_list, v -> v.findViewById(R.id.dialog_occupant_add_admin_tv).performClick());
        waitFor(() -> "admin".equals(roleOf(room, KATE)));
        // Revoking starts from the admins list, where kate now appears after the grant.
        option(screen, R.id.settings_muc_admins_list, v -> v.findViewById(R.id.dialog_occupant_remove_admin_tv).performClick());
        waitFor(() -> "member".equals(roleOf(room, KATE)));

        // After the sheet item tagged "1" is picked, kate's connection must see itself out of the
        // room.
        option(screen, R.id.settings_muc_participants_list, v -> v.findViewWithTag("1").performClick());
        waitFor(() -> !peerRoom.isJoined());

        // The listener is registered before the click so the invitation cannot arrive unobserved.
        LinkedBlockingQueue<String> invitations = invitations(peer);
        screen.findViewById(R.id.settings_muc_add_people_rl).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Stands in for the contact picker's answer, with kate as the only contact chosen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "selected_contacts_list", new ArrayList<>(Collections.singletonList(PEER))));
        // Skips older invitations still held by the server and waits for this room's.
        awaitInvitation(invitations, room);
    }

    @Test
    public void leavingTheRoomClosesTheScreenAndDropsTheRoom() throws Exception {
        String room = createRoom();
        MultiUserChat peerRoom = peerJoins(room);
        RoomSettingsActivity screen = open(RoomSettingsActivity.class,
                new Intent(SecureChat.getInstance(), RoomSettingsActivity.class).putExtra("room_jid", room));
        screen.findViewById(R.id.settings_muc_leave_room_cv).performClick();
        idle(100);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LeaveGroupChatDialog.TAG");
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click and the screen's finish are posted, so the looper runs before the
        // checks.
        idle(100);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("leave_room", false));
        // One occupant left means only kate remains after the app's account leaves.
        waitFor(() -> peerRoom.getOccupantsCount() == 1);
        waitFor(() -> SecureChat.getModel().getContactById(room) == null);
    }
}
