/*
 * Checks host discovery, the OAuth-signed secure API through ExchangeClient, and EWS photo
 * download against a local BillingServer, which also answers the service look-ups. Discovery turns
 * a domain into STUN, SIP, billing API, secure API and autodiscover hosts. It falls back to fixed
 * values when a look-up finds nothing or fails. The photo uploaded through ExchangeClient is read
 * back through EwsPhotoClient and then deleted.
 */
package com.ixderia.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.android.vending.billing.util.Base64;
import com.ixderia.billing.discovery.Discovery;
import com.ixderia.billing.ews.rest.EwsPhotoClient;
import com.ixderia.billing.exchange.ExchangeClient;
import com.ixderia.billing.rest.RestErrorParser;
import com.ixderia.billing.rest.dto.request.ExchangePhoto;
import com.ixderia.billing.rest.dto.response.ExchangeStatus;
import com.ixderia.securechat.AppConfig;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import rx.Observable;
import rx.exceptions.Exceptions;
import standin.billing.BillingServer;

/** Host discovery, the OAuth-signed secure API and the EWS photo against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SecureApiTest {
    private static final String UPN = "alice@example.org";
    private static final String PASSWORD = "Alice-pass1";
    private BillingServer server;

    @Before
    public void startServer() throws Exception {
        // The app's SKU and token are registered as an OAuth consumer, so requests signed with
        // AppConfig's values are accepted.
        server = new BillingServer("example.org").addConsumer(AppConfig.getInstance().getSku(), AppConfig.getInstance().getToken())
                .addAccount(UPN, PASSWORD, "Alice", "Tester", "alice@mail.example").start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    // read while subscribed: the streamed body closes with the call
    private static byte[] bytes(ResponseBody body) {
        try {
            return body.bytes();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so it can leave the map function and fail the
            // blocking call.
            throw Exceptions.propagate(e);
        }
    }

    @Test
    public void stunSipAndBillingHostsComeFromSrvRecordsWithFallbacks() throws Exception {
        // example.org has records: STUN keeps its port 3478, while SIP and billing give bare host
        // names.
        assertEquals("stun.example.org:3478", Discovery.stunHost("example.org"));
        assertEquals("sip.example.org", Discovery.sipsHost("example.org"));
        assertEquals("api.example.org", Discovery.billingApiHost("example.org"));
        assertEquals("secure.example.org:8443", Discovery.secureApiAddress("example.org").toString());

        // example.com has no records, so STUN gives null, SIP falls back to the domain itself, and
        // billing falls back to a fixed host.
        assertNull(Discovery.stunHost("example.com"));
        assertEquals("example.com", Discovery.sipsHost("example.com"));
        assertEquals("billing-api.example", Discovery.billingApiHost("example.com"));

        // with the stand-in gone, look-ups fail and the fallbacks stand
        server.close();
        // With the server closed, look-ups fail and the results match the no-record case.
        assertNull(Discovery.stunHost("example.org"));
        assertEquals("billing-api.example", Discovery.billingApiHost("example.org"));
    }

    @Test
    public void exchangeStatusReportsTheUnpaidAccountInactiveForChat() {
        // The seeded account is unpaid, so email shows as active and chat as inactive.
        ExchangeStatus status = new ExchangeClient(AppConfig.getInstance(), UPN, PASSWORD).fetchStatus().toBlocking().single();
        assertEquals(UPN, status.upn);
        assertEquals(200, status.responseCode);
        assertTrue(status.active.email);
        assertFalse(status.active.chat);

        // a wrong password fails the OAuth sign-in
        try {
            new ExchangeClient(AppConfig.getInstance(), UPN, "wrong").fetchStatus().toBlocking().single();
            fail();
        } catch (RuntimeException e) {
            // The failure surfaces as a RuntimeException whose message contains 401.
            assertTrue(e.getMessage(), e.getMessage().contains("401"));
        }
    }

    @Test
    public void avatarUploadDownloadAndDelete() throws Exception {
        // A short nine-byte array is enough, because the test only needs the same bytes back.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        ExchangeClient client = new ExchangeClient(AppConfig.getInstance(), UPN, PASSWORD);
        // publishPhoto2 takes an Observable of the photo, which carries the bytes Base64-encoded.
        assertEquals(200, client.publishPhoto2(Observable.just(new ExchangePhoto(UPN, Base64.encode(jpeg))))
                .toBlocking().single().responseCode);

        // The EWS host comes from autodiscovery rather than from a fixed name.
        String ews = Discovery.autodiscoverHost("example.org");
        assertEquals("mail.example.org", ews);
        // The downloaded body must equal the uploaded bytes exactly.
        assertArrayEquals(jpeg, EwsPhotoClient.getPhoto2(ews, UPN, PASSWORD).map(SecureApiTest::bytes).toBlocking().single());

        assertEquals(200, client.deletePhoto2().toBlocking().single().responseCode);
        assertFalse(server.hasPhoto(UPN));
        try {
            // After the delete, the server holds no photo and the download fails with 404.
            EwsPhotoClient.getPhoto2(ews, UPN, PASSWORD).toBlocking().single();
            fail();
        } catch (RuntimeException e) {
            assertEquals(404, RestErrorParser.toApiError(e).responseCode);
        }
        // refused Basic credentials end the challenge with 401
        try {
            EwsPhotoClient.getPhoto5(UPN, "", UPN, "wrong").toBlocking().single();
            fail();
        } catch (RuntimeException e) {
            assertEquals(401, RestErrorParser.toApiError(e).responseCode);
        }
    }
}
