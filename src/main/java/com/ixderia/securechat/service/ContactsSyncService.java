/*
 * Runs the system sync adapter that mirrors chat contacts into the device contacts provider under
 * this app's account. A sync is requested through requestSyncWithJid or started by the system,
 * arrives in onPerformSync, and passes to syncAccount. syncAccount goes on only when the chat
 * model is subscribed and the account name equals the current user's encoded JID. syncUser then
 * either deletes the account's raw contacts, when contact sync is off, or walks the pending
 * database contacts and reconciles each one in syncContacts.
 */
package com.ixderia.securechat.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.AccountUtils;
import com.ixderia.securechat.contacts3.EmailType;
import com.ixderia.securechat.contacts2.RawContactUtils;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.securepack.ContactInfo;
import com.ixderia.securechat.securepack.SecurePackConstants;

import biz.calnovan.CursorUtil;
import biz.calnovan.Logger;

import java.util.List;
import java.util.Map;

public class ContactsSyncService extends Service {

    /**
     * One adapter is shared by every instance of this service; it is created lazily with the
     * context of the first instance that is bound.
     */
    private static ContactsSyncAdapter syncAdapter = null;

    private static void syncUser(Context context, Account account, UserAccount userAccount, String requestedJid) {
        if (userAccount.isContactSyncEnabled()) {
            syncFromDatabase(context, account, userAccount.getRowId(), requestedJid);
        } else {
            removeAccountContacts(context, account);
        }
    }

    private static void syncAccount(Context context, Account account, String requestedJid) {
        if (account != null) {
            ChatService model = getModel();
            if (model != null && model.isSubscribed()) {
                UserAccount user = model.getCurrentRoom();
                if (user != null && account.name.equals(user.getEncodedJid())) {
                    syncUser(context, account, user, requestedJid);
                }
            }
        }
    }

    private static void removeAccountContacts(Context context, Account account) {
        RawContactUtils.deleteAccountRawContacts(context, account);
    }

    private static void syncFromDatabase(Context context, Account account, long accountId, String requestedJid) {
        Cursor data = ChatSqlBuilder.queryPendingContacts(context, accountId, requestedJid);
        CursorUtil.forEachRow(
                data,
                () -> syncContacts(data, context, account)
        );
    }

    /**
     * Reconciles one cursor row and skips rooms. Raw contacts for the UPN are grouped by account
     * type. With none, a new raw contact is inserted for this account. With chat entries, the
     * first is kept, its photo and name go into the chat contact, and the extra chat entries are
     * deleted. Otherwise an email entry, or failing that a voice entry, is loaded and copied into
     * the chat contact.
     */
    static void syncContacts(Cursor cursor, Context context, Account account) {
        // Pauses 200 ms before each row, so 50 pending contacts spend at least 10 seconds
        // sleeping.
        SystemClock.sleep(200);
        Contact contactFromCursor = Contact.fromCursor(cursor);
        if (!contactFromCursor.isRoom()) {
            Map<String, List<ContactInfo.RawContactEntry>> rawEntries =
                    RawContactUtils.queryEntriesByAccountType(context, contactFromCursor.getUpn());
            if (rawEntries == null || rawEntries.isEmpty()) {
                com.ixderia.securechat.contacts3.Contact rawChatContact = new com.ixderia.securechat.contacts3.Contact();
                applyStructuredName(rawChatContact, contactFromCursor);
                RawContactUtils.insertContactData(rawChatContact, context, account);
            } else if (rawEntries.containsKey(SecurePackConstants.SECURECHAT_ACCOUNT_TYPE)) {
                List<ContactInfo.RawContactEntry> rawContactEntries = rawEntries.get(SecurePackConstants.SECURECHAT_ACCOUNT_TYPE);
                if (rawContactEntries != null && !rawContactEntries.isEmpty()) {
                    ContactInfo.RawContactEntry entry = rawContactEntries.get(0);
                    com.ixderia.securechat.contacts3.Contact rawChatContact = com.ixderia.securechat.contacts3.Contact.load(context, entry.rawContactId);
                    Uri photoUri = RawContactUtils.getContactPhotoUri(context, entry.contactId);
                    savePhoto(contactFromCursor, photoUri);
                    String newName;
                    // When the raw name still equals the UPN, the chat contact's display name is
                    // used. For example, with UPN u, a raw name u takes the chat name, while a raw
                    // name Ann is kept.
                    if (contactFromCursor.getUpn().equals(rawChatContact.getDisplayName())) {
                        newName = contactFromCursor.getDisplayName();
                    } else {
                        newName = rawChatContact.getDisplayName();
                    }
                    updateDisplayName(contactFromCursor, newName);
                    saveContact(contactFromCursor, newName);
                    // Only the first chat raw contact survives: entries 1 to size-1 are deleted,
                    // so three duplicates become one.
                    if (rawContactEntries.size() > 1) {
                        for (int i = 1; i < rawContactEntries.size(); i++) {
                            RawContactUtils.deleteRawContactById(context, rawContactEntries.get(i).rawContactId);
                        }
                    }
                } else {
                    // A chat account type key whose list is empty is handled the same way as
                    // having no raw contacts at all.
                    com.ixderia.securechat.contacts3.Contact rawChatContact = new com.ixderia.securechat.contacts3.Contact();
                    applyStructuredName(rawChatContact, contactFromCursor);
                    RawContactUtils.insertContactData(rawChatContact, context, account);
                }
            } else {
                // Email entries take precedence; voice entries are used only when the email list
                // is absent or empty.
                List<ContactInfo.RawContactEntry> rawContactEntries = rawEntries.get(SecurePackConstants.SECUREEMAIL_ACCOUNT_TYPE);
                if (rawContactEntries == null || rawContactEntries.isEmpty()) {
                    rawContactEntries = rawEntries.get(SecurePackConstants.SECUREVOICE_ACCOUNT_TYPE);
                }
                ContactInfo.RawContactEntry entry = rawContactEntries.get(0);
                com.ixderia.securechat.contacts3.Contact rawEmailContact = com.ixderia.securechat.contacts3.Contact.load(context, entry.rawContactId);

                Uri photoUri = RawContactUtils.getContactPhotoUri(context, entry.contactId);
                savePhoto(contactFromCursor, photoUri);
                updateDisplayName(contactFromCursor, rawEmailContact.getDisplayName());

                saveContact(contactFromCursor, rawEmailContact.getDisplayName());

                // The contact loaded from the other app is inserted again under this app's
                // account.
                RawContactUtils.insertContactData(rawEmailContact, context, account);
            }
        }
    }

    /**
     * splitNameParts must return at least three parts, which are read as the given, middle and
     * family names. The nickname is the chat contact's default display name.
     */
    private static void applyStructuredName(com.ixderia.securechat.contacts3.Contact contact, Contact chatContact) {
        String[] names = JidUtils.splitNameParts(chatContact.getSortName());
        contact.givenName = names[0];
        contact.middleName = names[1];
        contact.familyName = names[2];
        contact.nickname = chatContact.getDefaultDisplayName();
        applyIdentifiers(contact, chatContact);
    }

    /**
     * The UPN is stored both as an email of type Upn and as the raw contact's sync id.
     */
    private static void applyIdentifiers(com.ixderia.securechat.contacts3.Contact contact, Contact chatContact) {
        contact.addEmail(chatContact.getUpn(), EmailType.Upn);
        contact.setSyncId(chatContact.getUpn());
    }

    /**
     * Exceptions from sending the name are logged and swallowed, so the caller goes on to
     * saveContact.
     */
    private static void updateDisplayName(Contact contact, String newDisplayName) {
        try {
            ChatService model = getModel();
            model.sendOfflineMessage(contact, newDisplayName);
        } catch (Exception exception) {
            biz.calnovan.Logger.logException(exception);
        }
    }

    private static void savePhoto(Contact contact, Uri contactPhotoUri) {
        contact.setAvatarUri(contactPhotoUri);
        ChatService model = getModel();
        model.getContactState(contact);
    }

    private static void saveContact(Contact contact, String newDisplayName) {
        contact.setSearchDisplayName(newDisplayName);
        ChatService model = getModel();
        model.getUnreadCount(contact);
    }

    private static ChatService getModel() {
        return SecureChat.getModel();
    }

    public static void requestSync(UserAccount userAccount) {
        requestSyncWithJid(userAccount, null);
    }

    /**
     * Asks the framework for a manual sync of the contacts authority for the account named by the
     * user's encoded JID. Nothing happens when the user or the account is missing, and a blank JID
     * is left out of the extras.
     */
    public static void requestSyncWithJid(UserAccount userAccount, String jid) {
        if (userAccount != null) {
            Account account = AccountUtils.findAccountByName(SecureChat.getAppContext(), userAccount.getEncodedJid());
            if (account != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                if (JidUtils.isNotBlank(jid)) {
                    bundle.putString("BUNDLE_JID", jid);
                }
                ContentResolver.requestSync(account, "com.android.contacts", bundle);
            }
        }
    }

    private ContactsSyncAdapter getSyncAdapter() {
        if (syncAdapter == null) {
            syncAdapter = new ContactsSyncAdapter(this);
        }
        return syncAdapter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }

    private static class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

        public ContactsSyncAdapter(Context context) {
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
            // Any exception is logged here rather than thrown into the sync framework.
            // requestedJid is null unless requestSyncWithJid added BUNDLE_JID.
            try {
                String requestedJid = extras.getString("BUNDLE_JID");
                syncAccount(getContext(), account, requestedJid);
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    }
}
