/*
 * Checks the sync service in three steps. First, the package must declare it for the sync adapter
 * action. Second, a sync request for a user must be recorded once against that user's Android
 * account. Third, one pending roster row must turn into a raw-contact batch that names both the
 * account and the contact.
 */
package com.ixderia.securechat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.AccountUtils;
import com.ixderia.securechat.connection.MessageStore;
import com.ixderia.securechat.database.ChatDatabaseTest;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.session.UserAccount;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The chat roster synced into Android contacts. Robolectric has no contacts provider and the adapter
 * only syncs for a logged-in model, so the test asks for the sync as the model does and then runs the
 * adapter's per-contact step on the stored roster; the raw-contact batch is read from the resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncServiceTest {

    @Test
    public void storedChatContactBecomesARawContactOfTheAccount() {
        SecureChat app = SecureChat.getInstance();
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        boolean declared = false;
        // Only this package's services for the sync adapter action are listed; the OR keeps the
        // flag set once any entry names ContactsSyncService.
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, 0)) {
            declared |= ContactsSyncService.class.getName().equals(info.serviceInfo.name);
        }
        assertTrue(declared);

        MessageStore store = SecureChat.getModel().getDatabase();
        UserAccount user = ChatDatabaseTest.signIn(store);
        store.deleteContact(user, ChatDatabaseTest.contact("alice\\40localhost@localhost"));
        // The Android account is named by the user's encoded JID, and the same name finds it
        // again.
        AccountUtils.addAccount(app, user.getEncodedJid());
        Account account = AccountUtils.findAccountByName(app, user.getEncodedJid());
        ContactsSyncService.requestSync(user);
        // Robolectric counts sync requests per account and authority; exactly one is expected.
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);

        // These are the pending roster rows for the user's row id; the cursor is moved to the
        // first row before the per-contact step reads it.
        Cursor pending = ChatSqlBuilder.queryPendingContacts(app, user.getRowId(), null);
        assertTrue(pending.moveToFirst());
        ContactsSyncService.syncContacts(pending, app, account);
        pending.close();

        List<ContentProviderOperation> ops = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
        // The first operation inserts the raw contact and carries the account's name.
        assertTrue(ops.get(0).toString(), ops.get(0).toString().contains(user.getEncodedJid()));
        // The contact was stored under an escaped JID, and the batch is expected to hold the plain
        // address.
        assertTrue(ops.toString().contains("alice@localhost"));
    }
}
