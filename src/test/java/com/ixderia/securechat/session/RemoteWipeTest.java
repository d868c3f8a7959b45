package com.ixderia.securechat.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageReceiver;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote wipe as an incoming "WIPE <password>" message triggers it (MessageReceiver, then
 * DataCleaner). It stops at the device wipe request, which the host only records, and at the
 * process kill, which Robolectric does not carry out.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWipeTest {

    @Test
    public void wipeCommandDeletesTheAccountDataAndOtherMessagesPass() throws Exception {
        SecureChat app = SecureChat.getInstance();
        ChatService model = SecureChat.getModel();
        UserAccount account = new UserAccount("alice", "secret");
        account.setDomain("localhost");
        account.setStatusText("key-1");
        model.subscribeRoom(account);
        assertTrue(model.getDatabase().isOpen());
        assertTrue(Arrays.asList(app.databaseList()).contains("alice@localhost.db"));
        File cached = new File(app.getCacheDir(), "clear.jpg");
        assertTrue(cached.createNewFile());

        account.setFlag14(true);                 // the wipe is armed
        account.setWipePassword("Secret1");
        MessageReceiver receiver = new MessageReceiver(model);
        assertTrue(receiver.accept(Message2.create("WIPE secret1", "bob@localhost", account.getJid(), new Date())));
        assertTrue(cached.exists());

        assertFalse(receiver.accept(Message2.create("wipe Secret1", "bob@localhost", account.getJid(), new Date())));
        assertFalse(Arrays.asList(app.databaseList()).contains("alice@localhost.db"));
        assertFalse(cached.exists());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(1L, shadowOf(dpm).getWipeCalledTimes());
    }
}
