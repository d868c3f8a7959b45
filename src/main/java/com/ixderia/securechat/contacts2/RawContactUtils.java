/*
 * Queries and edits Android contacts provider rows for the app's accounts. Email lookups produce
 * raw contact ids, which getRawContactEntriesByRawContactId resolves to their owning apps through
 * the account manager's authenticators; groupByAccountType then buckets those entries by account
 * type. Raw contact lookups and deletes use URIs from buildRawContactsUri, which flag the caller
 * as a sync adapter and can scope the request to one account. The insert and update helpers build
 * operation batches with ContactOperations, apply them to the contacts authority, and print
 * failures instead of throwing them.
 */
package com.ixderia.securechat.contacts2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import biz.calnovan.CursorUtil;
import biz.calnovan.Logger;
import biz.calnovan.ValueHolder;

import com.ixderia.securechat.AppConstants.AccountConstants;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.securepack.ContactId;
import com.ixderia.securechat.securepack.ContactInfo;
import com.ixderia.securechat.securepack.SecurePackConstants;


import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import java8.util.StringJoiner;
import java8.util.stream.StreamSupport;

public class RawContactUtils {
    public static List<String> queryEmailRawContactIds(Context context, String email) {
        // Matches email rows whose DATA2 type is 0 and whose address equals the argument ignoring
        // case, limited to raw contacts whose combined account type and data set is one of the
        // three secure app account types. The account types are spliced in as literals, while the
        // email is passed as the second selection argument.
        String sWhere = ContactsContract.CommonDataKinds.Email.DATA2 + " = ? AND " +
                ContactsContract.CommonDataKinds.Email.DATA1 + " = ? COLLATE NOCASE " +
                " AND  " + "account_type_and_data_set" + " IN ( '" + SecurePackConstants.SECURECHAT_ACCOUNT_TYPE + "' , '" +
                SecurePackConstants.SECUREEMAIL_ACCOUNT_TYPE + "' , '" + SecurePackConstants.SECUREVOICE_ACCOUNT_TYPE + "' ) ";

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA1,
        };
        ArrayList<String> rawIds = new ArrayList<String>();

        String[] selectionArgs = new String[]{String.valueOf(0),
                email};

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email
                .CONTENT_URI, projection, sWhere, selectionArgs, null);

        // A missing or empty cursor yields an empty list, never null. Each row adds its raw
        // contact id as a decimal string, so one raw contact with several matching rows appears
        // several times.
        if (cursor != null && cursor.getCount() != 0) {
            Logger.log(email + " " + cursor.getCount());
            CursorUtil.forEachRow(cursor, () -> {
                long rawId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID));
                String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                rawIds.add(String.valueOf(rawId));
                Logger.log(mime + " " + rawId);
            });
        } else if (cursor != null) {
            cursor.close();
        }

        return rawIds;
    }

    public static List<ContactInfo.RawContactEntry> queryRawContactEntries(Context context, String email) {
        // Returns null rather than an empty list when no email rows match, because
        // getRawContactEntriesByRawContactId returns null for an empty id list.
        List<ContactInfo.RawContactEntry> entries = RawContactUtils.getRawContactEntriesByRawContactId(context, queryEmailRawContactIds(context, email));
        return entries;
    }

    public static  Map<String , List<ContactInfo.RawContactEntry>> queryEntriesByAccountType(Context context, String email) {
        List<ContactInfo.RawContactEntry> entries = queryRawContactEntries(context, email);
        return groupByAccountType(entries);
    }

    /**
     * A null list gives an empty map; entries keep their input order inside each account type's
     * list.
     */
    public static Map<String , List<ContactInfo.RawContactEntry>> groupByAccountType(List<ContactInfo.RawContactEntry> entries) {

        Map<String , List<ContactInfo.RawContactEntry>> map = new HashMap<>();
        if (entries != null) {
            for (ContactInfo.RawContactEntry entry : entries) {
                addEntryByAccountType(map, entry);
            }
        }

        return map;
    }

    private static void addEntryByAccountType(Map<String , List<ContactInfo.RawContactEntry>> map,  ContactInfo.RawContactEntry entry) {
        if (map != null) {
            // Creates the bucket the first time an account type is seen; a null account type is a
            // valid HashMap key and gets its own bucket.
            List<ContactInfo.RawContactEntry> container = map.get(entry.accountType);
            if (container == null) {
                container = new ArrayList<>();
                map.put(entry.accountType, container);
            }

            container.add(entry);
        }
    }
    public static List<ContactInfo.RawContactEntry> getRawContactEntriesByRawContactId(Context context, List<String> rawContactIds) {


        // Null or empty input returns null rather than an empty list.
        if (rawContactIds == null || rawContactIds.isEmpty())
            return null;

        // Builds the IN list from the id strings verbatim, so each one must be a numeric id; for
        // example ["12", "15"] gives "_id IN ( 12 , 15 )".
        StringJoiner joiner = new StringJoiner(" , ");
        StreamSupport.stream(rawContactIds).forEach(
                s -> joiner.add(s)
        );

        String sWhere = ContactsContract.RawContacts._ID + " IN ( " + joiner.toString() + " )";
        String[] projection = new String[]{
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.ACCOUNT_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE
        };

        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts
                .CONTENT_URI, projection, sWhere, null, null);

        // Authenticators are fetched once and then scanned for each row to map an account type to
        // the package that registered it.
        AuthenticatorDescription[] types = AccountManager.get(context).getAuthenticatorTypes();
        PackageManager packageManager = context.getPackageManager();
        List<ContactInfo.RawContactEntry> entries = new ArrayList<>();
        CursorUtil.forEachRow(cursor, () -> {
                    long ctId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                    long rawId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    String accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                    String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

                    ContactInfo.RawContactEntry entry = new ContactInfo.RawContactEntry();
                    entry.contactId = ctId;
                    entry.rawContactId = rawId;
                    entry.accountName = accountName;
                    entry.accountType = accountType;
                    // The first authenticator with a matching type wins. If none matches,
                    // packageName, icon and appName stay unset and isSecureApp ends up false.
                    for (AuthenticatorDescription type : types) {
                        if (type.type.equals(accountType)) {

                            entry.packageName = type.packageName;

                            // A failure loading the icon or the label is logged and the entry is
                            // still added, possibly with the icon set but no app name.
                            try {
                                Drawable icon = packageManager.getDrawable(type.packageName, type.iconId, null
                                );
                                entry.icon = icon;
                                ApplicationInfo info = packageManager.getApplicationInfo(type.packageName, 0);
                                String appName = packageManager.getApplicationLabel(info).toString();
                                entry.appName = appName;
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            break;
                        }
                    }

                    // Compares the resolved package, not the account type, against the three
                    // secure app packages.
                    entry.isSecureApp = SecurePackConstants.SECURECHAT_PACKAGE.equals(entry.packageName) || SecurePackConstants.SECUREEMAIL_PACKAGE.equals(entry.packageName)
                            || SecurePackConstants.SECUREVOICE_PACKAGE.equals(entry.packageName);

                    entries.add(entry);
                    Logger.log(entry + " ");


                }
        );


        return entries;
    }

    /**
     * Deletes through the sync-adapter URI with no account scope, but the selection limits the
     * match to this app's account type. Returns the number of deleted rows, or 0 if the delete
     * throws.
     */
    public static int deleteRawContactById(Context context, long rawContactId) {
        int ret = 0;
        try {
            String where = ContactsContract.RawContacts._ID + " = ?  AND "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?";
            String[] params = new String[]{String.valueOf(rawContactId), AccountConstants.ACCOUNT_TYPE};
            ret = context.getContentResolver().delete(getRawContactsUri(), where, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes every data row of the raw contact but leaves the raw contact row itself; failures
     * are printed and ignored.
     */
    public static void deleteDataByRawContact(Context context, long rawContactId) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        try {
            String where = ContactsContract.Data.RAW_CONTACT_ID + " = ?";
            String[] params = new String[]{String.valueOf(rawContactId)};
            context.getContentResolver().delete(uri, where, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the URI as available when it can be opened for reading. A null descriptor still
     * counts as available, and any exception means unavailable.
     */
    public static boolean isUriAvailable(Context context, Uri uri) {
        try {
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd != null) {
                fd.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes all raw contacts of the given account.
     *
     * @param  context
     * @param account account whose raw contacts are deleted
     * @return number of deleted rows
     */
    public static int deleteAccountRawContacts(Context context, Account account) {
        int ret = 0;
        try {
            // With no selection, the delete removes every raw contact that the account-scoped URI
            // covers; a failure is logged and 0 is returned.
            ret = context.getContentResolver().delete(getSyncRawContactsUri(account), null, null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return ret;
    }

    public static Uri getSyncRawContactsUri(Account account) {
        return buildRawContactsUri(account, true);
    }

    /**
     * Passing null leaves out the account query parameters but keeps the sync-adapter flag set to
     * true.
     */
    public static Uri getRawContactsUri() {
        return getSyncRawContactsUri(null);
    }
    public static Uri buildRawContactsUri(Account account, boolean syncAdapter) {
        // CALLER_IS_SYNCADAPTER marks the request as coming from a sync adapter. The account name
        // and type parameters limit the query or delete to that account.
        Uri.Builder builder = RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, String.valueOf(syncAdapter));

        if (account != null) {
            builder.appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                    .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type);
        }
        return builder.build();
    }

    /**
     * Finds the raw contact of the given account whose sync1 column holds the given jid.
     *
     * @param context
     * @param account
     * @param jid Id of raw contact owner.
     * @return
     */
    public static ContactId findContactIdBySyncId(Context context, Account account, String jid) {
        String where = RawContacts.SYNC1 + " = ? ";
        String[] projection = {RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.SYNC1};
        String[] selectionArgs = {jid};
        ContactId contactId = null;

        // Any exception, including a failed query, is swallowed and yields null, as does an empty
        // result.
        try {
            Cursor cursor = context.getContentResolver()
                    .query(getSyncRawContactsUri(account), projection, where, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If several raw contacts share the jid, each row overwrites the previous one,
                    // so the last row returned wins.
                    do {
                        long rawContactId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
                        long contactId2 = cursor.getLong(cursor.getColumnIndex(RawContacts.CONTACT_ID));
                        contactId = new ContactId(rawContactId, contactId2);
                    } while (cursor.moveToNext());
                } else {
                    contactId = null;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return contactId;
    }

    public static void insertContactData(Contact contact, Context context, Account account) {
        // Failures while applying the batch are printed, not rethrown, so callers cannot tell
        // whether the insert happened.
        ArrayList<ContentProviderOperation> operations = ContactOperations.buildInsertOperations(context, account, contact);

        try {
            context.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * A rawContactId of 0 or more is updated in place; any negative id falls through to an insert.
     */
    public static void updateContactData(Contact contact, Context context, Account account, long rawContactId) {
        // make sure we actually found the entry
        if (rawContactId >= 0) {
            // update existing contact
            ArrayList<ContentProviderOperation> operations = ContactOperations.buildUpdateOperations(context, contact, rawContactId);

            try {
                context.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            // add new contact otherwise
            insertContactData(contact, context, account);
        }
    }

    /*
     * Queries the accounts of this app's account type that hold raw contacts of the given contact.
     *
     * @param context
     * @param contactId
     * @return
     */
    public static Collection<Account> getAccountsForContact(Context context, long contactId) {
        // Only raw contacts under this app's account type count. The HashSet merges several raw
        // contacts in the same account into one Account.
        String where = ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?";
        String[] parameters = new String[]{Long.toString(contactId), AccountConstants.ACCOUNT_TYPE};
        String[] projection = new String[]{ContactsContract.RawContacts.ACCOUNT_NAME};
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, where, parameters, null);

        HashSet<Account> accounts = new HashSet<>();
        CursorUtil.forEachRow(cursor, () -> {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
            accounts.add(new Account(name, AccountConstants.ACCOUNT_TYPE));
        }
        );

        return accounts;

    }

    /**
     * Returns the DATA1 of the last type-0 email row for the raw contact, or an empty string when
     * no row matches, since the holder starts empty.
     */
    public static String getUpnByRawContact(Context context, long rawContactId) {
        String where = ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Email.DATA2 + " = ? ";
        String[] parameters = new String[]{String.valueOf(rawContactId), String.valueOf(0)};

        ValueHolder<String> holder = new ValueHolder<>("");

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, parameters, null);
        Logger.log("getUpnByRawContact  " + cursor.getCount());
        CursorUtil.forEachRow(cursor, () -> {
            String mime = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
            holder.set(mime);
            Logger.log("getUpnByRawContact" + mime + "  " + rawContactId);
        });

        return holder.get();
    }

    public static Uri getContactPhotoUri(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        final Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        if (!isUriAvailable(context, photoUri)){
            return null;
        }

        return photoUri;
    }
}
