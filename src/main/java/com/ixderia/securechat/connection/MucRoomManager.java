/*
 * Manages this account's multi-user chat rooms over a Smack XMPP connection: creating, joining,
 * leaving and naming rooms, inviting and moderating members, and turning room traffic into locally
 * stored messages. onConnectionReady must run first, because it leaves rooms tracked from an
 * earlier connection, sets up the MultiUserChatManager, the account and the invitation listener
 * that most other methods depend on, and then rejoins the stored rooms. ensureRoomJoined joins a
 * room and, for a chat instance not yet tracked in joinedChats, attaches the message, OMEMO,
 * participant, user-status, subject and rejection listeners. Plain and decrypted room messages
 * both end in handleRoomMessage, while presence and subject changes feed resolveRoomName, whose
 * results are cached in roomNames. Network work mostly runs on RxJava's io scheduler, and Smack
 * failures are logged rather than rethrown except where a method declares them.
 */
package com.ixderia.securechat.connection;

import android.text.TextUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.muc.ConnectionCallback;
import com.ixderia.securechat.muc.JidCallback;
import com.ixderia.securechat.muc.model.OccupantModel;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.crypto.RandomStringGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.omemo.internal.CipherAndAuthTag;
import org.jivesoftware.smackx.omemo.internal.OmemoMessageInformation;
import org.jivesoftware.smackx.omemo.listener.OmemoMucMessageListener;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MucRoomManager implements ConnectionCallback {

    /**
     * Filled from the model's current account in onConnectionReady and used for the own login and
     * jid in invites, room names and presence checks.
     */
    UserAccount account;
    /**
     * Written by newRoomJid as it runs, so it always holds the most recently generated room name.
     */
    String roomPrefix;
    /**
     * The single listener told about room changes; setting a new one replaces the old, and
     * notifyRoomChanged does nothing while it is null.
     */
    private JidCallback roomListener;
    /**
     * Null until onConnectionReady, so room lookups, room info and invitation handling need that
     * call first.
     */
    private MultiUserChatManager multiUserChatManager;
    private Map<String, Long> lastJoinTimes = new HashMap<>();

    /**
     * The room currently shown; a message arriving for any other room switches secure mode off in
     * handleRoomMessage.
     */
    private String activeRoomJid;
    /**
     * Chats joined through ensureRoomJoined, keyed by their unescaped room jid; it is written from
     * io-scheduler threads, hence the concurrent map.
     */
    private Map<String, MultiUserChat> joinedChats = new ConcurrentHashMap<>();
    /**
     * Cache of names produced by resolveRoomName and seeded by createRoom, used as the fallback
     * when the server gives no subject or items.
     */
    private Map<String, String> roomNames = new HashMap<>();
    /**
     * Only replaced when onConnectionReady receives a connected connection; discoverItemJids reads
     * it for service discovery.
     */
    private AbstractXMPPConnection connection;

    /**
     * Handles every stanza the chat delivers: messages with a body are stored, and a subject
     * differing from the chat's current one renames the room.
     */
    private final MessageListener messageListener = message -> {
        String body = message.getBody();
        // The sender's bare jid is the room itself, so this looks up the chat the message belongs
        // to; it can be null if the sender is not an entity bare jid.
        MultiUserChat multiUserChat = getMultiUserChat(message.getFrom().asEntityBareJidIfPossible());
        if (body != null) {
            handleRoomMessage(multiUserChat, message, body);
        }
        String subject;
        // Subjects that encode an occupant list are turned into readable names first, so the
        // comparison and stored name use the display form.
        if (JidUtils.isOccupantsList(message.getSubject())) {
            subject = JidUtils.parseOccupantNames(message.getSubject());
        } else {
            subject = message.getSubject();
        }
        if (subject != null && multiUserChat != null && !subject.equals(multiUserChat.getSubject())) {
            updateRoomName(subject, getRoomJid(multiUserChat));
        }
    };
    /**
     * Registered with the store per joined room; key-transport messages are only logged, and
     * decrypted messages go through the same storage path as plain ones.
     */
    private final OmemoMucMessageListener omemoMessageListener = new OmemoMucMessageListener() {
        @Override
        public void onOmemoKeyTransportReceived(MultiUserChat multiUserChat, BareJid omemoRoomJid, CipherAndAuthTag cipherAndAuthTag, Message message, Message message1, OmemoMessageInformation omemoMessageInformation) {
            biz.calnovan.Logger.d("onOmemoKeyTransportReceived");
        }

        @Override
        public void onOmemoMucMessageReceived(MultiUserChat chat, BareJid roomJid, String body, Message msg, Message cipher, OmemoMessageInformation information) {
            biz.calnovan.Logger.d("onOmemoMucMessageReceived " + body);
            // The decrypted body replaces the stanza's own body, which holds the encrypted
            // payload.
            handleRoomMessage(chat, msg, body);
        }
    };

    /**
     * Builds an outgoing message whose sender is roomJid plus "/" plus the current login, for
     * example "room@conf/alice", addressed to the room, then stores it with the given id and
     * notified flag.
     */
    final Message2 createAndStoreMessage(final String roomJid, final String body, boolean notify, String messageId) {
        final ChatService model = SecureChat.getModel();

        Message2 msg = Message2.create(body, roomJid + "/" + model.getCurrentRoom().getLogin(), roomJid, new Date());
        msg.setNotified(notify);
        msg.setMessageId(messageId);
        model.storeMessage(msg);
        return msg;
    }

    /**
     * Returns the jids of the items the server lists under the room, as strings; an unconnected
     * connection gives an empty list, and a failed query is logged and leaves the list empty.
     */
    private List<String> discoverItemJids(String roomJid, AbstractXMPPConnection connection) throws XMPPException {
        List<String> discoveredJids;
        if (!connection.isConnected()) return Collections.emptyList();

        // The manager is taken from the stored connection rather than the parameter, which is only
        // used for the connected check.
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(this.connection);
        discoveredJids = new ArrayList<>();
        try {
            DiscoverItems item = sdm.discoverItems(JidCreate.from(roomJid));
            List<DiscoverItems.Item> list =  item.getItems();

            for (DiscoverItems.Item di : list) {
                discoveredJids.add(di.getEntityID().toString());
            }
        } catch (SmackException.NoResponseException | SmackException.NotConnectedException | InterruptedException | XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
        }
        return discoveredJids;
    }

    /**
     * A newly created room stays locked until its owner submits a configuration, so createRoom
     * calls this right after create; it keeps the server's default form and only marks the room
     * persistent so it survives when empty.
     */
    private void configureRoomPersistent(MultiUserChat muc) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, InterruptedException {
        Form answerForm = muc.getConfigurationForm().createAnswerForm();
        answerForm.setAnswer("muc#roomconfig_persistentroom", true);
        muc.sendConfigurationForm(answerForm);
    }

    /**
     * Stores one room message through the model unless the current account is suspended, then
     * bumps the room's unread count, refreshes its name and triggers the model's reconnect.
     */
    final void handleRoomMessage(MultiUserChat chat, final Message stanza, String body) {
        ChatService model = SecureChat.getModel();
        final UserAccount r = model.getCurrentRoom();

        if (r.isSuspended()) return;

        String toJid = getRoomJid(chat);
        String subject = stanza.getSubject();
        String fromJid = stanza.getFrom().toString();

        Message2 msg;
        // A message carrying a subject is stored as a subject-change action from the sender
        // instead of as text, and keeps no stanza id.
        if (JidUtils.isNotBlank(subject)) {
            msg = JidUtils.createMucActionMessage("<ns:action=sub_change/>", fromJid, subject);
        } else {
            // Plain messages keep the server's stanza id as message id, the same id
            // requestSubjectRefresh puts on sent stanzas.
            msg = Message2.create(body, fromJid, toJid, new Date());
            msg.setMessageId(stanza.getStanzaId());
        }
        model.storeMessage(msg);

        final Contact c = model.getContactById(toJid);
        if (c != null) c.incrementUnreadCount();
        model.renameContact(toJid);
        model.reconnect();

        if (!toJid.equals(activeRoomJid)) {
            model.setSecureMode(false);
        }
    }

    /**
     * Sets the message's notified flag and passes it to the model's deleteMessage.
     */
    private void storeFlaggedMessage(boolean r, Message2 o) {
        ChatService model = SecureChat.getModel();
        o.setNotified(r);
        model.deleteMessage(o);
    }

    // Stores the message locally, then sends it encrypted to the room.
    private void requestSubjectRefresh(final String roomJid, final String body) {
        // A fresh UUID becomes the message id; the same id is later set as the stanza id, so the
        // stored copy and the sent stanza share it.
        final Observable<Message2> find = Observable.fromCallable(RandomStringGenerator::generateUuid).map(messageId -> createAndStoreMessage(roomJid, body, true, messageId));
        // Storing and sending run on the io scheduler; an encryption or send failure is caught and
        // logged, leaving the stored copy as it is.
        find.subscribeOn(Schedulers.io()).subscribe(msg -> {
            try {
                MultiUserChat muc = getChatByJid(roomJid);
                Message message = SecureChat.getStore().encryptMucMessage(muc, body);
                message.setStanzaId(msg.getMessageId());
                muc.sendMessage(message);
                storeFlaggedMessage(false, msg);
            } catch (Exception e) {
                biz.calnovan.Logger.error(e);
            }
        }, biz.calnovan.Logger::error);
    }

    /**
     * When the subject encodes an occupant list, each listed member is recorded through the model
     * with the status "invited", its domain suffix removed; any other subject does nothing.
     */
    private void addInvitedMembers(final String roomJid, final String subject) {
        if (JidUtils.isNotBlank(subject) && JidUtils.isOccupantsList(subject)) {
            List<String> groupJidList = Arrays.asList(JidUtils.parseOccupants(subject));

            for (String memberJid : groupJidList) {
                SecureChat.getModel().sendFile(JidUtils.removeDomainSuffix(memberJid), roomJid, "invited");
            }
        }
    }

    /**
     * Renames the room both on the in-memory contact, if the model has one, and in the database
     * for the current account.
     */
    final void updateRoomName(final String newName, final String jid) {
        final ChatService model = SecureChat.getModel();
        final Contact c = model.getContactById(jid);
        if (c != null) c.setDisplayName(newName);
        ChatSqlBuilder.updateDisplayedName(model.getCurrentRoom(), jid, newName);
    }

    /**
     * Treats the room as moderated by this user only when the moderator-list request succeeds; an
     * error reply, no response, lost connection or interrupt all yield false.
     */
    final boolean hasModeratorAccess(MultiUserChat chat) {
        boolean moderator = false;
        try {
            chat.getModerators();
            moderator = true;
        } catch (SmackException.NoResponseException e) {
            biz.calnovan.Logger.error(e);
        } catch (XMPPException.XMPPErrorException e) {
            biz.calnovan.Logger.error(e);
        } catch (SmackException.NotConnectedException e) {
            biz.calnovan.Logger.error(e);
        } catch (InterruptedException e) {
            biz.calnovan.Logger.error(e);
        }
        return moderator;
    }

    /**
     * The OMEMO listener is added to the store once for each call.
     */
    private void registerRoomListeners(MultiUserChat chat) {
        chat.addMessageListener(messageListener);
        SecureChat.getStore().addMucMessageListener(omemoMessageListener);
    }

    /**
     * Joins the room under the current login, first recording invited members from the room
     * subject when the model knows no participants for it yet; any failure is logged and the room
     * stays out of joinedChats.
     */
    final void ensureRoomJoined(final String jid) {
        ChatService model = SecureChat.getModel();
        if (model.getRoomParticipants(jid).isEmpty()) {
            syncRoomSubject(jid);
        }

        try {
            final MultiUserChat muc = joinRoom(jid, model.getCurrentRoom().getLogin());
            // Listeners are attached only when the map does not already hold this very instance,
            // so rejoining a tracked chat does not attach them twice.
            if (joinedChats.get(getRoomJid(muc)) != muc) attachRoomListeners(muc);
            biz.calnovan.Logger.debug("Is Room: " + muc.getRoom().toString() + " joined " + muc.isJoined());

            joinedChats.put(getRoomJid(muc), muc);
        } catch (Exception e) {
            biz.calnovan.Logger.error(e);
        }
    }

    /**
     * Reads the room's server info and records the occupants its subject lists; nothing happens if
     * the info cannot be fetched.
     */
    private void syncRoomSubject(final String jid) {
        final RoomInfo roomInfo = fetchRoomInfo(jid);
        if (roomInfo != null) addInvitedMembers(jid, roomInfo.getSubject());
    }

    /**
     * Returns the server's room info, or null on any listed failure, including a room that does
     * not exist.
     */
    private RoomInfo fetchRoomInfo(final String toJid) {
        RoomInfo roomInfo = null;
        try {
            // A bare name without the conference suffix gets it appended, so "abc" is looked up as
            // "abc" followed by the suffix, while a full room jid is used as is.
            String normalizedJid = !toJid.contains(JidUtils.getConferenceSuffix()) ? toJid + JidUtils.getConferenceSuffix() : toJid;
            final EntityBareJid jid = toEntityJid(normalizedJid);
            roomInfo = multiUserChatManager.getRoomInfo(jid);
        } catch (SmackException.NoResponseException | XmppStringprepException | InterruptedException | SmackException.NotConnectedException | XMPPException.XMPPErrorException e) {
            biz.calnovan.Logger.error(e);
        }
        return roomInfo;
    }

    /**
     * Throws for a string that is not a valid jid; a valid one that is not an entity bare jid
     * passes null on to the manager.
     */
    final MultiUserChat getChatByJid(String roomJid) throws XmppStringprepException {
        EntityBareJid jid = JidCreate.from(roomJid).asEntityBareJidIfPossible();
        return getMultiUserChat(jid);
    }

    final EntityBareJid toEntityJid(String roomJid) throws XmppStringprepException {
        return JidCreate.from(roomJid).asEntityBareJidOrThrow();
    }

    /**
     * Wires all room callbacks; ensureRoomJoined calls this once for each chat instance it starts
     * tracking.
     */
    private void attachRoomListeners(MultiUserChat chat) {
        registerRoomListeners(chat);
        attachParticipantListener(chat);
        attachUserStatusListener(chat);
        attachSubjectListener(chat);
        attachInvitationRejectionListener(chat);
    }

    /**
     * A declined invitation is recorded through the model's storeKey with the invitee name
     * stripped of its domain suffix and the room jid.
     */
    private void attachInvitationRejectionListener(MultiUserChat chat) {
        chat.addInvitationRejectionListener((invitee, reason, message, rejection) -> {
            String nickname = JidUtils.removeDomainSuffix(invitee.toString());
            String roomJid = chat.getRoom().toString();
            SecureChat.getModel().storeKey(nickname, roomJid);
        });
    }

    private void attachParticipantListener(final MultiUserChat room) {

        // Reacts to other occupants' changes by updating stored roles, refreshing the room name
        // and telling the room listener.
        room.addParticipantStatusListener(new DefaultParticipantStatusListener() {
            // Maps the occupant's full jid to an occupant id relative to the room and records the
            // given role for it through the model.
            private void setMemberRole(EntityFullJid participant, String role) {
                final String roomJid = getRoomJid(room);
                final String occupantJid = JidUtils.removeNamePrefix(roomJid, participant.toString());
                SecureChat.getModel().sendFile(occupantJid, roomJid, role);
            }

            @Override
            public void adminGranted(EntityFullJid participant) {
                biz.calnovan.Logger.d("ParticipantStatusListener : adminGranted " + participant);
                setMemberRole(participant, "admin");
            }

            @Override
            public void adminRevoked(EntityFullJid participant) {
                biz.calnovan.Logger.d("ParticipantStatusListener : adminRevoked " + participant);
                // Losing admin drops the occupant back to the "member" role, not to a lower one.
                setMemberRole(participant, "member");
            }

            @Override
            public void joined(EntityFullJid participant) {
                biz.calnovan.Logger.d("ParticipantStatusListener : joined " + participant);
                // A join reloads every occupant as "member" rather than only the newcomer.
                loadOccupants(getRoomJid(room));

                refreshRoomName(room);
                notifyRoomChanged(participant.toString());
            }

            @Override
            public void kicked(EntityFullJid participant, Jid actor, String reason) {
                biz.calnovan.Logger.d("ParticipantStatusListener : kicked " + participant);
                // splitResource separates the full jid at its resource, giving the room jid at
                // index 0 and the occupant nickname at index 1.
                final String jid = JidUtils.splitResource(participant.toString())[0];
                final String nickname = JidUtils.splitResource(participant.toString())[1];

                // The kick is stored as an action message with the reason, before the nickname is
                // recorded for the room.
                SecureChat.getModel().storeMessage(JidUtils.createMucActionMessage("<ns:action=kick/>", participant.toString(), reason));
                SecureChat.getModel().storeKey(nickname, jid);

                refreshRoomName(room);
                notifyRoomChanged(participant.toString());
            }

            @Override
            public void left(EntityFullJid participant) {
                biz.calnovan.Logger.d("ParticipantStatusListener : left " + participant);
                // Same split as for a kick, but no action message is stored for a plain departure.
                String[] split = JidUtils.splitResource(participant.toString());
                final String nickname = split[1];
                final String jid = split[0];

                SecureChat.getModel().storeKey(nickname, jid);
                refreshRoomName(room);
                notifyRoomChanged(participant.toString());
            }
        });
    }

    /**
     * Only rooms with a non-blank subject are renamed, and the name comes from the server through
     * resolveRoomName rather than from the subject passed in.
     */
    final void refreshRoomName(final MultiUserChat muc) {
        if (muc != null && JidUtils.isNotBlank(muc.getSubject())) {
            updateRoomName(resolveRoomName(getRoomJid(muc)), getRoomJid(muc));
        }
    }

    final MultiUserChat getMultiUserChat(final EntityBareJid jid) {
        return multiUserChatManager.getMultiUserChat(jid);
    }

    private void attachUserStatusListener(final MultiUserChat room) {
        // Fires when this account itself is banned or kicked from the room, handing the room jid
        // to the model's createRoom.
        room.addUserStatusListener(new DefaultUserStatusListener() {
            @Override
            public void banned(Jid actor, String reason) {
                SecureChat.getModel().createRoom(getRoomJid(room));
            }

            @Override
            public void kicked(Jid actor, String reason) {
                SecureChat.getModel().createRoom(getRoomJid(room));
            }
        });
    }

    private void attachSubjectListener(final MultiUserChat chat) {
        // Any subject change re-resolves the name from the server; the new subject and its sender
        // are not used directly.
        chat.addSubjectUpdatedListener((subject, from) -> refreshRoomName(chat));
    }

    /**
     * The unescaped form is the key used for joinedChats and for room jids passed to the model.
     */
    final String getRoomJid(MultiUserChat muc) {
        return muc.getRoom().asUnescapedString();
    }

    // Picks an unused room name, keeps it in roomPrefix and returns the full room address.
    private String newRoomJid() {
        // Observable.just with no scheduler subscribes synchronously, so roomPrefix is set before
        // the return line reads it.
        final Observable<String> uuid = Observable.just(generateUniqueRoomName());
        uuid.subscribe(name -> roomPrefix = name, biz.calnovan.Logger::error);
        return roomPrefix + JidUtils.getConferenceSuffix();
    }

    /**
     * Draws UUIDs until one has no room info on the server, retrying by recursion; a lookup
     * failure also returns null and so accepts that UUID.
     */
    private String generateUniqueRoomName() {
        String uuid = RandomStringGenerator.generateUuid();
        RoomInfo roomInfo = fetchRoomInfo(uuid);
        if (roomInfo != null) {
            final String newUuid = generateUniqueRoomName();
            return newUuid;
        }
        return uuid;
    }

    /**
     * Declines the contact's room invitation towards its stored inviter with an empty reason; a
     * NullPointerException raised along the way is logged like the other failures.
     */
    public void declineInvitation(Contact contact) {
        try {
            Jid invitee = JidCreate.from(contact.getJid());
            Jid inviter = JidCreate.from(contact.getRoomInviter());
            multiUserChatManager.decline(invitee.asEntityBareJidIfPossible(), inviter.asEntityBareJidIfPossible(), "");
        } catch (SmackException.NotConnectedException | XmppStringprepException | InterruptedException | NullPointerException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    public void setRoomListener(JidCallback roomListener) {
        this.roomListener = roomListener;
    }

    /**
     * Throws at once for an invalid room jid; the rest runs on the io scheduler and logs its
     * failures.
     */
    public void inviteMembers(final List<String> list, final String jid) throws XmppStringprepException {
        final MultiUserChat muc = getChatByJid(jid);
        Observable.fromCallable(() -> {
            // Only a moderator may set the subject, and only while it is empty or already an
            // occupant list, so a subject someone typed is never overwritten.
            if (hasModeratorAccess(muc) && (TextUtils.isEmpty(muc.getSubject()) || JidUtils.isOccupantsList(muc.getSubject()))) {
                muc.changeSubject(JidUtils.formatOccupants(list, account.getLogin()));
            }
            return true;
        }).flatMap(done -> Observable.from(list)).doOnNext(memberJid -> SecureChat.getModel().sendFile(JidUtils.removeDomainSuffix(memberJid), jid, "invited")).filter(memberJid -> {
            // Members that are not online get the room address as a direct message.
            boolean online = SecureChat.getModel().getContactById(memberJid).isOnline();
            if (!online) {
                // An offline member is sent a group-invite message from this account, with the
                // room jid as body, and is then dropped from the stream.
                Message2 msg = Message2.createGroupInvite(JidUtils.appendServiceSuffix(account.getLogin()), memberJid, new Date());
                msg.setBody(getRoomJid(muc));
                msg.setMessageId(RandomStringGenerator.generateUuid());
                msg.setDelivered(false);
                SecureChat.getModel().storeAndSend(msg);
            }
            return online;
        }).subscribeOn(Schedulers.io()).subscribe(memberJid -> {
            // Online members get a room invitation and membership, so they can join a members-only
            // room.
            try {
                muc.invite(toEntityJid(memberJid), "");
                muc.grantMembership(JidCreate.from(memberJid));
            } catch (SmackException.NotConnectedException | XmppStringprepException | InterruptedException | SmackException.NoResponseException | XMPPException.XMPPErrorException e) {
                biz.calnovan.Logger.error(e);
            }
        }, biz.calnovan.Logger::error);
    }

    @Override
    public void onConnectionReady(final AbstractXMPPConnection connection) {
        if (connection != null && connection.isConnected()) {
            for (Map.Entry<String, MultiUserChat> chatEntry : joinedChats.entrySet()) {
                String roomJid = chatEntry.getValue().getRoom().toString();
                leaveRoom(roomJid);
            }
            this.connection = connection;
        }
        account = SecureChat.getModel().getCurrentRoom();
        // The manager is rebuilt from the connection passed in, and existing rooms are rejoined
        // through loadExistingRooms.
        multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
        registerInvitationListener();
        lastJoinTimes.put("", System.currentTimeMillis());
        loadExistingRooms();
    }

    /**
     * Public entry point to requestSubjectRefresh.
     */
    public void requestSubjectRefreshPublic(String roomJid, String body) {
        requestSubjectRefresh(roomJid, body);
    }

    /**
     * Leaving first means a chat that is already joined is rejoined fresh under this nickname;
     * leaveRoom ignores chats that are not joined.
     */
    public MultiUserChat joinRoom(final String toJid, final String login) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, XmppStringprepException, MultiUserChatException.NotAMucServiceException, InterruptedException {
        final MultiUserChat chat = getChatByJid(toJid);
        leaveRoom(toJid);
        Resourcepart resource = Resourcepart.from(login);
        chat.join(resource);
        return chat;
    }

    /**
     * Bans the user with this address from the room (affiliation "outcast"), so it cannot join again.
     */
    public void banUser(String userJid, String roomJid) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, XmppStringprepException, InterruptedException {
        final MultiUserChat chat = getChatByJid(roomJid);
        // The reason text comes from the same string resource that kickMember uses.
        chat.banUser(JidCreate.from(userJid), SecureChat.getAppContext().getString(R.string.muc_kick_reason));
    }

    /**
     * Kicks by room nickname, not by jid, with the shared kick reason.
     */
    public void kickMember(String nickname, String roomJid) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, XmppStringprepException, InterruptedException {
        final MultiUserChat chat = getChatByJid(roomJid);
        Resourcepart resource = Resourcepart.from(nickname);
        chat.kickParticipant(resource, SecureChat.getAppContext().getString(R.string.muc_kick_reason));
    }

    public void grantAdminRole(String userJid, String roomJid) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, XmppStringprepException, InterruptedException {
        // The user jid gets the service suffix appended before conversion, so callers pass a bare
        // login.
        userJid = JidUtils.appendServiceSuffix(userJid);
        final MultiUserChat chat = getChatByJid(roomJid);
        final Jid invitee = JidCreate.from(userJid);
        chat.grantAdmin(invitee);
    }

    public void revokeAdminRole(String userJid, String roomJid) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, XmppStringprepException, InterruptedException {
        userJid = JidUtils.appendServiceSuffix(userJid);
        final MultiUserChat chat = getChatByJid(roomJid);
        final Jid invitee = JidCreate.from(userJid);
        // The suffixed jid is narrowed to an entity jid; a jid that cannot be narrowed becomes
        // null here.
        chat.revokeAdmin(invitee.asEntityJidIfPossible());
    }

    /**
     * Changes the room subject; every failure, including a rejection by the server, is only
     * logged.
     */
    public void changeRoomSubject(String roomJid, String subject) {
        try {
            final MultiUserChat muc = getChatByJid(roomJid);
            muc.changeSubject(subject);
        } catch (SmackException.NoResponseException | SmackException.NotConnectedException | InterruptedException | XmppStringprepException | XMPPException.XMPPErrorException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    // Invites the given user into each of the listed rooms.
    public void inviteAll(List<String> roomJidList, String userJid) {
        // Runs on the io scheduler; a failure in one room is logged inside the loop, so the
        // remaining rooms are still tried.
        Observable.from(roomJidList).subscribeOn(Schedulers.io()).subscribe(roomJid -> {
            try {
                MultiUserChat muc = getChatByJid(roomJid);
                muc.invite(toEntityJid(userJid), "");
                muc.grantMembership(JidCreate.from(userJid));
            } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | InterruptedException | XmppStringprepException | SmackException.NoResponseException e) {
                biz.calnovan.Logger.error(e);
            }
        }, biz.calnovan.Logger::error);
    }

    /**
     * Handles presence from room occupants, acting only on stanzas with the MUC user extension
     * whose item jid is this account's own jid.
     */
    public void handleOccupantPresence(Presence pkt) {
        MUCUser mucUser = (MUCUser) pkt.getExtension("x", "http://jabber.org/protocol/muc#user");
        if (mucUser != null) {
            MUCItem item = mucUser.getItem();
            String occupantJid = pkt.getFrom().toString();
            String roomJid = pkt.getFrom().asBareJid().toString();
            String selfJid = item.getJid().asBareJid().toString();
            String selfNick = item.getJid().asBareJid().getLocalpartOrNull().toString();
            // Despite the name, this holds the occupant's affiliation, while userRole holds the
            // actual room role.
            String role = item.getAffiliation().toString();
            MUCRole userRole = item.getRole();

            biz.calnovan.Logger.debug("onOccupantPresenceChanged %s %s %s %s", roomJid, selfNick, role, userRole);
            if (account.getJid().equals(selfJid)) {
                // Status code 307 marks a kick, so this account's removal is recorded like a kick
                // of any other occupant.
                boolean kicked = mucUser.hasStatus() && mucUser.getStatus().contains(MUCUser.Status.KICKED_307);
                if (kicked) {
                    biz.calnovan.Logger.debug("onOccupantPresenceChanged : kicked " + selfJid);

                    SecureChat.getModel().storeMessage(JidUtils.createMucActionMessage("<ns:action=kick/>", occupantJid, item.getReason()));
                    SecureChat.getModel().storeKey(selfNick, roomJid);

                    try {
                        refreshRoomName(getChatByJid(roomJid));
                    } catch (XmppStringprepException stringprepException) {
                        biz.calnovan.Logger.error(stringprepException);
                    }

                    notifyRoomChanged(selfJid);
                } else {
                    // Presence with role none, for example on leaving, is ignored; any other role
                    // reports this account's nickname and affiliation to the model.
                    if (userRole != null && userRole != MUCRole.none) {

                        final OccupantModel occupantModel = OccupantModel.create(selfNick, roomJid, role);

                        SecureChat.getModel().onRoomEvent(occupantModel);
                    }
                }
            }
        }
    }

    /**
     * Leaves the room if joined; a failed leave is logged and the chat stays joined.
     */
    public void leaveRoom(String roomJid) {
        try {
            final MultiUserChat muc = getChatByJid(roomJid);
            // Smack 4.2's leave() throws for a room that was never joined (no nickname yet).
            if (muc.isJoined()) muc.leave();
        } catch (SmackException.NotConnectedException | InterruptedException | XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    public void checkRoomActive(String jid) {
        // Joins on the io scheduler, then clears the typing flag of the room's contact; rooms with
        // no contact in the model are skipped.
        Observable.just(jid).subscribeOn(Schedulers.io()).map(roomJid -> {
            ensureRoomJoined(roomJid);
            return SecureChat.getModel().getContactById(roomJid);
        }).filter(contact -> contact != null).subscribe(contact -> SecureChat.getModel().setContactTyping(contact, false), biz.calnovan.Logger::error);
    }

    /**
     * Returns the current moderators, or an empty list on any failure; connection and server
     * errors are logged at a lower level than the rest.
     */
    public List<Occupant> getRoomModerators(String roomJid) {
        List<Occupant> result = Collections.emptyList();
        try {
            MultiUserChat muc = getChatByJid(roomJid);
            result = muc.getModerators();
        } catch (SmackException.NoResponseException | XmppStringprepException | InterruptedException e) {
            biz.calnovan.Logger.error(e);
        } catch (SmackException.NotConnectedException e) {
            biz.calnovan.Logger.d("Get Owners NotConnected: ", e);
        } catch (XMPPException.XMPPErrorException e) {
            biz.calnovan.Logger.d("Get Owners XMPPError: ", e);
        }
        return result;
    }

    /**
     * Returns the room's admin affiliates, or an empty list when the request fails for any listed
     * reason.
     */
    public List<Affiliate> getRoomAdmins(String roomJid) {
        List<Affiliate> result = Collections.emptyList();
        try {
            MultiUserChat muc = getChatByJid(roomJid);
            result = muc.getAdmins();
        } catch (SmackException.NoResponseException e) {
            biz.calnovan.Logger.d("Get Admins NoResponse: ", e);
            result = Collections.emptyList();
        } catch (SmackException.NotConnectedException e) {
            biz.calnovan.Logger.d("Get Admins NotConnected: ", e);
            result = Collections.emptyList();
        } catch (XMPPException.XMPPErrorException e) {
            biz.calnovan.Logger.d("Get Admins XMPPError: ", e);
        } catch (InterruptedException | XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
        }
        return result;
    }

    public void loadOccupants(final String roomJid) {
        // Occupants are room-full jids, so each is mapped to an occupant id relative to the room
        // and recorded as "member" on the io scheduler.
        Observable.fromCallable(() -> getChatByJid(roomJid)).flatMap(muc -> Observable.from(muc.getOccupants())).map(occupant -> JidUtils.removeNamePrefix(roomJid, occupant.toString())).subscribeOn(Schedulers.io()).subscribe(occupantJid -> SecureChat.getModel().sendFile(occupantJid, roomJid, "member"), biz.calnovan.Logger::error);
    }

    /**
     * Counts the occupants known to the local chat instance, without a server request; throws for
     * an invalid room jid.
     */
    public int getOccupantCount(String jid) throws XmppStringprepException {
        MultiUserChat chat = getChatByJid(jid);
        return chat.getOccupantsCount();
    }

    /**
     * Picks a name in this order: the server's subject, the discovered item jids joined into
     * display names, the cached name, and the default string resource.
     */
    public String resolveRoomName(String roomJid) {
        RoomInfo roomInfo = fetchRoomInfo(roomJid);

        List<String> discoveredJids = Collections.emptyList();
        try {
            discoveredJids = discoverItemJids(roomJid, connection);
        } catch (XMPPException e) {
            biz.calnovan.Logger.error(e);
        }

        String roomName = SecureChat.getAppContext().getString(R.string.muc_contacts_muc_chat_name);
        if (roomInfo != null && JidUtils.isNotBlank(roomInfo.getSubject())) {
            roomName = roomInfo.getSubject();
        } else if (!discoveredJids.isEmpty()) {
            String joined = JidUtils.joinDisplayNames(discoveredJids, roomJid);
            roomName = joined;
        } else {
            // With no subject and no items, a name cached earlier, for example the occupant list
            // createRoom stored, wins over the default.
            if (roomNames.containsKey(roomJid)) {
                roomName = roomNames.get(roomJid);
            }
        }

        // An occupant-list name, from whichever source, is shown as the parsed names; the result
        // is cached for later fallbacks.
        if (JidUtils.isOccupantsList(roomName)) {
            roomName = JidUtils.parseOccupantNames(roomName);
        }
        roomNames.put(roomJid, roomName);
        return roomName;
    }

    public void setActiveRoom(String jid) {
        activeRoomJid = jid;
    }

    /**
     * Passes the given jid, an occupant or account jid rather than always a room jid, to the
     * listener.
     */
    public void notifyRoomChanged(String jid) {
        if (roomListener != null) roomListener.onJid(jid);
    }

    public void registerInvitationListener() {
        // Invitations sent by this account are ignored; any other is turned into a contact holding
        // the room and inviter and passed to the model's removeChat.
        multiUserChatManager.addInvitationListener((conn, room, inviter, reason, password, message, invitation) -> {
            if (!inviter.asBareJid().toString().equals(SecureChat.getModel().getCurrentRoom().getJid())) {
                Contact contact = new Contact();
                contact.setJid(room.getRoom().toString());
                contact.setRoomInviter(inviter.toString());
                SecureChat.getModel().removeChat(contact);
            }
        });
    }

    public void loadExistingRooms() {
        final UserAccount account = SecureChat.getModel().getCurrentRoom();

        // Collects one roster update per room contact, applied as a single batch once the stream
        // completes.
        final ArrayList contactRows = new ArrayList<>();

        Observable.from(SecureChat.getModel().getContactMap().entrySet()).map(Map.Entry::getValue).filter(Contact::isRoom).subscribeOn(Schedulers.io()).subscribe(contact -> {
            String contactJid = contact.getJid();
            // Only contacts with subscribe status 105 or 104 are rejoined; every room contact
            // still gets its name refreshed.
            if (contact.getSubscribeStatus() == 105 || contact.getSubscribeStatus() == 104) {
                ensureRoomJoined(contactJid);
            }
            contact.setDisplayName(resolveRoomName(contactJid));
            contactRows.add(ChatSqlBuilder.buildRosterUpdateOperation(contact, account));
        }, biz.calnovan.Logger::error, () -> SecureChat.getModel().applyBatch(contactRows));
    }

    /**
     * Creates a persistent room under a fresh name with this login as nickname, joins it and
     * invites the recipients, returning the room jid.
     */
    public String createRoom(List<String> recipents) throws XMPPException.XMPPErrorException, SmackException, XmppStringprepException, InterruptedException {
        String roomJid = newRoomJid();
        String mlogin = SecureChat.getModel().getCurrentRoom().getLogin();
        final MultiUserChat room = getChatByJid(roomJid);

        Contact contact = new Contact();
        contact.setJid(roomJid);

        final String roomName = JidUtils.formatOccupants(recipents, account.getLogin());
        // The occupant list is cached as the room name so resolveRoomName has a fallback before
        // the subject is set.
        roomNames.put(roomJid, roomName);

        SecureChat.getModel().setContactBlocked(contact, true);
        Resourcepart resource = Resourcepart.from(mlogin);
        // The room must be created before it is configured, and configured before the join and
        // invitations that follow.
        room.create(resource);
        configureRoomPersistent(room);
        ensureRoomJoined(roomJid);
        inviteMembers(recipents, roomJid);

        return contact.getJid();
    }
}
