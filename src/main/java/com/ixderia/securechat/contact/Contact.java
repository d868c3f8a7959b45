/*
 * Holds one roster contact of the signed-in account. It keeps identity (jid, resource, names,
 * email), the presence, subscription and OTR status codes, the avatar, the unread count and
 * per-contact settings, with permission bits inherited from ContactFlags. Instances are built from
 * a database row by fromCursor or filled through setters. Most setters only change memory, but
 * setHidden, setHiddenChat, setOtrContext and the two FYEO index setters also write through
 * ChatSqlBuilder, keyed by the current account row id and the jid. Hidden flags, FYEO indices and
 * the history mode start null and load from ChatSqlBuilder on first read, so the jid must be set
 * before any of these run.
 */
package com.ixderia.securechat.contact;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.constants.AppConstants;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.privacyflags.PrivacyFlags;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.JidUtils;

import java.io.File;

import biz.calnovan.common.lang.NameBuilder;
import net.java.otr4j.session.SessionID;

public class Contact extends ContactFlags implements Comparable {
    private String jid;
    /**
     * Default used by getFullJid until replaced; fromCursor overwrites it with the row's value.
     */
    private String resource = "Smack";
    private String displayName = "";
    private String defaultDisplayName = "";
    private String alternateName;
    private String searchDisplayName = "";
    private String adName = "";
    private String email = "";
    /**
     * Presence code; getOnlineStatusName names 201 to 205, and isOnline treats only 205 as
     * offline, so the default 201 counts as online.
     */
    private int onlineStatus = 201;
    /**
     * Subscription code; the default 105 makes isSubscribed true, and 103 marks a request that
     * compareTo sorts first.
     */
    private int subscribeStatus = 105;
    /**
     * OTR state code, named from -2 to 3 in getOtrStatusName; it starts at -1, and -2 makes
     * isOtrAvailable false.
     */
    private int otrStatus = -1;
    private String lastIncomingAuthRequest;
    private String lastOutgoingAuthRequest;
    private String lastAuthResponse;
    private String statusMessage = "";
    private Uri avatarUri;
    private int unreadCount;
    /**
     * Null until fromCursor, a setter or loadHiddenFlags fills it; reads and writes go through
     * methods holding the instance lock.
     */
    private Boolean hidden;
    private Boolean hiddenChat;
    /**
     * Only raised through updateLastActivityTime; markActive forces it to 1.
     */
    private long lastActivityTime;
    private MessageType messageType = MessageType.TEXT;
    /**
     * Null until the first index read loads both FYEO indices; stored unclamped and clamped on
     * read.
     */
    private Integer fyeoTimeIndex;
    private Integer fyeoTtlIndex;
    private boolean favorite;
    private transient SessionID sessionID;
    /**
     * Holds the SaveHistoryMode that ChatSqlBuilder stores as the history mode; null until
     * getOtrContext loads it or setOtrContext stores it.
     */
    private SaveHistoryMode otrContext;
    private long muteNotificationType;
    private long muteNotificationTime;
    private boolean room;
    private String roomInviter;
    /**
     * True by default; fromCursor sets it from the isSecureGroup column.
     */
    private boolean notifiable = true;
    private int version;
    /** Set while a presence for this contact is still awaited; cleared when it comes online. */
    private boolean pendingPresence;

    /**
     * Gives 201, 202 and 203 their own icons; every other code, including 204 and 205, gets the
     * offline icon.
     */
    @DrawableRes
    public static int getStatusIcon(int onlineStatus) {
        if (onlineStatus == 201)
            return R.drawable.navbar_status_online;
        else if (onlineStatus == 202)
            return R.drawable.navbar_status_away;
        else if (onlineStatus == 203)
            return R.drawable.navbar_status_do_not_distrurb;
        else
            return R.drawable.navbar_status_offline;
    }

    /**
     * Row id of the model's current account as a string; together with the jid it keys every
     * ChatSqlBuilder read and write here, so it follows whichever account is current at call time.
     */
    private String getUserId() {
        return String.valueOf(SecureChat.getModel().getAccount().getRowId());
    }

    /**
     * Reads both hidden flags in one call, index 0 the hidden contact flag and index 1 the hidden
     * chat flag. It fills both fields, so whichever of isHidden or isHiddenChat runs second skips
     * the query.
     */
    private void loadHiddenFlags() {
        boolean[] flags = ChatSqlBuilder.getHiddenFlags(getUserId(), getJid());
        hidden = flags[0];
        hiddenChat = flags[1];
    }

    /**
     * Loads both FYEO indices together, index 0 for time and index 1 for TTL, so whichever getter
     * runs first also fills the other field. Values are kept as read; the getters clamp them.
     */
    private void loadFyeoIndices() {
        int[] indices = ChatSqlBuilder.getFyeoTimeAndTtl(getUserId(), getJid());
        fyeoTimeIndex = indices[0];
        fyeoTtlIndex = indices[1];
    }

    /**
     * Readable presence name for toString; codes outside 201 to 205 print as unknown.
     */
    private String getOnlineStatusName() {
        final String name;
        switch (onlineStatus) {
            case 201:
                name = "online";
                break;
            case 202:
                name = "away";
                break;
            case 203:
                name = "dnd";
                break;
            case 204:
                name = "extended away";
                break;
            case 205:
                name = "offline";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    private String getOtrStatusName() {
        final String name;
        switch (otrStatus) {
            case -2:
                name = "unavailable";
                break;
            case -1:
                name = "none";
                break;
            case 0:
                name = "aek in progress";
                break;
            case 1:
                name = "aek ok";
                break;
            case 2:
                name = "smp in progress";
                break;
            case 3:
                name = "smp ok";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * Codes other than 100, 103, 104 and 105 print as unknown.
     */
    private String getSubscribeStatusName() {
        final String name;
        switch (subscribeStatus) {
            case 100:
                name = "none";
                break;
            case 103:
                name = "request";
                break;
            case 104:
                name = "wait";
                break;
            case 105:
                name = "normal";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * Builds a contact from the row the cursor is positioned on; a null cursor gives null. Each
     * column read below is expected to be present in the query.
     */
    public static Contact fromCursor(Cursor cursor) {
        if (cursor == null)
            return null;
        cursor.getColumnIndex("user_id");
        int jidIndex = cursor.getColumnIndex("jid");
        int avatarUriIndex = cursor.getColumnIndex("avatar_uri");
        int resourceIndex = cursor.getColumnIndex("resource");
        cursor.getColumnIndex("name");
        int contactNicknameIndex = cursor.getColumnIndex("nickname");
        int defaultNicknameIndex = cursor.getColumnIndex("default_nickname");
        int searchNicknameIndex = cursor.getColumnIndex("search_nickname");
        int adNameIndex = cursor.getColumnIndex("ad_name");
        int emailIndex = cursor.getColumnIndex("email");
        int onlineStatusIndex = cursor.getColumnIndex("online_status");
        int subscribeStatusIndex = cursor.getColumnIndex("subscribe_status");
        int otrStatusIndex = cursor.getColumnIndex("otr_status");
        int flagsIndex = cursor.getColumnIndex("flags");
        int lastActivityTimeIndex = cursor.getColumnIndex("last_activity_time");
        int unreadCountIndex = cursor.getColumnIndex("unread_count");
        cursor.getColumnIndex("history_mode");
        int favoriteIndex = cursor.getColumnIndex("favorite");
        int hiddenIndex = cursor.getColumnIndex("hidden_contact");
        int hiddenChatIndex = cursor.getColumnIndex("hidden_chat");
        int muteNotificationTypeIndex = cursor.getColumnIndex("notification_mute_type");
        int muteNotificationTimeIndex = cursor.getColumnIndex("notification_mute_time");
        cursor.getColumnIndex("fyeo_time");
        cursor.getColumnIndex("fyeo_ttl");
        int isRoomIndex = cursor.getColumnIndex("is_room");
        int roomInviterIndex = cursor.getColumnIndex("room_inviter");
        int versionIndex = cursor.getColumnIndex("version");
        int isSecureGroupIndex = cursor.getColumnIndex("isSecureGroup");
        // The Contact setters used below only assign fields, so loading a row does not write back
        // through ChatSqlBuilder.
        Contact contact = new Contact();
        // Set first, because the photo lookup below trims this jid.
        contact.setJid(cursor.getString(jidIndex));
        contact.setResource(cursor.getString(resourceIndex));
        contact.setDisplayName(cursor.getString(contactNicknameIndex));
        contact.setDefaultDisplayName(cursor.getString(defaultNicknameIndex));
        contact.setSearchDisplayName(cursor.getString(searchNicknameIndex));
        contact.setAdName(cursor.getString(adNameIndex));
        contact.setEmail(cursor.getString(emailIndex));
        contact.setOnlineStatus(cursor.getInt(onlineStatusIndex));
        contact.setSubscribeStatus(cursor.getInt(subscribeStatusIndex));
        contact.setOtrStatus(cursor.getInt(otrStatusIndex));
        // Replaces the constructor default of 18 with the stored bit set.
        contact.setFlags(cursor.getLong(flagsIndex));
        // Goes through updateLastActivityTime, which only raises the value. A new contact starts
        // at 0, so any positive stored time is taken and 0 or below leaves it at 0.
        contact.updateLastActivityTime(cursor.getInt(lastActivityTimeIndex));
        contact.setUnreadCount(cursor.getInt(unreadCountIndex));
        contact.setFavorite(cursor.getInt(favoriteIndex) != 0);
        contact.setMuteNotificationType(cursor.getInt(muteNotificationTypeIndex));
        contact.setMuteNotificationTime(cursor.getInt(muteNotificationTimeIndex));
        contact.setRoom(cursor.getInt(isRoomIndex) != 0);
        contact.setRoomInviter(cursor.getString(roomInviterIndex));
        contact.setVersion(cursor.getInt(versionIndex));
        contact.setNotifiable(cursor.getInt(isSecureGroupIndex) != 0);
        String avatarUriString = cursor.getString(avatarUriIndex);
        String trimmedUpn = JidUtils.trimResource(contact.getJid());
        File profileFile = AppFiles.getContactPhotoFile(SecureChat.getAppContext(), trimmedUpn);
        // A stored avatar URI wins. Otherwise the content URI of the local photo file for the
        // resource-trimmed jid is used when that file exists, and with neither, avatarUri stays
        // null.
        if (!TextUtils.isEmpty(avatarUriString)) {
            contact.setAvatarUri(Uri.parse(avatarUriString));
        } else if (profileFile.exists()) {
            contact.setAvatarUri(Uri.parse(AppFiles.getContactPhotoContentUri(trimmedUpn)));
        }
        // Assigned directly instead of through setHidden and setHiddenChat, which would also write
        // the values back through ChatSqlBuilder. Being non-null, they also keep isHidden and
        // isHiddenChat from querying.
        contact.hidden = cursor.getInt(hiddenIndex) != 0;
        contact.hiddenChat = cursor.getInt(hiddenChatIndex) != 0;
        return contact;
    }

    /**
     * Copies privacy flags into contact bits at shifted positions: privacy 2 goes to bit 16, 8 to
     * 32, 16 to 64, 32 to 128, 64 to 256 and 256 to 1024. Bits 1 and 4 keep their positions,
     * suspension goes to 2048 and privacy 4096 to 16384. Contact bits 2 and 8 are left as they
     * were.
     */
    public void copyFlags(PrivacyFlags flags) {
        setFlag16(flags.isFlag2());
        setFlag4(flags.isFlag4());
        setFlag32(flags.isFlag8());
        setFlag1(flags.isFlag1());
        setFlag64(flags.isFlag16());
        setFlag128(flags.isFlag32());
        setFlag256(flags.isFlag64());
        setVideoEnabled(flags.isVideoEnabled());
        setFlag1024(flags.isFlag256());
        setFlag2048(flags.isSuspended());
        setFlag16384(flags.isFlag4096());
        // Bit 4096 is cleared only when privacy flag 2048 is set and 1024 is not; for example 1024
        // false with 2048 true gives false, and every other combination gives true.
        boolean enabled = flags.isFlag1024() || !flags.isFlag2048();
        setFlag4096(enabled);
    }

    public void setPendingPresence(boolean pendingPresence) {
        this.pendingPresence = pendingPresence;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** Returns whether the status changed. */
    public boolean setOtrStatus(int otrStatus) {
        // Compares before assigning: from the starting -1, setOtrStatus(1) returns true and a
        // repeated setOtrStatus(1) returns false.
        boolean result = this.otrStatus != otrStatus;
        this.otrStatus = otrStatus;
        return result;
    }

    /**
     * Stores the raw index and persists it at once. Clamping only happens when it is read through
     * getFyeoTimeIndex, so an index of 99 is saved as 99.
     */
    public void setFyeoTimeIndex(int fyeoTimeIndex) {
        this.fyeoTimeIndex = fyeoTimeIndex;
        ChatSqlBuilder.setFyeoTime(getUserId(), getJid(), this.fyeoTimeIndex);
    }

    /**
     * Like setFyeoTimeIndex, the TTL index is persisted unclamped.
     */
    public void setFyeoTtlIndex(int fyeoTtlIndex) {
        this.fyeoTtlIndex = fyeoTtlIndex;
        ChatSqlBuilder.setFyeoTtl(getUserId(), getJid(), this.fyeoTtlIndex);
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Writes through to ChatSqlBuilder while holding the instance lock, so it cannot interleave
     * with the lazy load in isHidden or isHiddenChat.
     */
    public synchronized void setHidden(boolean hidden) {
        this.hidden = hidden;
        ChatSqlBuilder.setHiddenContact(getUserId(), getJid(), this.hidden);
    }

    public synchronized void setHiddenChat(boolean hiddenChat) {
        this.hiddenChat = hiddenChat;
        ChatSqlBuilder.setHiddenChat(getUserId(), getJid(), this.hiddenChat);
    }

    public void setRoom(boolean room) {
        this.room = room;
    }

    public void setNotifiable(boolean notifiable) {
        this.notifiable = notifiable;
    }

    /**
     * Null is ignored, keeping the previous type.
     */
    public void setMessageType(MessageType messageType) {
        if (messageType != null)
            this.messageType = messageType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastIncomingAuthRequest(String lastIncomingAuthRequest) {
        this.lastIncomingAuthRequest = lastIncomingAuthRequest;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setLastOutgoingAuthRequest(String lastOutgoingAuthRequest) {
        this.lastOutgoingAuthRequest = lastOutgoingAuthRequest;
    }

    public void setLastAuthResponse(String lastAuthResponse) {
        this.lastAuthResponse = lastAuthResponse;
    }

    public void setDefaultDisplayName(String defaultDisplayName) {
        this.defaultDisplayName = defaultDisplayName;
    }

    /**
     * Null is ignored, so once an alternate name is set it cannot be cleared to null through this
     * setter.
     */
    public void setAlternateName(String alternateName) {
        if (alternateName != null)
            this.alternateName = alternateName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSearchDisplayName(String searchDisplayName) {
        this.searchDisplayName = searchDisplayName;
    }

    /**
     * Strings that JidUtils.isBlank reports as blank clear the avatar to null instead of being
     * parsed.
     */
    public void setAvatarUriString(String avatarUriString) {
        this.avatarUri = JidUtils.isBlank(avatarUriString) ? null : Uri.parse(avatarUriString);
    }

    public void setRoomInviter(String roomInviter) {
        this.roomInviter = roomInviter;
    }

    public void setSessionID(SessionID sessionID) {
        this.sessionID = sessionID;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only displayName through TextUtils.equals. Two contacts with different
        // jids but the same display name are equal, and so are two with null names.
        return obj != null && obj instanceof Contact && TextUtils.equals(((Contact) obj).displayName, displayName);
    }

    /**
     * Persists the history mode under the same lock that getOtrContext holds for its lazy load.
     */
    public synchronized void setOtrContext(SaveHistoryMode otrContext) {
        this.otrContext = otrContext;
        ChatSqlBuilder.setHistoryMode(getUserId(), getJid(), this.otrContext);
    }

    public String getDisplayName() {
        return JidUtils.nullToEmpty(this.displayName);
    }

    public String getJid() {
        return this.jid;
    }

    public String getResource() {
        return resource;
    }

    public SessionID getSessionID() {
        return sessionID;
    }

    /**
     * The jid passed through JidUtils.trimResource; fromCursor uses the same value for the photo
     * lookup, and getSortName falls back to it.
     */
    public String getUpn() {
        return JidUtils.trimResource(jid);
    }

    public int getVersion() {
        return version;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Falls back to getUpn when email is null or empty.
     */
    public String getEmailOrUpn() {
        return TextUtils.isEmpty(email) ? getUpn() : email;
    }

    /**
     * When no value is cached, the first call loads both hidden flags; later calls return the
     * cached value without a query.
     */
    public synchronized boolean isHidden() {
        if (hidden == null) {
            loadHiddenFlags();
        }
        return hidden;
    }

    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getLastIncomingAuthRequest() {
        return lastIncomingAuthRequest;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getOtrStatus() {
        return otrStatus;
    }

    public void resetAuthState() {
        lastIncomingAuthRequest = null;
        lastOutgoingAuthRequest = null;
        lastAuthResponse = null;
    }

    public String getLastOutgoingAuthRequest() {
        return lastOutgoingAuthRequest;
    }

    public String getLastAuthResponse() {
        return lastAuthResponse;
    }

    public String getDefaultDisplayName() {
        return defaultDisplayName;
    }

    /**
     * Only code 205 counts as offline; away, dnd, extended away and unknown codes all count as
     * online.
     */
    public boolean isOnline() {
        return onlineStatus != 205;
    }

    public boolean isSubscribeRequested() {
        return subscribeStatus == 103;
    }

    public boolean isSubscribed() {
        return subscribeStatus == 105;
    }

    public boolean isOtrAvailable() {
        return getOtrStatus() != -2;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public MessageType getMessageType() {
        return messageType == null ? MessageType.TEXT : messageType;
    }

    public void markActive() {
        // Sets the time to 1 whatever it held, which may lower it; any later
        // updateLastActivityTime above 1 then replaces it.
        this.lastActivityTime = 1;
    }

    /**
     * Loads the history mode once from ChatSqlBuilder; if that load returns null, the next call
     * queries again.
     */
    public synchronized SaveHistoryMode getOtrContext() {
        if (otrContext == null) {
            otrContext = ChatSqlBuilder.getHistoryMode(getUserId(), getJid());
        }
        return otrContext;
    }

    public String getAdName() {
        return adName;
    }

    /**
     * Joins jid and resource with a slash; with the default resource this gives the jid followed
     * by /Smack, and a null resource prints as null.
     */
    public String getFullJid() {
        return getJid() + "/" + resource;
    }

    public String getSearchDisplayName() {
        return searchDisplayName;
    }

    @Nullable
    public Uri getAvatarUri() {
        return avatarUri;
    }

    @Nullable
    public String getAvatarUriString() {
        return avatarUri == null ? null : avatarUri.toString();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void toggleFavorite() {
        favorite = !favorite;
    }

    public synchronized boolean isHiddenChat() {
        if (hiddenChat == null) {
            loadHiddenFlags();
        }
        return hiddenChat;
    }

    /**
     * Passes displayName, defaultDisplayName and getUpn to NameBuilder in that order, with an
     * empty string as the last fallback, and unescapes the result with JidUtils.unescapeJid;
     * compareTo and the short toString use it.
     */
    public String getSortName() {
        return JidUtils.unescapeJid((String) new NameBuilder().or(displayName).or(defaultDisplayName).or(getUpn()).orElse(""));
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void incrementUnreadCount() {
        unreadCount++;
    }

    /**
     * Indexes FYEO_TIMES with the clamped index, so any stored index stays inside a non-empty
     * array.
     */
    public int getFyeoTime() {
        return AppConstants.FYEO_TIMES[getFyeoTimeIndex()];
    }

    /**
     * Loads the indices on first use, then clamps into the array bounds: with five entries, a
     * stored -1 reads as 0 and a stored 9 as 4.
     */
    public int getFyeoTimeIndex() {
        if (fyeoTimeIndex == null) {
            loadFyeoIndices();
        }
        return Math.min(AppConstants.FYEO_TIMES.length - 1, Math.max(0, fyeoTimeIndex));
    }

    /**
     * Same clamped lookup as getFyeoTime, over FYEO_TTLS.
     */
    public int getFyeoTtl() {
        return AppConstants.FYEO_TTLS[getFyeoTtlIndex()];
    }

    public int getFyeoTtlIndex() {
        if (fyeoTtlIndex == null) {
            loadFyeoIndices();
        }
        return Math.min(AppConstants.FYEO_TTLS.length - 1, Math.max(0, fyeoTtlIndex));
    }

    public long getMuteNotificationType() {
        return muteNotificationType;
    }

    public long getMuteNotificationTime() {
        return muteNotificationTime;
    }

    public boolean isRoom() {
        return room;
    }

    public String getRoomInviter() {
        return roomInviter;
    }

    public boolean isNotifiable() {
        return notifiable;
    }

    /**
     * Keeps the largest time seen: with 100 stored, 50 is ignored and 150 replaces it.
     */
    public void updateLastActivityTime(long lastActivityTime) {
        if (lastActivityTime > this.lastActivityTime) {
            this.lastActivityTime = lastActivityTime;
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setMuteNotificationType(long muteNotificationType) {
        this.muteNotificationType = muteNotificationType;
    }

    public void setMuteNotificationTime(long muteNotificationTime) {
        this.muteNotificationTime = muteNotificationTime;
    }

    /**
     * Contacts with subscribe status 103 sort before all others, and inside each group the order
     * follows getSortName through String.compareTo, which is case-sensitive. A non-Contact
     * argument compares as equal.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        if (another instanceof Contact) {
            Contact other = (Contact) another;

            // pending subscription requests sort first
            int otherSubscribeStatus = other.getSubscribeStatus();
            // For example, this at 105 and the other at 103 returns 1, so this sorts after the
            // other.
            if (otherSubscribeStatus == 103 && getSubscribeStatus() != 103) {
                return 1;
            } else if (otherSubscribeStatus != 103 && getSubscribeStatus() == 103) {
                return -1;
            } else {
                return getSortName().compareTo(other.getSortName());
            }
        }

        return 0;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * The short format prints only the sort name, while the long one lists most fields. It reads
     * the raw fields rather than the lazy getters, so hidden flags and FYEO values print null when
     * not yet loaded, and no database query runs.
     */
    public String toString(boolean shortFormat) {
        String description;
        if (shortFormat) {
            description = "nameToShow: " + getSortName();
        } else {
            description = "resource: " + resource + ", " + "displayName: " + displayName + ", " +
                    "defaultDisplayName: " + defaultDisplayName + ", " +
                    "searchDisplayName: " + searchDisplayName + ", " +
                    "adName: " + adName + ", " +
                    "email: " + email + ", " +
                    "lastIncomingAuthRequest: " + lastIncomingAuthRequest + ", " +

                    "favorite: " + favorite + ", " +
                    "hidden: " + hidden + ", " +
                    "hiddenChat: " + hiddenChat + ", " +
                    "muteNotificationType: " + muteNotificationType + ", " +
                    "muteNotificationTime: " + muteNotificationTime + ", " +
                    "avatarUri: " + (avatarUri == null ? null : avatarUri.toString()) + ", " +

                    "fyeoTime: " + (fyeoTimeIndex == null ? null : AppConstants.FYEO_TIMES[Math.min(AppConstants.FYEO_TIMES.length - 1, Math.max(0, fyeoTimeIndex))]) + ", " +
                    "fyeoTtl: " + (fyeoTtlIndex == null ? null : AppConstants.FYEO_TTLS[Math.min(AppConstants.FYEO_TTLS.length - 1, Math.max(0, fyeoTtlIndex))]) + ", " +

                    "sessionID: " + sessionID + ", " +
                    "lastActivityTime: " + lastActivityTime;
        }
        // The jid and the three status names are printed in both formats, ahead of the
        // format-specific part.
        return "ContactItem { " +
                "jid: " + jid + ", " +
                "onlineStatus: " + getOnlineStatusName() + ", " +
                "subscribeStatus: " + getSubscribeStatusName() + ", " +
                "otrStatus: " + getOtrStatusName() + ", " +
                description +
                " }";
    }

}
