/*
 * Exercises group rooms from the app's side against a live server. The tests cover invitations
 * sent to picked contacts, including one who is offline, and an invitee's decline. They also cover
 * accepting and declining invitations from the recent list, and OMEMO-encrypted room messages.
 * peerRoom() builds rooms that kate owns, and tapInvitation() with row() locates invitation rows
 * by the cursor's "jid" column. stored() checks the app's message store through its content
 * provider, and senders() renders every chat bubble to read the shown sender names.
 */
package com.ixderia.securechat.muc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.database.Cursor;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.muc.mvc.RoomSettingsActivity;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.omemo.OmemoManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.omemo.internal.CipherAndAuthTag;
import org.jivesoftware.smackx.omemo.internal.OmemoMessageInformation;
import org.jivesoftware.smackx.omemo.listener.OmemoMucMessageListener;
import org.junit.Test;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

public class RoomTest extends MucTestBase {
    @Test
    public void createdRoomInvitesPickedContactsWhoJoin() throws Exception {
        String room = createRoom();
        // liam was offline when picked, so the app only records him as invited and sends nothing
        // yet.
        waitFor(() -> "invited".equals(roleOf(room, "liam\\40localhost")));
        peerJoins(room);
        assertEquals("member", roleOf(room, "ivan\\40localhost"));
        // liam, offline when picked, is invited once the app sees him come online.
        XMPPTCPConnection liam = connect("liam\\40localhost");
        try {
            awaitInvitation(invitations(liam), room);
        } finally {
            // Disconnecting in finally keeps liam's session from outliving a failed wait.
            liam.disconnect();
        }
    }

    @Test
    public void declinedInvitationDropsTheInvitee() throws Exception {
        String room = createRoom();
        waitFor(() -> "invited".equals(roleOf(room, "liam\\40localhost")));
        assertEquals("invited", roleOf(room, "kate\\40localhost"));
        MultiUserChatManager.getInstanceFor(peer).decline(JidCreate.entityBareFrom(room), JidCreate.entityBareFrom(APP), "");
        // Only the decliner is dropped from the stored occupants; liam's invited entry stays.
        waitFor(() -> roleOf(room, "kate\\40localhost") == null);
        assertEquals("invited", roleOf(room, "liam\\40localhost"));
    }

    @Test
    public void invitationRowsOfTheRecentListDeclineAndAccept() throws Exception {
        MultiUserChat declined = peerRoom(), accepted = peerRoom();
        LinkedBlockingQueue<String> refusals = new LinkedBlockingQueue<>();
        // Collects who refused invitations to the first room, so the decline can be seen from the
        // inviter's side.
        declined.addInvitationRejectionListener((invitee, reason, message, rejection) -> refusals.add(invitee.toString()));
        NavigationActivity main = openMain();
        // Decline tells the inviter and drops the room; accept keeps it (105), entered once its settings open or at the next login.
        tapInvitation(main, declined.getRoom().toString(), R.id.pending_decline_iv);
        // String.valueOf turns a timed-out null poll into "null", so the test fails on the
        // assertion instead of throwing; startsWith tolerates a resource after the bare address.
        assertTrue(String.valueOf(refusals.poll(20, TimeUnit.SECONDS)).startsWith(APP));
        waitFor(() -> row((ListView) main.findViewById(R.id.listview_contacts), declined.getRoom().toString()) < 0);
        String room = accepted.getRoom().toString();
        tapInvitation(main, room, R.id.pending_approve_iv);
        // Accepting only sets the stored subscribe status to 105; the room is not entered yet.
        waitFor(() -> SecureChat.getModel().getContactById(room).getSubscribeStatus() == 105);
        open(RoomSettingsActivity.class, new Intent(main, RoomSettingsActivity.class).putExtra("room_jid", room));
        // Opening the settings screen enters the room, giving two occupants: kate and the app.
        waitFor(() -> accepted.getOccupantsCount() == 2);
    }

    /** A room kate creates and invites the app to; it shows real addresses, so the invitation names kate, not her nickname. */
    private MultiUserChat peerRoom() throws Exception {
        // A nanoTime suffix gives each run a new room name, so rooms kept from earlier runs are
        // not reused.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(
                JidCreate.entityBareFrom("w6-" + System.nanoTime() + "@conference.localhost"));
        room.create(Resourcepart.from("kate\\40localhost"));
        Form form = room.getConfigurationForm().createAnswerForm();
        // Setting whois to "anyone" makes real addresses visible, so the invitation carries kate's
        // address rather than her nickname.
        form.setAnswer("muc#roomconfig_whois", Collections.singletonList("anyone"));
        room.sendConfigurationForm(form);
        room.invite(JidCreate.entityBareFrom(APP), "");
        return room;
    }

    /** Taps a button of the room's invitation row in the main screen's recent list. */
    private static void tapInvitation(NavigationActivity main, String room, int button) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.listview_contacts);
        waitFor(() -> row(list, room) >= 0);
        // Passing a null convertView makes the adapter build the row anew; the click goes to the
        // button inside it.
        list.getAdapter().getView(row(list, room), null, list).findViewById(button).performClick();
    }

    /**
     * Returns the list position whose cursor row has this room in its "jid" column, or -1 when
     * absent; callers wait on -1 to see a row disappear.
     */
    private static int row(ListView list, String room) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (room.equals(c.getString(c.getColumnIndex("jid")))) return i;
        }
        return -1;
    }

    @Test
    public void roomMessagesReachTheOtherAccount() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        OmemoManager omemo = OmemoManager.getInstanceFor(peer);
        // OMEMO must be initialized on kate's side before the room exists so that the app can
        // encrypt for her device.
        omemo.initialize();
        omemo.addOmemoMucMessageListener(new OmemoMucMessageListener() {
            @Override
            public void onOmemoMucMessageReceived(MultiUserChat muc, BareJid from, String body, Message m, Message c, OmemoMessageInformation i) {
                received.add(body);
            }

            // Key transport messages carry no body and are ignored.
            @Override
            public void onOmemoKeyTransportReceived(MultiUserChat muc, BareJid from, CipherAndAuthTag t, Message m, Message c, OmemoMessageInformation i) {
            }
        });
        String room = createRoom();
        MultiUserChat peerRoom = peerJoins(room);
        // The room screen's send: stored, encrypted through OMEMO, sent.
        View screen = roomScreen.getView();
        ((EditText) screen.findViewById(R.id.edittext_chat_input)).setText("hello room!");
        // Deleting a character keeps send on while text is left.
        ((EditText) screen.findViewById(R.id.edittext_chat_input)).getText().delete(10, 11);
        assertTrue(screen.findViewById(R.id.button_chat_send).isEnabled());
        screen.findViewById(R.id.button_chat_send).performClick();
        // kate's listener decrypts the room message; up to 20 s are allowed for the round trip.
        assertEquals("hello room", received.poll(20, TimeUnit.SECONDS));
        assertTrue(stored(room, "hello room"));
        // A plain room message from kate must also reach the app's store.
        peerRoom.sendMessage("hello ivan");
        waitFor(() -> stored(room, "hello ivan"));
        // Its bubble names the sender by user name, as the rest of the app does, not by the escaped nickname.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.muc_chat_rv);
        waitFor(() -> senders(list).contains("kate"));
        assertTrue(senders(list).contains("ivan"));
    }

    private static java.util.List<String> senders(RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type of each position is used so incoming and outgoing bubbles are bound
            // with their own layouts.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.textview_muc_message_sender)).getText().toString());
        }
        return names;
    }

    /**
     * A row counts when its body matches and any string column starts with the room address, so
     * the exact column holding the room is not assumed.
     */
    private static boolean stored(String room, String body) {
        try (Cursor c = SecureChat.getInstance().getContentResolver().query(SecureChatProvider.messagesUri, null,
                "body = ?", new String[] {body}, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_STRING && c.getString(i).startsWith(room)) return true;
                }
            }
        }
        return false;
    }
}
