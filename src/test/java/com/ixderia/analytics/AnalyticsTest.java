/*
 * Drives AnalyticsFacade and ActivityTracker against a local HTTP server that answers like a
 * Countly server. It checks that a resumed screen, a tracked open, a recorded event and a stop
 * become session and event requests. The server URL is passed through a system property before
 * init; without it, Countly must stay uninitialised. Requests arrive asynchronously, so the checks
 * poll while pumping the main looper.
 */
package com.ixderia.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixderia.securechat.analytics.AnalyticsConfig;
import com.ixderia.securechat.analytics.ScreenCodes;
import com.ixderia.whatsnewcarousel.WhatsNewWalkTroughActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ly.count.android.sdk.Countly;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {

    /** A Countly server on 127.0.0.1 that accepts every request and keeps its decoded text. */
    private static HttpServer countlyServer(List<String> requests) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            String query = exchange.getRequestURI().getRawQuery();
            // The query and the body are joined with '&' and URL-decoded together, so JSON inside
            // a parameter can be matched as plain text such as "key":"OPEN".
            requests.add(URLDecoder.decode((query == null ? "" : query) + "&" + body.toString("UTF-8"), "UTF-8"));
            // Each request gets a 200 reply with a fixed JSON result, and its exact length is sent
            // as the content length.
            byte[] ok = "{\"result\":\"Success\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, ok.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ok);
            }
        });
        server.start();
        return server;
    }

    private static boolean sent(List<String> requests, String... parts) throws InterruptedException {
        // Polls up to 300 times with 100 ms sleeps, about 30 seconds in all. It returns true once
        // one single request contains every given part; parts spread over different requests do
        // not count.
        for (int wait = 0; wait < 300; wait++) {
            // Idling the main looper runs any work posted to it between checks.
            ShadowLooper.idleMainLooper();
            for (String r : requests) {
                boolean all = true;
                for (String p : parts) all &= r.contains(p);
                if (all) return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void screenSessionAndEventsReachTheConfiguredServer() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = countlyServer(requests);
        // The property is set before init so that the facade sends to the local server's random
        // port.
        System.setProperty(AnalyticsConfig.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            AnalyticsFacade.getInstance().init(RuntimeEnvironment.getApplication(), new AnalyticsConfig(), null);
            ActivityTracker.getInstance().addClassNames(ScreenCodes.getCodes());
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

            ActivityTracker.getInstance().onResume(screen);
            ActivityTracker.getInstance().trackOpen(WhatsNewWalkTroughActivity.class);
            AnalyticsFacade.getInstance().recordEvent("SecureChatLogs:: ", "log text");
            ActivityTracker.getInstance().onStop();

            assertTrue(requests.toString(), sent(requests, "app_key=SC", "begin_session=1"));
            assertTrue(requests.toString(), sent(requests, "\"key\":\"OPEN\"", "\"msg\":\"WNW\""));
            assertTrue(requests.toString(), sent(requests, "\"key\":\"SecureChatLogs:: \"", "\"msg\":\"log text\""));
            assertTrue(requests.toString(), sent(requests, "end_session=1"));
        } finally {
            System.clearProperty(AnalyticsConfig.URL_PROPERTY);
            // Calling init again after clearing the property, then halting Countly, resets the
            // shared singletons for the other test.
            AnalyticsFacade.getInstance().init(RuntimeEnvironment.getApplication(), new AnalyticsConfig(), null);
            Countly.sharedInstance().halt();
            server.stop(0);
        }
    }

    @Test
    public void withoutAServerSettingNothingStartsCountly() {
        AnalyticsFacade.getInstance().init(RuntimeEnvironment.getApplication(), new AnalyticsConfig(), null);
        ActivityTracker.getInstance().onResume(Robolectric.buildActivity(Activity.class).setup().get());
        AnalyticsFacade.getInstance().recordEvent("OPEN", "WNW");
        // With no URL property set, init, a resumed screen and an event must leave Countly
        // uninitialised.
        assertFalse(Countly.sharedInstance().isInitialized());
    }
}
