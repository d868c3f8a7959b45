package com.ixderia.securechat.adapter.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixderia.securechat.R;
import com.ixderia.securechat.adapter.ContactItemListener;
import com.ixderia.securechat.adapter.ContactsAlphabetCursorAdapter;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.widget.AvatarView;

import java.util.Set;

/**
 * Fills contact rows (contact list, favourites, checkable list, recent chats and invitations) and
 * joins their clicks to a ContactItemListener.
 */
public final class ContactViewBinder {

    private ContactViewBinder() {
    }

    /**
     * Shows the letters of the name, the status and secure icons and, when there is one, the
     * avatar image. A conference shows the group-chat image.
     */
    public static void setAvatarImage(AvatarView avatarView, String jid, String displayName, String avatarUrl,
                                      int onlineStatus, int subscribeStatus, boolean isConference, boolean notifiable) {
        if (avatarView == null) {
            return;
        }
        if (isConference) {
            avatarView.reset();
            avatarView.setName(displayName);
            return;
        }
        avatarView.updateView(TextUtils.isEmpty(displayName) ? jid : displayName, null, onlineStatus,
                subscribeStatus, notifiable);
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setAvatar(Uri.parse(avatarUrl));
        } else {
            avatarView.setAvatar(AvatarView.TRANSPARENT_DRAWABLE);
        }
    }

    /** Tap opens (or, for a non-secure contact, shows its sheet); long press shows the sheet. */
    public static void bindClickListeners(View view, final String jid, final int subscribeStatus, final String avatarUrl,
                                          final boolean hiddenChat, final boolean fromChat, final boolean notifiable,
                                          final ContactItemListener listener) {
        if (listener == null) {
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            return;
        }
        view.setOnClickListener(v -> listener.onContactClick(jid, subscribeStatus, hiddenChat, notifiable, avatarUrl));
        view.setOnLongClickListener(v -> {
            listener.onContactInfo(jid, subscribeStatus, avatarUrl, fromChat);
            return true;
        });
    }

    /** The stored avatar URI, else the local photo of the contact, else null. */
    static String avatarUrl(Contact contact) {
        Uri uri = contact.getAvatarUri();
        return uri == null ? null : uri.toString();
    }

    /** First letter of a sort name, upper case; "" for an empty name. */
    static String firstLetter(String sortName) {
        return TextUtils.isEmpty(sortName) ? "" : sortName.substring(0, 1).toUpperCase();
    }

    /** The letter header shows on the first row of each letter. */
    static boolean startsNewLetter(String sortName, String precedingSortName) {
        return precedingSortName == null || !firstLetter(sortName).equals(firstLetter(precedingSortName));
    }

    public static void bindContact(ContactViewHolder vh, Context context, ContactItemListener listener,
                                   final Contact contact, String precedingSortName) {
        String sortName = contact.getSortName();
        final String jid = contact.getJid();
        int subscribeStatus = contact.getSubscribeStatus();
        String avatarUrl = avatarUrl(contact);

        vh.letter.setText(firstLetter(sortName));
        vh.letter.setVisibility(startsNewLetter(sortName, precedingSortName) ? View.VISIBLE : View.INVISIBLE);
        vh.name.setText(sortName);

        String summary = subscribeStatus == 103 ? context.getString(R.string.contact_status_request)
                : subscribeStatus == 104 ? context.getString(R.string.contact_status_wait)
                : contact.getStatusMessage();
        vh.summary.setText(summary);
        vh.summary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);

        int unread = contact.getUnreadCount();
        vh.messages.setText(String.valueOf(unread));
        vh.messages.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        setAvatarImage(vh.status, jid, sortName, avatarUrl, contact.getOnlineStatus(), subscribeStatus,
                contact.isRoom(), contact.isNotifiable());

        // A subscription request from this contact can be accepted or refused from the row.
        boolean request = subscribeStatus == 103;
        vh.buttonApprove.setVisibility(request ? View.VISIBLE : View.GONE);
        vh.buttonReject.setVisibility(request ? View.VISIBLE : View.GONE);
        final ChatService model = com.ixderia.securechat.SecureChat.getModel();
        // The model keeps the accept under leaveRoom and the refusal under joinRoom (see bindSimpleCursor).
        vh.buttonApprove.setOnClickListener(v -> model.leaveRoom(jid));
        vh.buttonReject.setOnClickListener(v -> model.joinRoom(jid));

        bindClickListeners(vh.layoutContainer, jid, subscribeStatus, avatarUrl, contact.isHiddenChat(), false,
                contact.isNotifiable(), listener);
    }

    /** Checkable row: name, avatar, letter header; the jid goes into the holder for the selection. */
    public static void bindAlphabetViewHolder(ContactsAlphabetCursorAdapter.ViewHolder holder, Cursor cursor,
                                              Set<String> selectedJids) {
        Contact contact = Contact.fromCursor(cursor);
        String sortName = contact.getSortName();
        holder.jid = contact.getJid();
        holder.name.setText(sortName);

        String precedingSortName = null;
        int position = cursor.getPosition();
        if (position > 0 && cursor.moveToPrevious()) {
            precedingSortName = Contact.fromCursor(cursor).getSortName();
            cursor.moveToPosition(position);
        }
        holder.letter.setText(firstLetter(sortName));
        holder.letter.setVisibility(startsNewLetter(sortName, precedingSortName) ? View.VISIBLE : View.INVISIBLE);

        setAvatarImage(holder.avatar, contact.getJid(), sortName, avatarUrl(contact),
                contact.getOnlineStatus(), contact.getSubscribeStatus(), contact.isRoom(), contact.isNotifiable());
    }

    /** Invitation row (subscribe status 103): accept or refuse a contact request or a room invitation. */
    static void bindSimpleCursor(ChatRowViews.ViewHolder vh, Cursor cursor, final ChatService model) {
        final Contact contact = Contact.fromCursor(cursor);
        final String jid = contact.getJid();
        vh.contactNameText.setText(contact.getSortName());
        setAvatarImage(vh.inviteAvatar, jid, contact.getSortName(), avatarUrl(contact),
                contact.getOnlineStatus(), contact.getSubscribeStatus(), contact.isRoom(), contact.isNotifiable());
        // The model keeps the accept (subscribed, or the room joined) under leaveRoom and the refusal
        // (history and contact removed) under joinRoom; a refused room invitation also tells the inviter.
        vh.approveButton.setOnClickListener(v -> model.leaveRoom(jid));
        vh.declineButton.setOnClickListener(v -> {
            if (contact.isRoom()) {
                com.ixderia.securechat.SecureChat.getListener().declineInvitation(contact);
            }
            model.joinRoom(jid);
        });
    }

    /** Recent-chat row: name, last message, unread count, avatar; clicks go to the listener. */
    static void bindChatCursor(ChatRowViews.ViewHolder vh, Cursor cursor, ChatService model,
                               ContactItemListener listener) {
        Contact contact = Contact.fromCursor(cursor);
        String jid = contact.getJid();
        String sortName = contact.getSortName();
        vh.name.setText(sortName);

        String statusMessage = contact.getStatusMessage();
        vh.summary.setText(statusMessage);
        vh.summary.setVisibility(TextUtils.isEmpty(statusMessage) ? View.GONE : View.VISIBLE);

        int textIndex = cursor.getColumnIndex("last_message_text");
        int typeIndex = cursor.getColumnIndex("last_message_type");
        String lastText = textIndex < 0 ? null : cursor.getString(textIndex);
        String lastType = typeIndex < 0 ? null : cursor.getString(typeIndex);
        vh.lastMessageText.setText(lastText == null ? "" : lastText);
        boolean media = false;
        if (lastType != null) {
            try {
                media = MessageType.valueOf(lastType) != MessageType.TEXT;
            } catch (IllegalArgumentException ignored) {
                media = false;
            }
        }
        vh.lastMessageImage.setVisibility(media ? View.VISIBLE : View.GONE);

        int unread = contact.getUnreadCount();
        vh.messages.setText(String.valueOf(unread));
        vh.messages.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        setAvatarImage(vh.status, jid, sortName, avatarUrl(contact), contact.getOnlineStatus(),
                contact.getSubscribeStatus(), contact.isRoom(), contact.isNotifiable());
        bindClickListeners(vh.contactLayout, jid, contact.getSubscribeStatus(), avatarUrl(contact),
                contact.isHiddenChat(), true, contact.isNotifiable(), listener);
    }
}
