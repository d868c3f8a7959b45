/*
 * Converts between the app's Message2 records and Smack XMPP stanzas, builds outgoing text,
 * contact-card and file messages, and maps presence, roster and login errors to the app's integer
 * codes and string resources. The outgoing builders read the current account from
 * SecureChat.getModel().getCurrentRoom(). They copy the contact's history mode and FYEO time and
 * TTL onto the message, and stamp a TTL deadline from NtpClock. fromStanza is the inbound path and
 * toStanza the outbound one; toStanza hands option copying to applyToStanza. The gatekeeping
 * helpers checkNotSuspended, isFileSizeValid and isMediaAllowed show their own user message and
 * return false when an action must stop, so callers only test the result.
 */
package com.ixderia.securechat.bridge;

import android.support.annotation.StringRes;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import biz.calnovan.FileSizeUtil;
import biz.calnovan.RootDetector;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.privacyflags.PrivacyFlags;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.bridge.packet.MessageOptions;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.crypto.MessageTypeResolver;
import com.ixderia.securechat.database.sync.time.NtpClock;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import net.java.otr4j.session.SessionID;

import com.ixderia.securechat.crypto.JidUtils;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class ChatUtils {

    /**
     * Returns null when the file fails the size check, when the contact is null, or when the media
     * type is blocked. The size check runs before the null test, so a null contact with an
     * oversized file still shows the size message. The body is empty because the content travels
     * in the FileAttachment.
     */
    public static Message2 createFileMessage(String fileUrl, Contact chatReceived, boolean sync) {

        // Check file size
        if (!isFileSizeValid(fileUrl) || chatReceived == null) {
            return null;
        }

        // Set message type
        MessageType msgType = MessageTypeResolver.getTypeFromPath(fileUrl);

        // Check message type
        if (!isMediaAllowed(chatReceived, msgType)) {
            return null;
        }

        final String sender = SecureChat.getModel().getCurrentRoom().getJid();
        final String receiver = chatReceived.getJid();

        final Date date = new Date();

        // Check NotSaveHistory and ForYourEyesOnly
        final boolean isForYourEyesOnly =
                chatReceived.getOtrContext() == SaveHistoryMode.NOT_SAVE_HISTORY;
        // Both flags compare the same history mode, so at most one is true: NOT_SAVE_HISTORY sets
        // the not-save-history flag and FOR_YOUR_EYES_ONLY sets the FYEO flag.
        final boolean isFyeoOnly =
                chatReceived.getOtrContext() == SaveHistoryMode.FOR_YOUR_EYES_ONLY;

        int timeForFye = chatReceived.getFyeoTime();
        int ttlForFye = chatReceived.getFyeoTtl();
        // The TTL is in hours and is added to the NTP-corrected time. For example, a TTL of 2 adds
        // 7,200,000 ms, and a TTL of 0 makes the deadline equal to now.
        long exceededTime = NtpClock.getInstance().getTimestamp() + TimeUnit.HOURS.toMillis(ttlForFye);
        // Build message
        Message2 message = Message2.create("", sender, receiver, date);

        message.setMessageType(msgType);
        message.setMessageId(JidUtils.generateUniqueId());
        // Type 1 is what applyToStanza turns into Message.Type.chat, and it matches what
        // fromStanza sets for chat stanzas.
        message.setType(1);
        message.setPendingSync(sync);
        message.setNotSaveHistory(isForYourEyesOnly);
        message.setForYourEyesOnly(isFyeoOnly);
        message.setForYourEyesTick(timeForFye);
        message.setForYourEyesSetting(timeForFye);
        message.setForYourEyesTtl(ttlForFye);
        message.setTtlExceededTime(exceededTime);

        FileAttachment attachment = new FileAttachment(FileSizeUtil.getFileName(fileUrl), false);
        attachment.setPath(fileUrl);
        message.setAttachment(attachment);

        return message;
    }

    /**
     * Both JIDs pass through JidUtils.normalizeJid, and the date is the local parse time rather
     * than any timestamp in the stanza. getFrom and getTo must be non-null, since toString is
     * called on them.
     */
    public static Message2 fromStanza(Message stanza) {
        // Create a new core message
        Message2 message = Message2.create(
                stanza.getBody(),
                JidUtils.normalizeJid(stanza.getFrom().toString()),
                JidUtils.normalizeJid(stanza.getTo().toString()),
                new Date());

        message.setMessageId(stanza.getStanzaId());

        // Check message type
        if (stanza.getType() == Message.Type.chat) {
            message.setType(1);
        } else {
            // Every stanza type other than chat, including normal, groupchat and headline, becomes
            // type 0.
            message.setType(0);
        }

        // Check For Your Eyes Only
        message.setForYourEyesOnly(MessageOptions.isForYourEyesOnly(stanza));
        message.setForYourEyesTick(MessageOptions.getForYourEyesOnlyTime(stanza));
        message.setForYourEyesSetting(MessageOptions.getForYourEyesOnlyTime(stanza));

        int ttl = MessageOptions.getForYourEyesOnlyTTL(stanza);
        // The deadline is counted from when this device parses the stanza, not from when the
        // message was sent.
        long exceededTime = NtpClock.getInstance().getTimestamp() + TimeUnit.HOURS.toMillis(ttl);
        message.setForYourEyesTtl(ttl);
        message.setTtlExceededTime(exceededTime);

        message.setReplaceId(MessageOptions.getReplaceId(stanza));

        return message;
    }

    /**
     * Copies the FYEO flag, tick, TTL and replace id onto the stanza, then returns the same stanza
     * object. If either argument is null, the stanza comes back untouched. A message of type 0
     * leaves the stanza's existing type as it is and does not reset it.
     */
    public static Message applyToStanza(Message2 message, Message stanza) {
        if (message == null || stanza == null) {
            return stanza;
        }

        MessageOptions.setForYourEyesOnly(stanza, message.isForYourEyesOnly());
        // The stanza's FYEO time is taken from the tick, not from the setting.
        MessageOptions.setForYourEyesOnlyTime(stanza, message.getForYourEyesTick());
        MessageOptions.setForYourEyesOnlyTTL(stanza, message.getForYourEyesTtl());

        MessageOptions.setReplaceId(stanza, message.getReplaceId());

        if (message.getType() != 0) {
            stanza.setType(Message.Type.chat);
        }

        // This overwrites any id the stanza already had with the message id; an empty id (OTR's
        // injected messages) keeps the stanza's own, as stock Smack refuses an empty one.
        if (!message.getMessageId().isEmpty()) {
            stanza.setStanzaId(message.getMessageId());
        }

        return stanza;
    }

    /**
     * Builds an ordinary outgoing message whose body is the vCard text, marks it CONTACT and
     * prefixes the generated id with v_card. chatOpposite must be non-null, because
     * createOutgoingMessage dereferences it.
     */
    public static Message2 createVCardMessage(String vCard, Contact chatOpposite) {

        Message2 message = createOutgoingMessage(vCard, chatOpposite);
        message.setMessageType(MessageType.CONTACT);
        message.setMessageId("v_card" + message.getMessageId());

        return message;
    }

    /**
     * Unlike createFileMessage, this runs no suspension or policy checks and never returns null.
     * Pending sync and message type stay at whatever Message2.create sets.
     */
    public static Message2 createOutgoingMessage(String text, Contact chatOpposite) {

        final String sender = SecureChat.getModel().getCurrentRoom().getJid();
        final String receiver = chatOpposite.getJid();

        final Date date = new Date();

        // Check NotSaveHistory and ForYourEyesOnly
        final boolean isForYourEyesOnly = chatOpposite.getOtrContext() == SaveHistoryMode.NOT_SAVE_HISTORY;
        final boolean isFyeoOnly = chatOpposite.getOtrContext() == SaveHistoryMode.FOR_YOUR_EYES_ONLY;
        int timeForFye = chatOpposite.getFyeoTime();
        int ttlForFye = chatOpposite.getFyeoTtl();
        long exceededTime = NtpClock.getInstance().getTimestamp() + TimeUnit.HOURS.toMillis(ttlForFye);
        // Build message
        Message2 message = Message2.create(text, sender, receiver, date);
        message.setType(1);
        message.setDelivered(false);
        message.setRead(true);
        message.setMessageId(JidUtils.generateUniqueId());
        message.setNotSaveHistory(isForYourEyesOnly);
        message.setForYourEyesOnly(isFyeoOnly);
        message.setForYourEyesTick(timeForFye);
        message.setForYourEyesSetting(timeForFye);
        message.setForYourEyesTtl(ttlForFye);
        message.setTtlExceededTime(exceededTime);

        return message;
    }

    @StringRes
    public static int getLoginErrorRes(Exception e) {
        // A null exception or a null getMessage() result leaves errorMsg null. TextUtils.isEmpty
        // treats null like empty text, so the default resource is returned.
        String errorMsg = (String) Optional.ofNullable(e).map(ExceptionMessageFunction.get()).orElse(null);
        int errorResId = R.string.LOGIN_SCREEN_INCORECT_LOGIN_OR_PASS;

        if (!TextUtils.isEmpty(errorMsg)) {
            // The checks are case-sensitive substring tests run in order, so text containing both
            // SASL and conflict maps to the login/password error. Text matching none of the three
            // also falls back to that error.
            if (errorMsg.contains("SASL")) {
                errorResId = R.string.LOGIN_SCREEN_INCORECT_LOGIN_OR_PASS;
            } else if (errorMsg.contains("No response")) {
                errorResId = R.string.no_response_from_the_server;
            } else if (errorMsg.contains("conflict")) {
                errorResId = R.string.account_logged_from_other_device;
            }
        }

        return errorResId;
    }

    public static PrivacyFlags createAccountBuilder(UserAccount account, boolean hciModeOn) {
        // flag1 and flag2048 are set unconditionally, and the other flags come from the account,
        // the device root check and hciModeOn.
        return new PrivacyFlags()
                .setFlag1(true)
                .setFlag2(account.isFlag5())
                .setFlag4(RootDetector.isRooted()) // jailbreak
                .setFlag8(account.isFlag7()) // allow voice messages
                .setFlag16(hciModeOn)
                .setFlag32(account.isFlag13()) // enabled sending files
                .setFlag64(account.isFlag12()) // allow photo messages
                .setFlag128(account.isVideoEnabled())
                .setFlag256(account.isFlag28())
                .setFlag512(account.isSuspended()) // suspend
                .setFlag1024(account.isFlag39())
                .setFlag2048(true)
                .setFlag4096(account.isFlag38())
                ;
    }

    /**
     * Reverses presenceCode for the four codes it produces: 201 gives available/chat, 202
     * available/away, 203 available/dnd and 205 unavailable/away. Any other code keeps the
     * defaults, available with mode away.
     */
    public static Presence presenceFromCode(int code, boolean autoAway) {

        Presence.Type type = Presence.Type.available;
        Presence.Mode mode = Presence.Mode.away;

        switch (code) {
            case 201:
                type = Presence.Type.available;
                mode = Presence.Mode.chat;
                break;

            case 202:
                type = Presence.Type.available;
                mode = Presence.Mode.away;
                break;

            case 203:
                type = Presence.Type.available;
                mode = Presence.Mode.dnd;
                break;

            case 205:
                type = Presence.Type.unavailable;
                mode = Presence.Mode.away;
                break;
        }

        // autoAway forces mode away for every code except 205. For example, code 203 with autoAway
        // gives available/away instead of dnd.
        if (code != 205 && autoAway) {
            mode = Presence.Mode.away;
        }

        Presence presence = new Presence(type);
        presence.setMode(mode);

        return presence;
    }

    /**
     * Does nothing for a null contact, a suspended account or contact (checkNotSuspended shows the
     * reason), or when there is no network.
     */
    public static void pinContact(Contact chatOpposite, boolean force) {
        if (chatOpposite == null || !checkNotSuspended(chatOpposite)) {
            return;
        }

        ChatService model = SecureChat.getModel();

        // An OTR status of -2 suppresses pinning unless force is set.
        if (model.hasNetwork() && (force || chatOpposite.getOtrStatus() != -2)) {
            model.pinContact(chatOpposite);
        }
    }

    /**
     * checkNotSuspended runs before the null test, so a null contact with a usable account gets
     * past it and then returns at the network/null check.
     */
    public static void closeSession(Contact chatOpposite) {
        if (!checkNotSuspended(chatOpposite)) {
            return;
        }

        ChatService model = SecureChat.getModel();

        if (!model.hasNetwork() || chatOpposite == null) {
            return;
        }

        int otrStatus = chatOpposite.getOtrStatus();

        // The OTR status decides the action: 0 does nothing, any negative value pins the contact,
        // and any positive value goes on to startOtrSession.
        if (otrStatus == 0) {
            return;
        }

        if (otrStatus < 0) {
            model.pinContact(chatOpposite);
            return;
        }

        SessionID sessionId = chatOpposite.getSessionID();

        // Null and the SessionID.Empty sentinel both mean there is no session to start; Empty is
        // compared by reference.
        if (sessionId == null || sessionId == SessionID.Empty) {
            return;
        }

        model.startOtrSession(sessionId);

    }

    public static boolean isAccountUsable() {
        // Passing null skips the contact test, so only the current account's suspension is
        // checked, and its message is shown if it is suspended.
        return checkNotSuspended(null);
    }

    /**
     * The account is checked before the contact and only one message is shown, so a suspended
     * account reports the account error even when the contact is suspended too. A null account or
     * null contact counts as not suspended.
     */
    public static boolean checkNotSuspended(Contact chatOpposite) {

        boolean show_dialog = true;
        UserAccount account = SecureChat.getModel().getCurrentRoom();

        if (account != null && account.isSuspended()) {
            SecureChat.getInstance().showMessage(R.string.error_402_suspend_account);

        } else if (chatOpposite != null && chatOpposite.isSuspended()) {
            SecureChat.getInstance().showMessage(R.string.error_402_contact);

        } else {
            show_dialog = false;
        }

        return !show_dialog;
    }

    /**
     * Sums unread counts over subscribed contacts only. Returns the total with the JID of the one
     * contact holding them, or null when none or several contacts have unread messages.
     */
    public static Pair<Integer, String> unreadSummary(Collection<Contact> contacts) {
        // TODO Maybe better to sort contacts list by 'LastMessageTime' or something?
        Contact contactSingle = null;
        boolean multipleContacts = false;
        int unreadCommon = 0;
        for (Contact contact : contacts) {
            if (!contact.isSubscribed()) {
                continue;
            }

            int unread = contact.getUnreadCount();
            if (unread > 0) {
                // This turns true at the second contact with a positive count, because the running
                // total is already above zero. For example, counts 3, 0, 2 give 5 and a null JID,
                // while 0, 4, 0 give 4 and that contact's JID.
                multipleContacts |= unreadCommon > 0;
                unreadCommon += unread;
                contactSingle = contact;
            }
        }

        String jidSingle = !multipleContacts && contactSingle != null ? contactSingle.getJid() : null;

        return new Pair<>(unreadCommon, jidSingle);
    }

    /**
     * Defaults to 205. That covers unavailable presences, and any non-available type with a null
     * mode, such as subscribe or error. Whenever the type is not unavailable, a present mode
     * decides: chat and available give 201, dnd gives 203, and xa and away give 202.
     */
    public static int presenceCode(Presence presence) {
        Presence.Mode mode = presence.getMode();
        Presence.Type status = presence.getType();
        int userStatus = 205;

        if (status != Presence.Type.unavailable) {
            if (mode == null) {
                if (status == Presence.Type.available) {
                    userStatus = 201;
                }
            } else {
                switch (mode) {
                    case chat:
                    case available:
                        userStatus = 201;
                        break;
                    case dnd:
                        userStatus = 203;
                        break;
                    case xa:
                    case away:
                        userStatus = 202;
                        break;
                }
            }
        }

        return userStatus;
    }

    /**
     * both gives 105 and to gives 104. from gives 103 with a pending request and 100 without,
     * while none gives 104 with a pending request and 100 without. A null type is treated as none,
     * and any other type, such as remove, gives 104.
     */
    public static int rosterCode(RosterEntry entry) {
        RosterPacket.ItemType subscription =
                entry.getType() == null
                        ? RosterPacket.ItemType.none
                        : entry.getType();

        boolean isPrSent = entry.isSubscriptionPending();

        int flags;
        switch (subscription) {
            case both:
                flags = 105;
                break;
            case from: // he is subscribed
                flags = isPrSent ? 103 : 100;
                break;
            case to:
                flags = 104;
                break;
            case none:
                flags = isPrSent ? 104 : 100;
                break;
            default:
                flags = 104;
                break;
        }

        return flags;
    }

    public static boolean isOutgoing(UserAccount account, Message2 message) {
        // This is an exact string comparison with the sender, so a JID in a different form counts
        // as incoming.
        return account.getJid().equals(message.getFrom());
    }

    public static String getPeerJid(UserAccount account, Message2 message) {
        // If the account is the recipient the sender is returned; otherwise the recipient is
        // returned, even when the account matches neither side.
        return account.getJid().equals(message.getTo())
                ? message.getFrom()
                : message.getTo();
    }

    /**
     * A path with no existing file passes and returns true. For an existing file the limit is 25 ×
     * 1024 × 1024 bytes, and 25 is passed into the shown text. A file of exactly 26214400 bytes is
     * allowed, and a zero-length file fails with its own message.
     */
    public static boolean isFileSizeValid(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            // 25 MB limit
            if (file.length() > 26214400L) {

                SecureChat.getInstance().showMessageText(SecureChat.getInstance().getString(R.string.file_size_is_exceeded_max_size,
                        25L));
                return false;
            }
            if (file.length() <= 0) {
                SecureChat.getInstance().showMessage(R.string.file_size_is_0b);
                return false;
            }

        }
        return true;
    }

    /**
     * Checks suspension first. Then, for each media type, the account policy is checked before the
     * contact's own setting, so the policy message wins when both block. Any type other than
     * PHOTO, FILE, VIDEO and VOICE is allowed once suspension passes. For those four types both
     * the account and the contact must be non-null, since their getters are called directly.
     */
    public static boolean isMediaAllowed(Contact chatOpposite, MessageType messageType) {

        if (!checkNotSuspended(chatOpposite)) {
            return false;
        }

        UserAccount account = SecureChat.getModel().getCurrentRoom();

        switch (messageType) {

            case PHOTO:
                if (!account.isFlag12()) {
                    SecureChat.getInstance().showMessage(R.string.disabled_by_policy);
                    return false;
                }
                if (!chatOpposite.isFlag256()) {
                    SecureChat.getInstance().showMessage(R.string.your_interlocutor_has_disabled_sending_photo);
                    return false;
                }
                break;

            case FILE:
                // FILE is refused in FOR_YOUR_EYES_ONLY history mode before either permission flag
                // is looked at.
                if (chatOpposite.getOtrContext() == SaveHistoryMode.FOR_YOUR_EYES_ONLY) {
                    SecureChat.getInstance().showMessage(R.string.disabled_by_history_mode);
                    return false;
                }
                if (!account.isFlag13()) {
                    SecureChat.getInstance().showMessage(R.string.disabled_by_policy);
                    return false;
                }

                if (!chatOpposite.isFlag128()) {
                    SecureChat.getInstance().showMessage(R.string.your_interlocutor_has_disabled_sending_files);
                    return false;
                }
                break;

            case VIDEO:
                if (!account.isVideoEnabled()) {
                    SecureChat.getInstance().showMessage(R.string.disabled_by_policy);
                    return false;
                }
                if (!chatOpposite.isVideoEnabled()) {
                    SecureChat.getInstance().showMessage(R.string.your_interlocutor_has_disabled_sending_video);
                    return false;
                }
                break;

            case VOICE:
                if (!account.isFlag7()) {
                    SecureChat.getInstance().showMessage(R.string.disabled_by_policy);
                    return false;
                }
                if (!chatOpposite.isFlag32()) {
                    SecureChat.getInstance().showMessage(R.string.your_interlocutor_has_disabled_ptt);
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Copies the body and addresses exactly as stored, without normalizing them. applyToStanza
     * then adds the options, chat type and message id, and an empty message id keeps the new
     * stanza's own id.
     */
    public static Message toStanza(Message2 message) {
        Message stanza = new Message();
        stanza.setBody(message.getBody());
        stanza.setFrom(message.getFrom());
        stanza.setTo(message.getTo());
        applyToStanza(message, stanza);

        return stanza;
    }
}
