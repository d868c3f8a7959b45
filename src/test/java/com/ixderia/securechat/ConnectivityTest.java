package com.ixderia.securechat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.connection.AsmackModel;
import com.ixderia.securechat.service.SecureChatService;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startUpDone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the app's start-up restore (2 s) is over
    }

    @After
    public void tearDown() throws Exception {
        LoginTest.logOut();
    }

    /** The device's network goes down or comes back, and the system says so. */
    private void network(boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    private static XMPPTCPConnection connection() throws Exception {
        Field field = AsmackModel.class.getDeclaredField("connection");
        field.setAccessible(true);
        return (XMPPTCPConnection) field.get(SecureChat.getModel());
    }

    private static void idle(Duration looperTime) throws InterruptedException {
        for (long s = 0; s < looperTime.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
    }

    /** Signed in on a new kept connection (the probe login is over: isAutoConnect is the connect in progress). */
    private static boolean signedIn(XMPPTCPConnection old) throws Exception {
        return SecureChat.getModel().isLoggedIn() && !SecureChat.getModel().isAutoConnect() && connection() != old;
    }

    @Test
    public void networkBackReconnectsAtOnce() throws Exception {
        ActivityController<NavigationActivity> nav =
                Robolectric.buildActivity(NavigationActivity.class, LoginTest.signIn("paul\\40localhost", "secret1")).setup();
        // The login started the foreground service (SecureChat.notifyConnected), as the system would run it.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!SecureChatService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<SecureChatService> service = Robolectric.buildService(SecureChatService.class, started).create().startCommand(0, 1);

        // The network goes away and the stream with it; a few minutes later the reconnector waits 5 minutes between tries.
        XMPPTCPConnection first = connection();
        network(false);
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(first)).close();
        idle(Duration.ofMinutes(4));
        assertFalse(SecureChat.getModel().isLoggedIn());

        // The network is back: the app signs in again well before the reconnector's next try.
        network(true);
        idle(Duration.ofSeconds(20));
        for (long end = System.currentTimeMillis() + 30000; !signedIn(first); ) {
            assertTrue("not signed in again", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle(); // the clock stands: no retry of the reconnector comes due
            Thread.sleep(50);
        }
        assertNotSame(first, connection());
        assertTrue(connection().isAuthenticated());
        service.destroy();
        nav.pause().stop().destroy();
    }
}
