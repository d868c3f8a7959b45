package com.ixderia.securevoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixderia.securevoice.service.LinphoneService;
import com.ixderia.securevoice.sip.SipAddress;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the voice part as the app does (SipManager.init, LinphoneService, registration of the chat
 * account on INIT_READY) and drives the core's iterate timer on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
abstract class VoiceTestBase {
    static final String ALICE = "alice@voice.test";
    Application app;
    private ServiceController<LinphoneService> service;
    /** Every call state seen by a listener, as the app's screens see them. */
    final List<LinphoneCall.State> states = new ArrayList<>();
    private final CoreListener.CallStateListener recorder = (call, state, message) -> states.add(state);

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        SipManager.context = null;
        SipManager.init(app);
        SipManager.setServiceName("voice");
    }

    @After
    public void stopVoice() {
        CoreManager.removeListener(recorder);
        if (service != null) {
            service.destroy();
        }
    }

    /** The voice service up and the chat account registered, as after INIT_READY. */
    LinphoneCore startRegistered() throws Exception {
        startService();
        iterate(100);
        SipManager.getInstance().registerAccount(SipAddress.parseUpn(ALICE), "secret");
        waitFor(() -> CoreManager.getCore().getDefaultProxyConfig() != null
                && CoreManager.getCore().getDefaultProxyConfig().isRegistered());
        CoreManager.addListener(recorder);
        return CoreManager.getCore();
    }

    void startService() {
        service = Robolectric.buildService(LinphoneService.class).create();
    }

    static void iterate(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (look-ups, timers) finish while the main looper runs. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            iterate(40);
        }
    }
}
