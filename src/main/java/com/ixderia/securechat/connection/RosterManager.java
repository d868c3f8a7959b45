/*
 * Turns chat-session requests into outgoing XMPP traffic on one XMPPTCPConnection. Roster entries
 * and groups change through Smack's Roster, presences carry an XML-escaped Nick extension, and
 * custom requests are built as raw XML by XmlStanzas and wrapped in RawStanza. Every outbound
 * stanza ends in sendPacket, which logs send failures instead of throwing them. The roster-based
 * methods do throw: a missing roster or entry becomes NullPointerException, and Smack errors
 * propagate.
 */
package com.ixderia.securechat.connection;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jxmpp.jid.impl.JidCreate;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.nick.packet.Nick;

import com.ixderia.securechat.bridge.packet.PresenceOptions;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.bridge.RawStanza;
import com.ixderia.securechat.privacyflags.PrivacyFlags;
import com.ixderia.securechat.bridge.packet.ItemsStanza;
import com.ixderia.securechat.bridge.packet.KeyUpdateStanza;
import com.ixderia.securechat.bridge.packet.RoomsQueryStanza;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.xml.XmlStanzas;

public class RosterManager implements ChatSessionHandler {

    /**
     * Set once in the constructor and shared by every call. isConnected treats null as
     * disconnected.
     */
    private XMPPTCPConnection connection;

    public RosterManager(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    /**
     * Sends a presence of the given type to jid. The name is XML-escaped into a Nick extension,
     * and send errors are only logged.
     */
    private void sendPresence(final String name, final String jid,
                              final Presence.Type type) {
        final Presence presence = new Presence(type);

        presence.setTo(jid);
        presence.addExtension(new Nick(StringEscapeUtils.escapeXml(name)));
        sendPacket(presence);
    }

    /**
     * Adds or removes the jid's roster entry in groupName. The group is created first if it is
     * missing, even when the entry is being removed. A missing roster or entry throws
     * NullPointerException, and an interruption during the group change is logged and swallowed.
     */
    private void updateGroupMembership(String jid, String groupName, boolean isMember)
            throws XMPPException, SmackException.NotConnectedException, SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException {
        // A missing connection is only logged; the roster work goes on.
        if (!isConnected()) {
            try {
                throw new SmackException.NotConnectedException("Not connected");
            } catch (SmackException.NotConnectedException e) {
                biz.calnovan.Logger.error(e);
            }
        }
        final Roster roster = Roster.getInstanceFor(connection);

        if (roster == null) {
            throw new NullPointerException("Roster is null");
        }
        // bareFrom drops any resource part, so a full jid finds the same entry as its bare form.
        final RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));

        if (entry == null) {
            throw new NullPointerException("Something happened. Entry is null");
        }

        RosterGroup existingGroup = roster.getGroup(groupName);
        if (existingGroup == null) {
            existingGroup = roster.createGroup(groupName);
        }
        try {
            if (isMember) {
                existingGroup.addEntry(entry);
            } else {
                existingGroup.removeEntry(entry);
            }
        } catch (InterruptedException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    /**
     * A null connection gives false through orElse. Otherwise ConnectedFunction supplies the
     * connection's isConnected value.
     */
    private boolean isConnected() {
        return (Boolean) Optional.ofNullable(connection).map(ConnectedFunction.getInstance()).orElse(false);
    }

    /**
     * Asks for the nickname of the account's jid using the IQ built by XmlStanzas.createGetNickIq.
     */
    private void sendJidStanza(final UserAccount account) {
        sendText(XmlStanzas.createGetNickIq(account.getJid()));
    }

    /**
     * Answers the message with an empty message that carries the same message id and is addressed
     * to the message's getTo value.
     */
    @Override
    public void handleMessage(Message2 message) {
        sendText(XmlStanzas.createEmptyMessage(message.getMessageId(), message.getTo()));
    }

    @Override
    public void handleKeyUpdate(String from, String display) {
        final KeyUpdateStanza stanza = new KeyUpdateStanza();
        stanza.set(from, display);
        sendPacket(stanza);
    }

    /**
     * Builds privacy flags from the account and visible, and a presence from the account's online
     * status and secure. The flags are attached to the presence before it is sent.
     */
    @Override
    public void setRoomFlags(UserAccount account, boolean secure, boolean visible) {
        final PrivacyFlags build = ChatUtils.createAccountBuilder(account, visible);
        final Presence presence = ChatUtils.presenceFromCode(account.getOnlineStatus(), secure);

        PresenceOptions.setFlags(presence, build.getFlags());
        sendPacket(presence);
    }

    /**
     * Creates a roster entry named nickname. notify false adds group notSecurePack and secure true
     * adds favorites: notify=false, secure=true gives both groups, and notify=true, secure=false
     * gives none. A missing roster throws NullPointerException, and createEntry errors propagate.
     */
    @Override
    public void joinRoomWithOptions(String jid, String nickname, boolean notify,
                                    boolean secure, boolean isBookmarked)
            throws org.jxmpp.stringprep.XmppStringprepException, SmackException.NotLoggedInException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException,
            SmackException.NoResponseException {
        biz.calnovan.Logger.debug("addContact " + jid);
        final org.jxmpp.jid.BareJid parsedJid = JidCreate.bareFrom(jid);
        final Roster roster = Roster.getInstanceFor(connection);

        if (roster == null) {
            throw new NullPointerException("Roster is null");
        }
        final List<String> list = new ArrayList<>();
        if (!notify) {
            list.add("notSecurePack");
        }
        if (secure) {
            list.add("favorites");
        }
        roster.createEntry(parsedJid, nickname, list.toArray(new String[list.size()]));
    }

    @Override
    public void setTopic(String jid, String status) {
        sendText(XmlStanzas.createCancelFileMessage(jid, status));
    }

    /**
     * Sends a set-nick IQ only when JidUtils.isNotBlank accepts nick. Otherwise nothing is sent.
     */
    @Override
    public void setNickname(String accountName, String nick) {
        if (JidUtils.isNotBlank(nick)) {
            sendText(XmlStanzas.createSetNickIq(nick));
        }
    }

    @Override
    public void setRoomPassword(String jid, String roomPassword) {
        sendText(XmlStanzas.createRoomPasswordIq(jid, roomPassword));
    }

    @Override
    public void setAffiliation(String jid, String affiliation) {
        biz.calnovan.Logger.debug("subscribe to " + affiliation);
        sendPresence(jid, affiliation, Presence.Type.subscribe);
    }

    /**
     * Sends a presence built from the account's online status and muted, with the account's
     * display name XML-escaped into a Nick extension.
     */
    @Override
    public void setRoomMuted(UserAccount account, boolean muted) {
        final Presence presence = ChatUtils.presenceFromCode(account.getOnlineStatus(), muted);
        presence.addExtension(new Nick(StringEscapeUtils.escapeXml(account.getDisplayName())));
        sendPacket(presence);
    }

    /**
     * Removes jid from the roster by sending the raw removal IQ from
     * XmlStanzas.createRosterRemoveIq.
     */
    @Override
    public void handleRoomError(String jid) {
        biz.calnovan.Logger.debug("deleteContact " + jid);
        sendText(XmlStanzas.createRosterRemoveIq(jid));
    }

    /**
     * Reaches joinRoomWithOptions through createRoomWithOptions with a null nickname, notify true
     * and secure false. The resulting roster entry therefore has no name and no groups.
     */
    @Override
    public void loadRoomHistory(String roomJid) throws org.jxmpp.stringprep.XmppStringprepException, SmackException.NotLoggedInException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException,
            SmackException.NoResponseException {
        createRoomWithOptions(roomJid, null, true);
    }

    /**
     * Wraps already-built XML text in a RawStanza so it takes the same sendPacket path as any
     * other stanza.
     */
    public void sendText(final String text) {
        sendPacket(new RawStanza(text));
    }

    /**
     * Renames the jid's roster entry to alias. TextUtils.equals skips setName when the names
     * already match, including when both are null. A missing roster or entry throws
     * NullPointerException.
     */
    @Override
    public void inviteUser(UserAccount account, String jid, String alias)
            throws SmackException.NotConnectedException, XMPPException.XMPPErrorException,
            SmackException.NoResponseException, InterruptedException, org.jxmpp.stringprep.XmppStringprepException {
        final Roster roster = Roster.getInstanceFor(connection);
        if (roster == null) {
            throw new NullPointerException("Roster is null");
        }
        final RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
        if (entry == null) {
            throw new NullPointerException("Entry is null");
        }

        if (!TextUtils.equals(entry.getName(), alias)) {
            entry.setName(alias);
        }
    }

    /**
     * Puts every given item into one ItemsStanza. A call with no items still sends a stanza.
     */
    @Override
    public void sendItems(String... items) {
        final ItemsStanza stanza = new ItemsStanza();
        stanza.setItems(items);
        sendPacket(stanza);
    }

    /**
     * Delivery receipt (XEP-0184) for the message with the given id, sent to its sender.
     */
    @Override
    public void sendReceipt(String id, String to) {
        try {
            // JidCreate.from rejects a malformed address with XmppStringprepException, which is
            // logged and leaves the receipt unsent.
            final Message receipt = new Message(JidCreate.from(to));
            receipt.addExtension(new DeliveryReceipt(id));
            sendPacket(receipt);
        } catch (org.jxmpp.stringprep.XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    /**
     * Delegates with secure false, so only notify can add a group: notSecurePack when notify is
     * false.
     */
    @Override
    public void createRoomWithOptions(String jid, String nickname, boolean notify)
            throws org.jxmpp.stringprep.XmppStringprepException,
            SmackException.NotLoggedInException,
            XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException,
            SmackException.NoResponseException {
        joinRoomWithOptions(jid, nickname, notify, false, true);
    }

    /**
     * Puts the jid's entry into the favorites group when secure is true and takes it out when
     * secure is false.
     */
    @Override
    public void setEntryInGroup(String jid, boolean secure) throws
            XMPPException, SmackException.NotConnectedException, SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException {
        updateGroupMembership(jid, "favorites", secure);
    }

    @Override
    public void banUser(UserAccount account, String jid) {
        sendText(XmlStanzas.createSetNickIq(jid));
    }

    @Override
    public void closeRoom(UserAccount account) {
        sendJidStanza(account);
    }

    /**
     * Sends a subscribed presence to jid, carrying the account's display name as the Nick.
     */
    @Override
    public void kickUser(UserAccount account, String jid) {
        biz.calnovan.Logger.debug("subscribeD to " + jid);
        sendPresence(account.getDisplayName(), jid, Presence.Type.subscribed);
    }

    @Override
    public void grantMembership(final UserAccount account, final String jid) {
        biz.calnovan.Logger.debug("unsubscribeContact " + jid);
        sendPresence(account.getDisplayName(), jid, Presence.Type.unsubscribe);
    }

    /**
     * Sends an unsubscribed presence to jid, carrying the account's display name as the Nick.
     */
    @Override
    public void revokeMembership(final UserAccount account, final String jid) {
        biz.calnovan.Logger.debug("unsubscribeDContact " + jid);
        sendPresence(account.getDisplayName(), jid, Presence.Type.unsubscribed);
    }

    @Override
    public void refreshRooms() {
        sendPacket(new RoomsQueryStanza());
    }

    /**
     * Central send path: NotConnectedException and InterruptedException are logged and swallowed,
     * so a failed send is silent to every caller above.
     */
    @Override
    public void sendPacket(final Stanza packet) {
        try {
            connection.sendStanza(packet);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            biz.calnovan.Logger.error(e);
        }
    }
}
