/*
 * Calls ContactsEditProvider through the app's content resolver, as another app would. The first
 * test inserts, queries and deletes a deleted-contact row, and it replaces an avatar row for the
 * same upn. It then opens avatar files by content URI, including a path that climbs out of the
 * files dir. The second test passes an edited contact as JSON through call() and checks the
 * contacts batch written for a registered account of the app's type.
 */
package com.ixderia.securechat.securepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import com.ixderia.securechat.AppConstants;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.EmailType;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.ixderia.securechat.SecureChat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider the sister apps call (authority com.ixderia.securechat_editcontact). */
@RunWith(RobolectricTestRunner.class)
public class ContactsEditProviderTest {

    /**
     * Every request in both tests goes to the provider's URIs through this one resolver.
     */
    private final ContentResolver resolver = SecureChat.getAppContext().getContentResolver();

    @Test
    public void deletedContactsAndAvatarsAreStoredAndServed() throws Exception {
        ContentValues deleted = new ContentValues();
        deleted.put("account_upn", "ivan@localhost");
        deleted.put("contact_upn", "alice@localhost");
        // The returned URI ends with the new row id, which must be positive.
        Uri row = resolver.insert(ContactsEditProvider.DELETED_CONTACT_URI, deleted);
        assertTrue(Long.parseLong(row.getLastPathSegment()) > 0);
        // The selection binds its argument, so only the rows of ivan's account are read.
        try (Cursor c = resolver.query(ContactsEditProvider.DELETED_CONTACT_URI, null, "account_upn=?",
                new String[]{"ivan@localhost"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("alice@localhost", c.getString(c.getColumnIndex("contact_upn")));
        }

        // A second avatar for the same upn replaces the first (upn is unique).
        ContentValues avatar = new ContentValues();
        avatar.put("upn", "alice@localhost");
        avatar.put("uri", "avatars/a1.png");
        resolver.insert(ContactsEditProvider.USER_AVATAR_URI, avatar);
        // The same values are inserted again with only the uri changed.
        avatar.put("uri", "avatars/a2.png");
        resolver.insert(ContactsEditProvider.USER_AVATAR_URI, avatar);
        // The upn appended to the avatar URI selects its row; a count of 1 shows the second insert
        // replaced the first rather than adding to it.
        try (Cursor c = resolver.query(Uri.withAppendedPath(ContactsEditProvider.USER_AVATAR_URI, "alice@localhost"),
                null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("avatars/a2.png", c.getString(c.getColumnIndex("uri")));
        }

        // Avatar files are served from the files dir, and only from there.
        File file = new File(SecureChat.getAppContext().getFilesDir(), "avatars/a2.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The path after the authority is resolved against the files dir, so this opens the 3-byte
        // file written just above.
        ParcelFileDescriptor fd = resolver.openFileDescriptor(
                Uri.parse("content://" + ContactsEditProvider.AUTHORITY + "/avatars/a2.png"), "r");
        assertEquals(3, fd.getStatSize());
        try {
            // The ".." segment would lead out of the files dir to shared_prefs; opening must throw
            // FileNotFoundException, and fail() runs if it does not.
            resolver.openFileDescriptor(Uri.parse("content://" + ContactsEditProvider.AUTHORITY + "/../shared_prefs/x.xml"), "r");
            fail();
        } catch (FileNotFoundException expected) {
        }

        // Exactly one row matches: the one inserted at the start of the test.
        assertEquals(1, resolver.delete(ContactsEditProvider.DELETED_CONTACT_URI, "contact_upn=?", new String[]{"alice@localhost"}));
    }

    /** A sister app's edit reaches the Android contacts of this app's accounts. */
    @Test
    public void updateCallWritesTheEditedContact() {
        Account account = new Account("ivan@localhost", AppConstants.AccountConstants.ACCOUNT_TYPE);
        // The shadow account manager gets an account of the app's type, so the provider has an
        // account whose contacts it can write.
        shadowOf(AccountManager.get(SecureChat.getAppContext())).addAccount(account);
        Contact edited = new Contact();
        edited.givenName = "Alice";
        edited.addEmail("alice@localhost", EmailType.Upn);
        Bundle args = new Bundle();
        args.putLong(ContactsEditProvider.KEY_RAW_CONTACT_ID, 42);
        // The contact travels as JSON under the provider's key, beside the raw contact id.
        args.putString(ContactsEditProvider.KEY_CONTACT, edited.toJson());
        resolver.call(Uri.parse("content://" + ContactsEditProvider.AUTHORITY), ContactsEditProvider.METHOD_UPDATE, null, args);

        // The shadow resolver records batch operations sent to the contacts authority, and the op
        // list doubles as the failure message below.
        List<ContentProviderOperation> ops = shadowOf(resolver).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertFalse(ops.isEmpty());
        assertTrue(ops.toString(), ops.toString().contains("alice@localhost"));
    }
}
