/*
 * Models one chat message: its id, sender and recipient, date, body, numeric type, MessageType
 * content type, the bit flags inherited from MessageFlags, for-your-eyes-only (FYEO) timing and,
 * for media types, a FileAttachment. The factory methods build outgoing, call-log, group-invite
 * and room-join messages. fromCursor and listFromCursor rebuild messages from database rows, using
 * a static array of column positions that is resolved on the first read and reused for every later
 * one. The FYEO countdown works in steps: startFyeoTrigger stamps the start time,
 * updateForYourEyesTick recomputes the remaining seconds from the setting, and getForYourEyesTick
 * and isForYourEyesExpired read the result. isTtlExceeded separately checks the message's age
 * against a TTL in hours.
 */
package com.ixderia.securechat.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.config.ChatHandle;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.crypto.RandomStringGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Message2 extends MessageFlags {
    /**
     * Shared by every instance: once the first cursor sets this, later cursors must have the same
     * columns in the same positions, because their indexes are never looked up again.
     */
    private static boolean columnsResolved;
    /**
     * Index order 0 to 12 matches the reads in fromCursor: message_id, from_name, to_name,
     * message_date, flags, body, type, for_my_eyes_tick, fyeo_ttl, fyeo_trigger_time,
     * fyeo_setting, ttl_exceeded_time, is_seen.
     */
    private static int[] columnIndexes;
    private String messageId = "";
    private String body = "", replaceId;
    private Date date;
    private String from, to;
    private int type = 1;
    private int forYourEyesTick = ChatHandle.HOUR_FOR_YOUR_EYES_ONLY;
    private int forYourEyesTtl = ChatHandle.HOUR_TTL_NOT_EXCEED;
    private int forYourEyesSetting = ChatHandle.HOUR_FOR_YOUR_EYES_ONLY;
    private boolean seen = true;
    /**
     * 0 means no trigger has started; startFyeoTrigger only writes over 0, and
     * updateForYourEyesTick does nothing while it is 0.
     */
    private long fyeoTriggerTime = 0;
    private long ttlExceededTime = Long.MAX_VALUE / 2;
    private FileAttachment attachment;
    private MessageType messageType = MessageType.TEXT;

    /**
     * Goes through create, so the copy has type 1, seen true and a trigger time of 0 whatever the
     * source had. A media attachment is shared by reference, not duplicated.
     */
    public static Message2 copy(Message2 message) {
        Message2 newMessage = create(message.getBody(), message.getFrom(), message.getTo(), message.getDate());
        newMessage.setMessageId(message.getMessageId());
        newMessage.setFlags(message.getFlags());
        newMessage.setMessageType(message.getMessageType());
        newMessage.setForYourEyesTick(message.getForYourEyesTick());
        newMessage.setForYourEyesSetting(message.getForYourEyesSetting());
        newMessage.setForYourEyesTtl(message.getForYourEyesTtl());
        newMessage.setTtlExceededTime(message.getTtlExceededTime());
        newMessage.setReplaceId(message.getReplaceId());
        if (message.getMessageType().isMedia()) {
            newMessage.setAttachment(message.getAttachment());
        }
        return newMessage;
    }

    /**
     * Fills the given instance, or a new one if it is null; a null cursor returns the message
     * unchanged.
     */
    public static Message2 fromCursor(Cursor cursor, Message2 message) {
        if (message == null) {
            message = new Message2();
        }
        if (cursor != null) {
            if (!columnsResolved) {
                resolveColumns(cursor);
            }
            message.setMessageId(cursor.getString(columnIndexes[0]));
            message.setFrom(cursor.getString(columnIndexes[1]));
            message.setTo(cursor.getString(columnIndexes[2]));
            // The date column holds epoch milliseconds.
            message.setDate(new Date(cursor.getLong(columnIndexes[3])));
            message.setFlags(cursor.getLong(columnIndexes[4]));
            message.setBody(cursor.getString(columnIndexes[5]));
            // The type column must hold an exact MessageType name; any other value makes valueOf
            // throw.
            message.setMessageType(MessageType.valueOf(cursor.getString(columnIndexes[6])));
            message.setForYourEyesTick(cursor.getInt(columnIndexes[7]));
            message.setForYourEyesTtl(cursor.getInt(columnIndexes[8]));
            // This goes through startFyeoTrigger, so a reused message that already has a nonzero
            // trigger time keeps it and ignores the stored value.
            message.startFyeoTrigger(cursor.getLong(columnIndexes[9]));
            message.setForYourEyesSetting(cursor.getInt(columnIndexes[10]));
            message.setTtlExceededTime(cursor.getLong(columnIndexes[11]));
            message.setSeen(cursor.getInt(columnIndexes[12]) > 0);
            if (message.getMessageType().isMedia()) {
                // The file columns are read only for media types, so the query must join them for
                // media rows.
                message.setAttachment(FileAttachment.fromCursor(cursor));
            }
        }
        return message;
    }

    /**
     * create takes (from, to) and passes them to createBase as (to, from), which matches
     * createBase's own parameter order; the type is always 1.
     */
    public static Message2 create(String body, String from, String to, Date date) {
        Message2 message = createBase(body, to, from, 1);
        message.setDate(date);
        return message;
    }

    /**
     * Gets a fresh unique id, the delivered flag and the current time. Only call types receive a
     * localized body; for any other type the body stays "".
     */
    public static Message2 createCallMessage(String from, String to, MessageType type) {
        Message2 confMessage = new Message2();
        confMessage.setMessageId(JidUtils.generateUniqueId());
        confMessage.setFrom(from);
        confMessage.setTo(to);
        confMessage.setMessageType(type);
        confMessage.setDelivered(true);
        confMessage.setDate(new Date());
        confMessage.setMessageType(type);
        if (type.isCall()) {
            int resId = R.string.call_type_incoming;
            // CALL_INCOMING is not listed because it keeps the incoming default set just above.
            switch (type) {
                case CALL_MISSED:
                    resId = R.string.call_type_missed;
                    break;
                case CALL_OUTGOING:
                    resId = R.string.call_type_outgoing;
                    break;
            }
            confMessage.setBody(SecureChat.getInstance().getString(resId));
        }
        return confMessage;
    }

    public static Message2 createGroupInvite(String from, String to, Date date) {
        Message2 message = createBase("", to, from, 1);
        message.setDate(date);
        message.setMessageType(MessageType.GROUP_CHAT_INVITE);
        return message;
    }

    /**
     * The message id stays "" and the flags keep the MessageFlags default until the caller sets
     * them.
     */
    public static Message2 createBase(String body, String to, String from, int type) {
        Message2 message = new Message2();
        message.setType(type);
        message.setFrom(from);
        message.setBody(body);
        message.setTo(to);
        return message;
    }

    public static Message2 createRoomJoin(String to) {
        // The body is a room-join action marker, the sender is the current room's jid, and the id
        // is a random UUID.
        Message2 message = Message2.create("<ns:action=room_join/>", SecureChat.getModel().getCurrentRoom().getJid(), to, new Date());
        message.setMessageId(RandomStringGenerator.generateUuid());
        return message;
    }

    public static Message2 fromCursor(Cursor cursor) {
        return fromCursor(cursor, new Message2());
    }

    /**
     * Reads every row from the first one and closes the cursor afterwards, so the caller must not
     * use it again; an empty or null cursor gives an empty list.
     */
    public static List<Message2> listFromCursor(Cursor cursor) {
        List<Message2> messages = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                messages.add(Message2.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return messages;
    }

    private static void resolveColumns(Cursor cursor) {
        columnIndexes = new int[] {
                cursor.getColumnIndex("message_id"),
                cursor.getColumnIndex("from_name"),
                cursor.getColumnIndex("to_name"),
                cursor.getColumnIndex("message_date"),
                cursor.getColumnIndex("flags"),
                cursor.getColumnIndex("body"),
                cursor.getColumnIndex("type"),
                cursor.getColumnIndex("for_my_eyes_tick"),
                cursor.getColumnIndex("fyeo_ttl"),
                cursor.getColumnIndex("fyeo_trigger_time"),
                cursor.getColumnIndex("fyeo_setting"),
                cursor.getColumnIndex("ttl_exceeded_time"),
                cursor.getColumnIndex("is_seen")
        };
        // Set only after the array is filled, so later calls skip resolveColumns.
        columnsResolved = true;
    }

    public void setAttachment(FileAttachment attachment) {
        this.attachment = attachment;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setForYourEyesTick(int forYourEyesTick) {
        this.forYourEyesTick = forYourEyesTick;
    }

    public void setForYourEyesSetting(int forYourEyesSetting) {
        this.forYourEyesSetting = forYourEyesSetting;
    }

    public void setForYourEyesTtl(int forYourEyesTtl) {
        this.forYourEyesTtl = forYourEyesTtl;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is decided only by the body, null-safely: two messages with different ids but
        // the same body are equal.
        return obj instanceof Message2 && TextUtils.equals(((Message2) obj).getBody(), body);
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    public String getFrom() {
        return from;
    }

    public String getReplaceId() {
        return replaceId;
    }

    public String getTo() {
        return to;
    }

    public int getType() {
        return type;
    }

    public boolean isForReplace() {
        // A null or empty replaceId both mean the message replaces nothing.
        return !TextUtils.isEmpty(replaceId);
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public long getFyeoTriggerTime() {
        return fyeoTriggerTime;
    }

    public void resetFyeoTriggerTime() {
        fyeoTriggerTime = 0;
    }

    public long getTtlExceededTime() {
        return ttlExceededTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public FileAttachment getAttachment() {
        return attachment;
    }

    public int getForYourEyesTick() {
        // Clamps negative values to 0 and stores the clamped value, so one read also corrects the
        // field.
        forYourEyesTick = Math.max(0, forYourEyesTick);
        return forYourEyesTick;
    }

    public boolean isForYourEyesExpired() {
        // Reads the raw field without clamping, so a negative value set through the setter also
        // counts as expired.
        return forYourEyesTick <= 0;
    }

    public int getForYourEyesSetting() {
        return forYourEyesSetting;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isUserMessage() {
        // Excludes type 0 and the two marker ids "resend_check" and "resend_allowed".
        return getType() != 0 && !"resend_check".equals(messageId) && !"resend_allowed".equals(messageId);
    }

    public int getForYourEyesTtl() {
        return forYourEyesTtl;
    }

    public boolean isMedia() {
        return messageType != null && messageType.isMedia();
    }

    public boolean isCall() {
        return (messageType != null) && messageType.isCall();
    }

    public boolean isTextual() {
        return (messageType != null) && messageType.isTextual();
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReplaceId(String replaceId) {
        this.replaceId = replaceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "XMessage { "
                + "messageId: " + messageId + ", "
                + "body: " + body + ", "
                + "replaceId: " + replaceId + ", "
                + "date: " + JidUtils.formatTimestamp(date) + ", "
                + "from: " + from + ", "
                + "to: " + to + ", "
                + "type: " + type + ", "
                + "forYourEyesTick: " + forYourEyesTick + ", "
                + "forYourEyesTtl: " + forYourEyesTtl + ", "
                + "forYourEyesSetting: " + forYourEyesSetting + ", "
                + "fyeoTriggerTime: " + fyeoTriggerTime + ", "
                + "ttlExceededTime: " + ttlExceededTime + ", "
                + "isSeen: " + seen + ", "
                + "messageType: " + (messageType != null ? messageType.name() : "null")
                + (attachment != null ? "\n" + attachment.toString() : "")
                + " }";
    }

    /**
     * Records the trigger time only once; later calls keep the first value.
     */
    public void startFyeoTrigger(long time) {
        if (fyeoTriggerTime == 0) {
            fyeoTriggerTime = time;
        }
    }

    public void setTtlExceededTime(long ttlExceededTime) {
        this.ttlExceededTime = ttlExceededTime;
    }

    public void updateForYourEyesTick(long currentTime) {
        if (fyeoTriggerTime > 0) {
            // Example: a setting of 30 s, a trigger at 1,000 ms and a current time of 11,500 ms
            // give 10,500 ms, which is 10 s, so 20 remains; after 40 s the value is -10, which is
            // stored as 0.
            int differenceTick = (int) (forYourEyesSetting
                    - TimeUnit.MILLISECONDS.toSeconds(currentTime - fyeoTriggerTime));
            forYourEyesTick = Math.max(0, differenceTick);
        }
    }

    public boolean isTtlExceeded(long currentTime) {
        // Example: with a TTL of 24, a message becomes exceeded once 86,400,000 ms have passed
        // since its date. A TTL of 0 or less never expires, and the date must be set before this
        // is called.
        return forYourEyesTtl > 0
                && currentTime - getDate().getTime() >= TimeUnit.HOURS.toMillis(forYourEyesTtl);
    }

    /** A plain text message (a correction, for example). */
    public static Message2 createTextMessage(String body, String from, String to, Date date) {
        Message2 message = create(body, from, to, date);
        message.setMessageType(MessageType.TEXT);
        return message;
    }

    public boolean hasBody() {
        // Both null and "" count as having no body.
        return !TextUtils.isEmpty(body);
    }

    public boolean hasAttachment() {
        return attachment != null;
    }

    public MessageType getMediaType() {
        return getMessageType();
    }

    /** The FYEO display time in seconds that this message was sent with (Integer.MAX_VALUE: no limit). */
    public int getFyeoTimeout() {
        // Returns the same field as getForYourEyesSetting.
        return getForYourEyesSetting();
    }

    /** History of this message may not be kept, so it may not be saved either. */
    public boolean isSaveRestricted() {
        // Reads the not-save-history bit (2) from MessageFlags.
        return isNotSaveHistory();
    }

    public void setDeleted(boolean deleted) {
        // Writes the removed bit (16) of the flags.
        setRemoved(deleted);
    }

    public void setViewed(boolean viewed) {
        // Writes the seen field, not the read bit of the flags.
        setSeen(viewed);
    }

    /**
     * The message filter interface.
     */
    public interface MessageFilter {
        /**
         * true keeps the message; MessageReceiver implements this filter.
         */
        boolean accept(Message2 message);
    }

    /**
     * The message handler interface.
     */
    public interface MessageHandler {
        /**
         * Implementations may throw IOException while processing a message.
         */
        void handle(Message2 message) throws IOException;
    }
}
