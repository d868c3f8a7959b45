/*
 * Exercises the voice side through VoiceTestBase: a registered core, calls placed and then
 * answered or declined by the far side, and iterate to run the core after each step. One test
 * checks the toast and error texts a declined call produces. Another checks that a boot broadcast
 * starts LinphoneService unless the config file turns auto start off. A third checks that an
 * off-hook phone line pauses the running voice call and declines new invites until the line is
 * idle again.
 */
package com.ixderia.securevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixderia.securechat.R;
import com.ixderia.securevoice.receiver.BootReceiver;
import com.ixderia.securevoice.receiver.PhoneStateChangedReceiver;
import com.ixderia.securevoice.service.LinphoneService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CallEventsTest extends VoiceTestBase {

    @Test
    public void callErrorsAreShownAsToasts() throws Exception {
        LinphoneCore core = startRegistered();
        SipManager.getInstance().placeCallFresh(null, "bob@voice.test", "Bob", null);
        iterate(100);
        LinphoneCall call = core.getCurrentCall();
        // The in-call screen is built for the placed call, so it is alive to show the decline as a
        // toast.
        ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class,
                InCallActivity.createIntent(app, call)).setup();
        // 486 Busy Here is the SIP busy response, and it is expected to map to the busy error
        // string.
        call.farSideDecline(486, "Busy Here");
        iterate(100);
        assertEquals(app.getString(R.string.error_486_busy), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();

        assertEquals("No voice subscription for " + ALICE, ErrorMessages.formatCallerError(app, ALICE));
        // A second declined call is built; its error info reads as the status code followed by the
        // reason phrase.
        assertEquals("500 Server Error", ErrorMessages.getErrorMessage(app, failedCall(core, 500, "Server Error")));
    }

    private org.linphone.core.ErrorInfo failedCall(LinphoneCore core, int code, String phrase) throws Exception {
        // The core runs for a longer while before the second call is placed, after the first one
        // was declined.
        iterate(1000);
        SipManager.getInstance().placeCallFresh(null, "carol@voice.test", "Carol", null);
        iterate(100);
        LinphoneCall call = core.getCurrentCall();
        call.farSideDecline(code, phrase);
        iterate(100);
        return call.getErrorInfo();
    }

    @Test
    public void bootStartsTheVoiceServiceUnlessAutoStartIsOff() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService removes the intent it returns, so the check after the config
        // change sees only what the second boot started.
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Writes a config with auto_start=0 in the [app] section into the files dir before the
        // second boot.
        Files.write(new File(app.getFilesDir(), ".linphonerc").toPath(), "[app]\nauto_start=0\n".getBytes(StandardCharsets.UTF_8));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A GSM call holds the voice calls and refuses new ones until the line is idle again. */
    @Test
    public void gsmCallPausesVoiceCallsAndRefusesNewOnes() throws Exception {
        LinphoneCore core = startRegistered();
        SipManager.getInstance().placeCallFresh(null, "bob@voice.test", "Bob", null);
        iterate(100);
        LinphoneCall call = core.getCurrentCall();
        call.farSideAnswer(null);
        iterate(100);

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        iterate(100);
        assertEquals(LinphoneCall.State.Paused, call.getState());
        // A new invite arrives from carol while the phone line is off hook.
        LinphoneCall refused = core.farSideInvite("sip:carol@voice.test", null);
        iterate(100);
        assertEquals(LinphoneCallLog.CallStatus.Declined, refused.getCallLog().getStatus());
        // The states recorded by the base class never show a ringing call for the refused invite.
        assertFalse(states.contains(LinphoneCall.State.IncomingReceived));

        // The idle state is delivered before the next invite arrives, and that invite is expected
        // to ring.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        LinphoneCall rung = core.farSideInvite("sip:carol@voice.test", null);
        iterate(100);
        assertEquals(LinphoneCall.State.IncomingReceived, rung.getState());
    }

    private void phoneState(String state) {
        // Calls the receiver's onReceive directly with the phone-state intent, without the
        // system's broadcast delivery.
        new PhoneStateChangedReceiver().onReceive(app,
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }
}
