package com.ixderia.securechat.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.session.UserAccount;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The XMPP chat model as the application creates it, against the local server (alice and bob). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatModelTest {
    static final String PASSWORD = "secret1";

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Logs in as the login screen does: the typed UPN escaped as a node, the account put on the model. */
    static ChatService logIn(String upn) throws Exception {
        ChatService model = SecureChat.getModel();
        UserAccount account = new UserAccount(JidUtils.escapeNode(upn), PASSWORD);
        model.addAccount(account);
        model.sendInvite(account.getLogin(), account.getSecret(), account.getResource());
        waitFor(model::isLoggedIn);
        return model;
    }

    static XMPPTCPConnection connectionOf(ChatService model) throws Exception {
        Field field = AsmackModel.class.getDeclaredField("connection");
        field.setAccessible(true);
        return (XMPPTCPConnection) field.get(model);
    }

    @After
    public void logOut() throws Exception {
        ChatService model = SecureChat.getModel();
        if (model.isLoggedIn()) {
            model.setPresenceMode(0);
            waitFor(() -> !model.isLoggedIn());
        }
    }

    @Test
    public void logsInOverTlsReconnectsAfterDropAndLogsOut() throws Exception {
        ChatService model = logIn("alice@localhost");
        XMPPTCPConnection first = connectionOf(model);
        assertTrue(first.isSecureConnection());
        // the stream breaks under the client: the reconnector logs in again after its first back-off step
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(first)).close();
        waitFor(() -> !model.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(model::isLoggedIn);
        assertNotSame(first, connectionOf(model));
        model.setPresenceMode(0);
        waitFor(() -> !model.isLoggedIn());
        assertFalse(model.isConnected());
    }
}
