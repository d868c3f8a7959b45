package com.ixderia.securechat.muc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.muc.mvc.RoomSettingsActivity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.omemo.OmemoManager;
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
        assertTrue(room.endsWith("@conference.localhost"));
        waitFor(() -> "invited".equals(roleOf(room, "liam\\40localhost")));
        peerJoins(room);
        assertEquals("member", roleOf(room, "ivan\\40localhost"));
        // liam, offline when picked, is invited once the app sees him come online.
        XMPPTCPConnection liam = connect("liam\\40localhost");
        try {
            awaitInvitation(invitations(liam), room);
        } finally {
            liam.disconnect();
        }
    }

    @Test
    public void declinedInvitationDropsTheInvitee() throws Exception {
        String room = createRoom();
        waitFor(() -> "invited".equals(roleOf(room, "liam\\40localhost")));
        assertEquals("invited", roleOf(room, "kate\\40localhost"));
        MultiUserChatManager.getInstanceFor(peer).decline(JidCreate.entityBareFrom(room), JidCreate.entityBareFrom(APP), "");
        waitFor(() -> roleOf(room, "kate\\40localhost") == null);
        assertEquals("invited", roleOf(room, "liam\\40localhost"));
    }

    @Test
    public void invitationToTheAppShowsAPendingRoomThatJoinsOnAccept() throws Exception {
        MultiUserChat peerRoom = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(
                JidCreate.entityBareFrom("w6-" + System.nanoTime() + "@conference.localhost"));
        peerRoom.create(Resourcepart.from("kate\\40localhost")).makeInstant();
        String room = peerRoom.getRoom().toString();
        peerRoom.invite(JidCreate.entityBareFrom(APP), "");
        waitFor(() -> SecureChat.getModel().getContactById(room) != null
                && SecureChat.getModel().getContactById(room).getSubscribeStatus() == 103);
        assertTrue(SecureChat.getModel().getContactById(room).getRoomInviter().contains("kate"));
        // The accept that the model keeps under leaveRoom: joins, loads occupants, status 105.
        SecureChat.getModel().leaveRoom(room);
        assertTrue(SecureChat.getModel().getContactById(room).getSubscribeStatus() != 103);
        // Opening the room's settings (contact sheet) makes sure the room is joined.
        open(RoomSettingsActivity.class, new Intent(SecureChat.getInstance(), RoomSettingsActivity.class).putExtra("room_jid", room));
        waitFor(() -> peerRoom.getOccupantsCount() == 2);
    }

    @Test
    public void roomMessagesReachTheOtherAccount() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        OmemoManager omemo = OmemoManager.getInstanceFor(peer);
        omemo.initialize();
        omemo.addOmemoMucMessageListener(new OmemoMucMessageListener() {
            @Override
            public void onOmemoMucMessageReceived(MultiUserChat muc, BareJid from, String body, Message m, Message c, OmemoMessageInformation i) {
                received.add(body);
            }

            @Override
            public void onOmemoKeyTransportReceived(MultiUserChat muc, BareJid from, CipherAndAuthTag t, Message m, Message c, OmemoMessageInformation i) {
            }
        });
        String room = createRoom();
        MultiUserChat peerRoom = peerJoins(room);
        // What MultiUserChatPresenter.sendMessage calls: stored, encrypted through OMEMO, sent.
        SecureChat.getListener().requestSubjectRefreshPublic(room, "hello room");
        assertEquals("hello room", received.poll(20, TimeUnit.SECONDS));
        assertTrue(stored(room, "hello room"));
        peerRoom.sendMessage("hello ivan");
        waitFor(() -> stored(room, "hello ivan"));
    }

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
