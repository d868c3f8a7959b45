package com.ixderia.securechat.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PasswordHasher;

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
        long end = System.currentTimeMillis() + 40000;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the start-up tasks have run
        UserAccount account = new UserAccount(JidUtils.escapeNode(upn), PASSWORD);
        model.addAccount(account);
        // LoginScreenActivity.onAddressSelected: the hash of login and password keys the account's database
        account.setStatusText(PasswordHasher.hashPassword(account.getLogin(), PASSWORD));
        AppSettings.setUserLogout(false);
        model.sendInvite(account.getLogin(), account.getSecret(), account.getResource());
        waitFor(() -> settled(model));
        return model;
    }

    /** Logged in on the kept connection (the probe login has ended and onConnected has run). */
    static boolean settled(ChatService model) throws Exception {
        Field field = AsmackModel.class.getDeclaredField("connectInProgress");
        field.setAccessible(true);
        return model.isLoggedIn() && !((java.util.concurrent.atomic.AtomicBoolean) field.get(model)).get();
    }

    static XMPPTCPConnection connectionOf(ChatService model) throws Exception {
        Field field = AsmackModel.class.getDeclaredField("connection");
        field.setAccessible(true);
        return (XMPPTCPConnection) field.get(model);
    }

    @After
    public void logOut() throws Exception {
        ChatService model = SecureChat.getModel();
        if (model.isLoggedIn() || model.isAuthenticated()) {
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
        waitFor(model::isAuthenticated); // the reconnector is armed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> settled(model) && connectionOf(model) != first);
        assertNotSame(first, connectionOf(model));
        model.setPresenceMode(0);
        waitFor(() -> !model.isLoggedIn());
        assertFalse(model.isConnected());
    }
}
