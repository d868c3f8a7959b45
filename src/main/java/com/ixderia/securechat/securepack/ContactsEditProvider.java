/*
 * Content provider that both serves and sends one edit contract. Incoming call() requests delete
 * or update a contact from a Bundle, change the local raw contacts and roster, then request a
 * sync. The static helpers send the same requests to sibling secure-pack apps at their own
 * package-plus-_editcontact authority. It also exposes the deleted_contacts and avatar SQLite
 * tables through query, insert, update and delete with change notifications, and serves read-only
 * files from the app's files directory. onCreate must run before any table access, because it
 * creates the shared open helper.
 */
package com.ixderia.securechat.securepack;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import biz.calnovan.Logger;
import biz.calnovan.MediaUtil;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.AccountUtils;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts2.RawContactUtils;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.ContactsHelperOpenHelper;
import com.ixderia.securechat.service.ContactsSyncService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import java8.util.stream.StreamSupport;


public class ContactsEditProvider extends ContentProvider {
    /**
     * These Bundle keys and method names form the contract shared by call() here and by the
     * requests invokeSecurePackContacts sends to peer apps. Renaming any of them breaks cross-app
     * requests.
     */
    public static final String KEY_CONTACT = "contact";
    public static final String METHOD_UPDATE = "update_contact";
    public static final String METHOD_DELETE = "delete_contact";
    public static final String KEY_RAW_CONTACT_ID = "raw_contact_id";
    public static final String KEY_JID = "jid";
    public static final String KEY_ACCOUNT_UPN = "account_upn";
    public static final String TAG = "ContactsEditProvider";

    /**
     * Follows the same package-plus-_editcontact pattern that invokeSecurePackContacts uses to
     * reach peer apps.
     */
    public static final String AUTHORITY = "com.ixderia.securechat_editcontact";
    public static final Uri DELETED_CONTACT_URI = Uri.parse("content://" + AUTHORITY
            + "/deleted_contacts");
    public static final Uri USER_AVATAR_URI = Uri.parse("content://" + AUTHORITY + "/avatar");
    /**
     * Match codes. The first two map a URI straight to the table named by its last path segment;
     * the third carries a UPN as that segment.
     */
    private static final int DELETED_CONTACT_ITEM = 0;
    private static final int USER_AVATAR_ITEM = 1;
    private static final int USER_AVATAR_REQUEST = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate. Readable or writable databases are fetched from it on each request.
     */
    private SQLiteOpenHelper db;

    static {
        URI_MATCHER.addURI(AUTHORITY, "deleted_contacts", DELETED_CONTACT_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "avatar", USER_AVATAR_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "avatar/*", USER_AVATAR_REQUEST);
    }

    /**
     * Maps a raw contact to its UPN and finds the first loaded model contact with that UPN. It
     * passes that contact's JID on, or null when nothing matches. Any exception in the lookup is
     * logged and swallowed.
     */
    private void deleteFromRoster(long rawId) {
        try {
            Context context = SecureChat.getInstance();
            String contactUpn = RawContactUtils.getUpnByRawContact(context, rawId);
            deleteFromRoster(StreamSupport.stream(SecureChat.getModel().getContactMap().values())
                    .filter(contact -> contactUpn.equals(contact.getUpn()))
                    .findFirst()
                    .map(contact -> contact.getJid())
                    .orElse(null));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Logs only the JID's hash, not the JID itself, then hands the JID to the model's createRoom.
     * Exceptions are logged, not thrown.
     */
    private void deleteFromRoster(String jid) {
        try {
            ChatService model = SecureChat.getModel();
            Logger.log("RemoveContact::", "from Contact Provider " + (jid == null ? null : jid.hashCode()));
            model.createRoom(jid);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A null list is a no-op. Otherwise each entry's raw contact row is deleted one at a time.
     */
    private static void deleteRawContacts(Context context, List<ContactInfo.RawContactEntry> rawContactEntries) {
        if (rawContactEntries != null) {
            for (ContactInfo.RawContactEntry entry : rawContactEntries) {
                RawContactUtils.deleteRawContactById(context, entry.rawContactId);
            }
        }
    }

    /**
     * Peers receive each raw ID in a delete call first; only after that are all listed raw
     * contacts deleted locally.
     */
    public static void deleteSecurePackContacts(Context context, List<ContactInfo.RawContactEntry> rawContactEntries) {
        invokeSecurePackContactsComposite(context, METHOD_DELETE, null, rawContactEntries);
        deleteRawContacts(context, rawContactEntries);
    }

    /**
     * Tries a plain insert first. On a constraint conflict it updates the existing row whose
     * matchKey column equals the new value, for example an avatar row with the same upn. If the
     * update matches no row, the original constraint exception is rethrown so insert() logs it.
     */
    private void insertOrUpdateAvatarByUpn(SQLiteDatabase db, Uri uri, String tableName,
                                      ContentValues values, String matchKey)
            throws SQLException {
        try {
            db.insertOrThrow(tableName, null, values);
        } catch (SQLiteConstraintException e) {
            // Goes through this provider's update(), so observers of the URI are notified as well.
            int n = update(uri, values, matchKey + "=?",
                    new String[] {
                            values.getAsString(matchKey)
                    });
            if (n == 0) {
                throw e;
            }
        }
    }

    private static void invokeSecurePackContacts(Context context, String packageName, String methodName, Bundle args) {
        if (SecurePackUtils.isAppInstalled(context, packageName)) {
            try {
                String editAuthority = "content://" + packageName + "_editcontact";
                Logger.info("call " + editAuthority + " " + methodName);
                context.getContentResolver().call(Uri.parse(editAuthority), methodName, null, args);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Serializes the contact once, then sends one request per raw entry, because each request
     * carries its own raw ID. Routing depends on account type: secure-email and secure-voice
     * entries go to their app, SecureChat entries are handled locally and only for delete, and any
     * other type is ignored. A null or empty list only logs.
     */
    private static void invokeSecurePackContactsComposite(Context context, String methodName, Contact contact, List<ContactInfo.RawContactEntry> rawContacts) {
        if (rawContacts != null && !rawContacts.isEmpty()) {
            String contactJson = null;
            if (contact != null) {
                contactJson = contact.toJson();
                Logger.info("arg: " + contactJson);
            }
            for (ContactInfo.RawContactEntry rawEntry : rawContacts) {
                Bundle args = new Bundle();
                args.putLong(KEY_RAW_CONTACT_ID, rawEntry.rawContactId);
                // Delete calls pass a null contact, so the contact key is left out rather than
                // sent empty.
                if (!TextUtils.isEmpty(contactJson)) {
                    args.putString(KEY_CONTACT, contactJson);
                }
                if (SecurePackConstants.SECUREEMAIL_ACCOUNT_TYPE.equals(rawEntry.accountType)) {
                    invokeSecurePackContacts(context, SecurePackConstants.SECUREEMAIL_PACKAGE, methodName, args);
                } else if (SecurePackConstants.SECUREVOICE_ACCOUNT_TYPE.equals(rawEntry.accountType)) {
                    invokeSecurePackContacts(context, SecurePackConstants.SECUREVOICE_PACKAGE, methodName, args);
                } else if (SecurePackConstants.SECURECHAT_ACCOUNT_TYPE.equals(rawEntry.accountType)) {
                    if (METHOD_DELETE.equals(methodName)) {
                        RawContactUtils.deleteRawContactById(context, rawEntry.rawContactId);
                    }
                }
            }
        } else {
            Logger.debug("rawContacts empty " + methodName);
        }
    }

    /**
     * Needs either a raw ID or a JID. With a non-blank JID it looks up the raw contact by sync ID
     * under the current account, deletes that row if found, and removes the JID from the roster.
     * Otherwise it works from the raw ID. Both paths end with a sync request for the current room.
     */
    private void methodDelete(Bundle extras) {
        if (extras == null || !(extras.containsKey(KEY_RAW_CONTACT_ID) || extras.containsKey(KEY_JID))) {
            Logger.debug("undefined aggregate ID, ignore");
            return;
        }
        Context context = SecureChat.getInstance().getApplicationContext();
        // Bundle.getLong yields 0 when the key is absent, as when only a JID was sent.
        long rawId = extras.getLong(KEY_RAW_CONTACT_ID);
        String jid = extras.getString(KEY_JID, null);
        String accountUpn = extras.getString(KEY_ACCOUNT_UPN, "");
        Logger.info("KEY_RAW_CONTACT_ID " + rawId
                + " KEY_ACCOUNT_UPN " + accountUpn);
        if (!JidUtils.isBlank(jid)) {
            ContactId contacts = RawContactUtils.findContactIdBySyncId(
                    SecureChat.getInstance(),
                    AccountUtils.getCurrentAccount(),
                    JidUtils.trimResource(jid));
            if (contacts != null) {
                RawContactUtils.deleteRawContactById(context, contacts.getRawId());
            }
            deleteFromRoster(jid);
        } else {
            // The roster step runs first because it resolves the UPN from this raw contact, and
            // the next line deletes that raw contact.
            deleteFromRoster(rawId);
            RawContactUtils.deleteRawContactById(context, rawId);
        }
        ContactsSyncService.requestSync(SecureChat.getModel().getCurrentRoom());
    }

    /**
     * Requires a raw ID and a parseable contact JSON; otherwise it returns without changes.
     */
    private void methodUpdate(Bundle extras) {
        if (extras == null || !extras.containsKey(KEY_RAW_CONTACT_ID)) {
            Logger.debug("undefined aggregate ID, ignore");
            return;
        }
        Contact contact = Contact.fromJson2(extras.getString(KEY_CONTACT));
        if (contact == null) {
            Logger.debug("update info missed, ignore");
            return;
        }
        Context context = SecureChat.getInstance().getApplicationContext();
        // The NO_ID default is only a fallback, since the key's presence was checked above.
        long rawId = extras.getLong(KEY_RAW_CONTACT_ID, ContactInfo.NO_ID);

        Collection<Account> acconuts = RawContactUtils.getAccountsForContact(context, rawId);
        Logger.info("methodUpdate rawContactId " + rawId);
        Logger.info("SecurePackContact " + contact.toJson());
        // When the raw contact belongs to no known account, the update is applied once under every
        // app account instead.
        if (acconuts.isEmpty()) {
            acconuts = Arrays.asList(AccountUtils.getAccounts(context));
            Logger.debug("accounts is empty ");
        }

        for (Account account : acconuts) {
            RawContactUtils.updateContactData(contact, context, account, rawId);
        }
        ContactsSyncService.requestSync(SecureChat.getModel().getCurrentRoom());
    }

    public static void updateSecurePackContacts(Context context, Contact contact, List<ContactInfo.RawContactEntry> rawContacts) {
        invokeSecurePackContactsComposite(context, METHOD_UPDATE, contact, rawContacts);
    }

    /**
     * Dispatches the two shared methods. Unknown names are ignored, exceptions are logged, and the
     * result Bundle is always null, so callers get no status back.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Logger.debug("call %s", method);
            switch (method) {
                case METHOD_DELETE:
                    methodDelete(extras);
                    break;
                case METHOD_UPDATE:
                    methodUpdate(extras);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Both table URIs delete from the table named by the last path segment. The per-UPN avatar URI
     * and unmatched URIs delete nothing and return 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        try {
            switch (URI_MATCHER.match(uri)) {
                case DELETED_CONTACT_ITEM:
                case USER_AVATAR_ITEM:
                    SQLiteDatabase db = this.db.getWritableDatabase();
                    String table = uri.getLastPathSegment();
                    rowsDeleted = db.delete(table, selection, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
            }
        } catch (IllegalStateException e) {
            Logger.error(e);
        }
        return rowsDeleted;
    }

    /**
     * The MIME type is guessed by MediaUtil from the URI string, not from the matched table.
     */
    @Override
    public String getType(Uri uri) {
        return MediaUtil.getMimeType(uri.toString());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnUri = null;
        try {
            switch (URI_MATCHER.match(uri)) {
                case DELETED_CONTACT_ITEM:
                    SQLiteDatabase db = this.db.getWritableDatabase();
                    String table = uri.getLastPathSegment();
                    long id = db.insert(table, null, values);
                    // The row ID from insert is appended to the table URI, so deleted_contacts row
                    // 5 gives .../deleted_contacts/5. Both the table URI and the new row URI are
                    // notified.
                    returnUri = Uri.withAppendedPath(uri, String.valueOf(id));
                    getContext().getContentResolver().notifyChange(uri, null);
                    getContext().getContentResolver().notifyChange(returnUri, null);
                    break;
                // Avatar inserts upsert by upn and leave returnUri null, so callers receive null
                // even on success.
                case USER_AVATAR_ITEM:
                    db = this.db.getWritableDatabase();
                    insertOrUpdateAvatarByUpn(db, uri, "avatar", values, "upn");
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    returnUri = null;
            }
        } catch (IllegalStateException | SQLException e) {
            Logger.error(e);
        }
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        db = new ContactsHelperOpenHelper(getContext());
        return true;
    }

    /**
     * Canonicalizes both the base directory and the resolved file, so .. segments and symlinks are
     * resolved before the check. For example, a path of /../shared_prefs/x resolves outside the
     * base and throws. Appending the separator keeps a sibling directory such as files2 from
     * passing the prefix test. The mode argument is not consulted: files always open read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File baseDir = getContext().getFilesDir();
        File file;
        String basePath;
        try {
            basePath = baseDir.getCanonicalPath();
            file = new File(baseDir, uri.getPath()).getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        if (!file.getPath().startsWith(basePath + File.separator)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Table URIs run the caller's selection. avatar/<upn> replaces it with a fixed upn match. An
     * unmatched URI or an IllegalStateException yields null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            switch (URI_MATCHER.match(uri)) {
                case DELETED_CONTACT_ITEM:
                case USER_AVATAR_ITEM:
                    SQLiteDatabase db = this.db.getReadableDatabase();
                    String table = uri.getLastPathSegment();
                    c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case USER_AVATAR_REQUEST:
                    db = this.db.getReadableDatabase();
                    String upn = uri.getLastPathSegment();
                    c = db.query("avatar", projection, "upn=?", new String[]{upn}, null, null, sortOrder);
                    break;
            }
        } catch (IllegalStateException ignored) {
        }

        if (c != null) {
            // Registers the request URI so that notifyChange calls on it from insert, update or
            // delete refresh this cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Uses the same table routing as delete. Returns the number of affected rows, or 0 for other
     * URIs or on IllegalStateException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        try {
            switch (URI_MATCHER.match(uri)) {
                case DELETED_CONTACT_ITEM:
                case USER_AVATAR_ITEM:
                    SQLiteDatabase db = this.db.getWritableDatabase();
                    String table = uri.getLastPathSegment();
                    rowsUpdated = db.update(table, values, selection, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
            }
        } catch (IllegalStateException e) {
            Logger.error(e);
        }
        return rowsUpdated;
    }
}
