/*
 * Looks up the device contact for a SIP address and, on a match, keeps that contact's display name
 * and photo URI, then copies the name onto the address. The lookup key is built from the address's
 * user and domain. findContact first tries SIP address data rows, then IM rows whose protocol is
 * sip or securepack, and last a phone-number lookup. applyDisplayName runs the search; getUri
 * afterwards gives the photo URI, which is null until a match with a photo is found.
 */
package com.ixderia.securevoice.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.ixderia.securevoice.sip.SipAddress;

import org.linphone.core.LinphoneAddress;

/**
 * Represents possible match of the contact address, holding photo URI and display name if the
 * match succeeded.
 */
public final class ContactMatch {
    private String username;
    private String displayName;
    private LinphoneAddress address;
    private Uri photoUri;

    public ContactMatch(LinphoneAddress addr) {
        // This string form of the user and domain is the query argument for both data queries and
        // the phone lookup.
        username = SipAddress.of(addr.getUserName(), addr.getDomain()).toString();
        address = addr;
    }

    /**
     * Moves the cursor forward one row, so it is true only when a first row exists and its column
     * 0 blob is non-null; that row is used up.
     */
    public static boolean hasPhotoData(Cursor cursor) {
        return cursor != null && cursor.moveToNext() && cursor.getBlob(0) != null;
    }

    /**
     * Closes the cursor whatever the result, so callers must not read it again; a null cursor just
     * gives false.
     */
    public static boolean hasPhotoDataAndClose(Cursor cursor) {
        boolean hasData = hasPhotoData(cursor);

        if (cursor != null) {
            cursor.close();
        }

        return hasData;
    }

    /**
     * Takes the first row that has either a photo or a non-null display name. A row with neither
     * is skipped. Example: row A with no photo and a null name is passed over, and row B with no
     * photo and name Ann matches with photoUri null. The cursor is closed here in every case.
     */
    private final boolean matchFromCursor(ContentResolver resolver, final Cursor cursor, final String idColumn, final String displayColumn) {
        boolean matched = false;

        if (cursor != null) {
            while (!matched && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(idColumn));
                Uri contactUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, id);
                Uri photoUri = Uri.withAppendedPath(contactUri,
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                if (photoUri == null) {
                    break;
                }

                // One extra photo query runs for each candidate row until a match is found.
                Cursor photoCursor = resolver.query(photoUri, new String[]{
                                ContactsContract.Contacts.Photo.PHOTO},
                        null, null, null);

                String displayName = cursor.getString(cursor.getColumnIndex(displayColumn));
                boolean hasPhoto = hasPhotoDataAndClose(photoCursor);
                if (hasPhoto) {
                    this.photoUri = photoUri;
                    this.displayName = displayName;
                    matched = true;
                } else if (displayName != null) {
                    this.photoUri = null;
                    this.displayName = displayName;
                    matched = true;
                }
            }
            cursor.close();
        }

        return matched;
    }

    /**
     * The address is bound as a selection argument, while the MIME type constant is written into
     * the SQL text.
     */
    private boolean queryBySipAddress(ContentResolver resolver, final Uri baseUri, final String[] projection, final String[] queryArgs) {
        String selection = "(" + ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'" +
                ")";
        final Cursor cursor = resolver.query(baseUri, projection, selection , queryArgs, null);

        boolean matched = matchFromCursor(resolver, cursor, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME);

        return matched;
    }

    private boolean queryByImAddress(ContentResolver resolver, final Uri baseUri, final String[] projection, final String[] queryArgs) {
        // The protocol is lower-cased before the comparison, so values such as SIP or SecurePack
        // also match.
        String selection = "(" + ContactsContract.CommonDataKinds.Im.DATA + " =  ? AND " +
                ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'" +
                " AND ( lower(" + ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL + ") = '" + "sip" + "'" +
                " OR  lower(" + ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL + ") = '" + "securepack" + "')" +
                ")";

        final Cursor cursor = resolver.query(baseUri, projection, selection , queryArgs, null);

        boolean matched = matchFromCursor(resolver, cursor, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME);

        return matched;
    }

    private boolean queryByExtraAddress(ContentResolver resolver, final Uri baseUri, final String[] projection, final String[] queryArgs) {
        return false;
    }

    private final boolean findContact(ContentResolver resolver) {
        boolean matched = false;
        final String address = username;
        final Uri baseUri = ContactsContract.Data.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME
        };
        String[] queryArgs = new String[] { address };

        // Short-circuit evaluation runs each later query only when every earlier one found
        // nothing.
        matched = queryBySipAddress(resolver, baseUri, projection, queryArgs)
                || queryByImAddress(resolver, baseUri, projection, queryArgs)
                || queryByExtraAddress(resolver, baseUri, projection, queryArgs);

        if (!matched) {
            // getStrippedReversed strips separator characters and reverses the result; an address
            // with no dialable characters comes back empty and skips the phone lookup.
            final String userNumber = PhoneNumberUtils.getStrippedReversed(username);
            if (!TextUtils.isEmpty(userNumber)) {
                // PhoneLookup matches numbers loosely, so each returned row is checked again below
                // by an exact comparison of the stripped, reversed forms.
                Cursor cursor = resolver.query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, username),
                        new String[]{
                                ContactsContract.PhoneLookup._ID,
                                ContactsContract.PhoneLookup.NUMBER,
                                ContactsContract.PhoneLookup.DISPLAY_NAME
                        }, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    String contactNumberOrig = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                    String contactNumber = PhoneNumberUtils.getStrippedReversed(contactNumberOrig);
                    // The first exact match wins and sets matched even when its display name is
                    // null, unlike the data-row path, which needs a photo or a name.
                    if (userNumber.equals(contactNumber)) {
                        matched = true;
                        Uri contactUri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, id);
                        Uri photoUri = Uri.withAppendedPath(contactUri,
                                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                        Cursor photoCursor = resolver.query(photoUri, new String[]{
                                        ContactsContract.Contacts.Photo.PHOTO},
                                null, null, null);

                        boolean hasPhoto = hasPhotoDataAndClose(photoCursor);
                        displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                        if (hasPhoto) {
                            this.photoUri = photoUri;
                        } else {
                            this.photoUri = null;
                        }
                        break;
                    }
                }
                // Reached after the loop ends or breaks, so the lookup cursor is closed on both
                // paths.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return matched;
    }

    /**
     * Returns whether a contact was found. The address's display name changes only when that
     * contact has a non-empty name, so a match with a photo but no name keeps the existing name.
     */
    public boolean applyDisplayName(ContentResolver resolver) {
        final boolean found = findContact(resolver);

        if (found && !TextUtils.isEmpty(displayName)) {
            address.setDisplayName(displayName);
        }

        return found;
    }

    public Uri getUri() {
        return photoUri;
    }
}
