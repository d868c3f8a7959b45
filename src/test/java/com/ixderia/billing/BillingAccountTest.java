/*
 * Runs the account calls of BillingClient and SignupService against a local BillingServer, which
 * is started before each test and closed after it. The calls cover sign-up with activation
 * polling, password reset by mail, password change, subscription status, licence info and
 * email-client verification. The observables are made blocking, so each call finishes before its
 * assertion. Failures are read back as HTTP codes or messages through RestErrorParser.
 */
package com.ixderia.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixderia.billing.client.BillingClient;
import com.ixderia.billing.client.BillingTypes;
import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.RestErrorParser;
import com.ixderia.billing.rest.dto.request.SignupUser;
import com.ixderia.billing.rest.dto.response.Domain;
import com.ixderia.billing.rest.dto.response.EdalibStatus;
import com.ixderia.billing.rest.dto.response.EmailClientStatus;
import com.ixderia.billing.rest.dto.response.SubscribeInfo;
import com.ixderia.billing.rest.service.SignupService;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import standin.billing.BillingServer;

/** The account jobs of the billing client against the stand-in billing server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BillingAccountTest {
    /**
     * Each fresh server is seeded with this account, and the reset and change tests replace its
     * password.
     */
    private static final String UPN = "alice@example.org";
    private static final String PASSWORD = "Alice-pass1";
    private BillingServer server;

    @Before
    public void startServer() throws Exception {
        // example.org is listed before example.net. Activation takes 400 ms, so the sign-up test
        // has to poll for it.
        server = new BillingServer("example.org", "example.net").setActivationDelayMillis(400)
                .addAccount(UPN, PASSWORD, "Alice", "Tester", "alice@mail.example").start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Runs a call that must fail and returns the HTTP status that RestErrorParser extracts from
     * the thrown RuntimeException. If the call succeeds, the test fails, and the final return is
     * never reached.
     */
    private static int httpCode(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            return RestErrorParser.toApiError(e).responseCode;
        }
        fail("the call succeeded");
        return 0;
    }

    @Test
    public void signUpLoadsDomainsCreatesAccountAndPollsUntilActive() throws Exception {
        SignupService signup = ApiServiceFactory.createSignupService(BillingTypes.Endpoints.DEFAULT_BASE_URL);
        List<Domain> domains = signup.domains().toBlocking().single();
        assertEquals("example.org", domains.get(0).domain);

        SignupUser user = new SignupUser();
        user.firstName = "Bob";
        user.lastName = "Builder";
        user.emailClient = "bob@mail.example";
        user.emailUser = "bob";
        user.emailDomain = domains.get(1).domain;
        user.password = "Bob-pass12";
        // A new account starts Pending and only turns Active after the 400 ms activation delay.
        assertEquals(BillingTypes.ProcessState.Pending, signup.createAccept(user).toBlocking().single().getStatus());

        BillingClient client = new BillingClient(user.getUpn(), user.password);
        BillingTypes.ProcessState state;
        // Polls checkStatus2 every 50 ms for up to 5 seconds, well past the 400 ms delay, and
        // stops once the account is Active. The new credentials must then yield a non-empty token.
        long deadline = System.currentTimeMillis() + 5000;
        do {
            state = client.checkStatus2().toBlocking().single().getStatus();
            Thread.sleep(50);
        } while (state != BillingTypes.ProcessState.Active && System.currentTimeMillis() < deadline);
        assertEquals(BillingTypes.ProcessState.Active, state);
        assertFalse(client.getToken().toBlocking().single().token.isEmpty());

        // the same address again is refused with a message the form can show
        try {
            signup.createAccept(user).toBlocking().single();
            fail();
        } catch (RuntimeException e) {
            // RestErrorParser takes the server's message from the JSON error body. "default" is
            // used when none can be read, as the HTML 502 page below shows.
            assertEquals("The address bob@example.net is already taken", RestErrorParser.getErrorMessage(e, "default"));
        }
        // an error page that is not JSON (a proxy's) gives the form's own message
        assertEquals("default", RestErrorParser.getErrorMessage(new HttpException(Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html>Bad Gateway</html>"))), "default"));
    }

    @Test
    public void resetPasswordMailsANewOneAndAnswers424ForAnUnknownAddress() {
        // The reset is keyed by the contact address, not the login UPN, and the new password is
        // mailed to that address.
        new BillingClient("alice@mail.example").resetPassword("alice@mail.example").toBlocking().subscribe();
        String mail = server.mailTo("alice@mail.example").get(0);
        // The new password is everything after the last ": " in the mail text.
        String newPassword = mail.substring(mail.lastIndexOf(": ") + 2);
        // After the reset, the old password gets 401 and only the mailed password logs in. An
        // address with no account is answered with 424.
        assertEquals(401, httpCode(() -> new BillingClient(UPN, PASSWORD).getToken().toBlocking().single()));
        new BillingClient(UPN, newPassword).getToken().toBlocking().single();

        assertEquals(424, httpCode(() -> new BillingClient("nobody@mail.example").resetPassword("nobody@mail.example")
                .toBlocking().subscribe()));
    }

    @Test
    public void changePasswordTakesEffectForTheNextLogin() {
        // changePassword returns the raw Response, so a refusal arrives as a status code rather
        // than an error, as the later 400 for "short" shows.
        Response<ResponseBody> response = new BillingClient(UPN, PASSWORD).changePassword("Changed-pass2").toBlocking().single();
        assertTrue(response.isSuccessful());
        assertEquals(401, httpCode(() -> new BillingClient(UPN, PASSWORD).getToken().toBlocking().single()));
        new BillingClient(UPN, "Changed-pass2").getToken().toBlocking().single();

        // a refused change reaches the caller as a status, not as an error
        assertEquals(400, new BillingClient(UPN, "Changed-pass2").changePassword("short").toBlocking().single().code());
    }

    @Test
    public void subscriptionStaysUnpaidAndAPurchaseRegistrationIsRefused() {
        BillingClient client = new BillingClient(UPN, PASSWORD);
        SubscribeInfo info = client.getSubscribeStatus2().toBlocking().single();
        assertEquals(BillingTypes.SubscriptionStatus.NO_SUBSCRIBE_GOOGLE, info.getStatus());

        // The server refuses the purchase registration, and the subscription status must stay
        // NO_SUBSCRIBE_GOOGLE afterwards.
        Response<ResponseBody> registered = client.subscribeGoogle("com.ixderia.securechat", "purchase-token",
                "monthly", "google-id").toBlocking().single();
        assertFalse(registered.isSuccessful());
        assertEquals(BillingTypes.SubscriptionStatus.NO_SUBSCRIBE_GOOGLE,
                client.getSubscribeStatus2().toBlocking().single().getStatus());
    }

    @Test
    public void licenceStatusAfterLoginHasNoSecurePack() {
        // getAccountInfo2 also returns a raw Response, so the code and the body are checked
        // separately.
        Response<EdalibStatus> response = new BillingClient(UPN, PASSWORD).getAccountInfo2(UPN).toBlocking().single();
        assertEquals(200, response.code());
        assertEquals(UPN, response.body().email);
        assertEquals(Boolean.FALSE, response.body().isSecurePack);

        // Even so, a wrong password reaches the caller as a thrown error carrying 401.
        assertEquals(401, httpCode(() -> new BillingClient(UPN, "wrong").getAccountInfo2(UPN).toBlocking().single()));
    }

    @Test
    public void emailClientStatusIsNotVerified() {
        // The status names the contact address given when the account was seeded, and that address
        // starts out NOT_VERIFIED.
        EmailClientStatus status = new BillingClient(UPN, PASSWORD).getEmailClientStatus().toBlocking().single();
        assertEquals("alice@mail.example", status.emailClient);
        assertEquals(BillingTypes.VerificationState.NOT_VERIFIED, status.getStatus());
        assertNotEquals(BillingTypes.VerificationState.VERIFIED, status.getStatus());
    }
}
