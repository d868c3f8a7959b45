package com.ixderia.securechat.securepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixderia.securechat.SecureChat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The provider the sister apps use: deleted contacts, avatars and files under the app's files dir. */
@RunWith(RobolectricTestRunner.class)
public class ContactsEditProviderTest {

    @Test
    public void deletedContactsAndAvatarsAreStoredAndFilesServed() throws Exception {
        Robolectric.setupContentProvider(ContactsEditProvider.class, ContactsEditProvider.AUTHORITY);
        ContentResolver resolver = SecureChat.getInstance().getContentResolver();

        ContentValues deleted = new ContentValues();
        deleted.put("account_upn", "alice@example.org");
        deleted.put("contact_upn", "bob@example.org");
        Uri row = resolver.insert(ContactsEditProvider.DELETED_CONTACT_URI, deleted);
        assertTrue(row.toString().startsWith(ContactsEditProvider.DELETED_CONTACT_URI + "/"));
        try (Cursor c = resolver.query(ContactsEditProvider.DELETED_CONTACT_URI, null, "account_upn=?",
                new String[]{"alice@example.org"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("bob@example.org", c.getString(c.getColumnIndex("contact_upn")));
        }

        // an avatar is kept once per upn: a second insert replaces its uri
        for (String uri : new String[]{"content://one", "content://two"}) {
            ContentValues avatar = new ContentValues();
            avatar.put("upn", "bob@example.org");
            avatar.put("uri", uri);
            resolver.insert(ContactsEditProvider.USER_AVATAR_URI, avatar);
        }
        try (Cursor c = resolver.query(Uri.withAppendedPath(ContactsEditProvider.USER_AVATAR_URI, "bob@example.org"),
                null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("content://two", c.getString(c.getColumnIndex("uri")));
        }

        File photo = new File(SecureChat.getInstance().getFilesDir(), "contact-photos/bob.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // (not closed: closing a descriptor needs java.io opened to Robolectric on JDK 17)
        ParcelFileDescriptor fd = resolver.openFileDescriptor(
                Uri.parse("content://" + ContactsEditProvider.AUTHORITY + "/contact-photos/bob.jpg"), "r");
        assertEquals(3, fd.getStatSize());
        try {
            resolver.openFileDescriptor(Uri.parse("content://" + ContactsEditProvider.AUTHORITY + "/../shared_prefs/x.xml"), "r");
            fail("a path outside the files directory is served");
        } catch (FileNotFoundException expected) {
        }
        // a call without the ids it needs changes nothing and answers nothing
        assertNull(resolver.call(Uri.parse("content://" + ContactsEditProvider.AUTHORITY),
                ContactsEditProvider.METHOD_DELETE, null, null));
    }
}
