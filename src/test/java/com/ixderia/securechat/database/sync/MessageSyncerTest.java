/*
 * Checks that syncMessages deletes for-your-eyes-only messages whose two-hour lifetime has run out
 * by the time a local NTP server reports, with that server set one hour ahead of this machine.
 * After logging in, the test stores two such messages aged 90 and 30 minutes, and only the older
 * one may be missing after the sync. tearDown logs out and closes the server.
 */
package com.ixderia.securechat.database.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatModelTest;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.message.Message2;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.ntp.NtpServer;

/** History sync: for-your-eyes-only messages expire by the network clock (the NTP stand-in runs an hour ahead). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessageSyncerTest {
    /**
     * Created inside the test rather than in a setup method, and closed in tearDown.
     */
    private NtpServer ntp;

    @After
    public void tearDown() throws Exception {
        new ChatModelTest().logOut();
        ntp.close();
    }

    /**
     * Stores a for-your-eyes-only message dated ageMinutes before now by this machine's clock,
     * with a TTL of 2; the id lets the test look it up afterwards.
     */
    private static Message2 fyeo(ChatService model, String id, long ageMinutes) {
        Message2 message = Message2.create("burn after reading", "bob\\40localhost@localhost",
                model.getCurrentRoom().getJid(), new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(ageMinutes)));
        message.setMessageId(id);
        message.setForYourEyesOnly(true);
        message.setForYourEyesTtl(2); // hours
        model.storeMessage(message);
        return message;
    }

    @Test
    public void syncRemovesMessagesPastTheirTtlByNetworkTime() throws Exception {
        // The server listens on port 10123 and reports a time 60 minutes later than this machine's
        // clock.
        ntp = new NtpServer(10123, TimeUnit.HOURS.toMillis(1));
        ChatService model = ChatModelTest.logIn("alice@localhost");
        fyeo(model, "sync-old", 90); // 1.5 h by this machine's clock, 2.5 h by the network's: past its 2 h
        // Thirty minutes by this machine's clock is ninety by the network's, still inside 2 hours,
        // so this message must survive the sync.
        fyeo(model, "sync-new", 30);
        new MessageSyncer().syncMessages();
        long user = model.getCurrentRoom().getRowId();
        assertNull(ChatSqlBuilder.findMessageById(SecureChat.getAppContext(), user, "sync-old"));
        assertNotNull(ChatSqlBuilder.findMessageById(SecureChat.getAppContext(), user, "sync-new"));
    }
}
