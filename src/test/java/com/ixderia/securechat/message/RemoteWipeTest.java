package com.ixderia.securechat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.MessageStore;
import com.ixderia.securechat.database.ChatDatabaseTest;
import com.ixderia.securechat.database.DatabaseHelper;
import com.ixderia.securechat.session.UserAccount;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "WIPE password" from a listed contact wipes the device and the app's data (DataCleaner). Here the
 * device wipe is only recorded by Robolectric's DevicePolicyManager, and the process kill that follows
 * two seconds later does nothing on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWipeTest {

    @Test
    public void wipeCommandFromAListedContactWipesTheAppData() throws Exception {
        SecureChat app = SecureChat.getInstance();
        MessageStore store = SecureChat.getModel().getDatabase();
        UserAccount room = ChatDatabaseTest.signIn(store);
        room.setFlag14(true);
        room.setWipePassword("Erase42");
        room.setContactJids(Collections.singleton("alice\\40localhost@localhost"));
        File db = app.getDatabasePath(DatabaseHelper.getDatabaseFileName(room));
        File kept = new File(app.getFilesDir(), "attach/photo.bin");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        MessageReceiver receiver = new MessageReceiver(SecureChat.getModel());

        // Wrong case of the password, or a sender not listed: an ordinary message, nothing wiped.
        assertTrue(receiver.accept(Message2.createTextMessage("wipe ERASE42", "alice\\40localhost@localhost/phone", room.getJid(), new Date())));
        assertTrue(receiver.accept(Message2.createTextMessage("WIPE Erase42", "mallory\\40localhost@localhost/phone", room.getJid(), new Date())));
        assertTrue(db.exists() && kept.exists());

        assertFalse(receiver.accept(Message2.createTextMessage("wipe Erase42", "alice\\40localhost@localhost/phone", room.getJid(), new Date())));
        assertFalse(db.exists());
        assertFalse(kept.exists());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }
}
