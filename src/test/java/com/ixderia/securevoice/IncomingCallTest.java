/*
 * Tests the incoming-call screen against a far side driven by the test. Each test starts the core
 * registered, has a named caller invite the local account, and builds IncomingCallActivity as the
 * navigation screen would. The test then accepts, declines or lets the caller hang up, advancing
 * the looper with iterate before it checks the call state, the call log and whether the screen
 * finished.
 */
package com.ixderia.securevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixderia.securechat.R;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class IncomingCallTest extends VoiceTestBase {

    /**
     * The 100 ms of looper time lets the core handle the invite before the screen is built, so
     * core.getCalls()[0] already holds the ringing call.
     */
    private ActivityController<IncomingCallActivity> ringIn(LinphoneCore core) throws Exception {
        core.farSideInvite("\"Carol\" <sip:carol@voice.test>", null);
        iterate(100);
        // NavigationActivity.showIncomingCall
        return Robolectric.buildActivity(IncomingCallActivity.class).setup();
    }

    @Test
    public void incomingCallShowsTheCallerAndAcceptOpensTheInCallScreen() throws Exception {
        LinphoneCore core = startRegistered();
        ActivityController<IncomingCallActivity> screen = ringIn(core);
        IncomingCallActivity activity = screen.get();
        assertEquals("Carol", ((TextView) activity.findViewById(R.id.textview_call_contact_name)).getText().toString());
        assertEquals("carol", ((TextView) activity.findViewById(R.id.textview_call_contact_email)).getText().toString());

        activity.onAccept();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), next.getComponent().getClassName());
        // Accepting starts the in-call screen with isIncoming set and finishes the ringing screen.
        assertTrue(next.getBooleanExtra("isIncoming", false));
        assertTrue(activity.isFinishing());
        iterate(100);
        LinphoneCall call = core.getCalls()[0];
        // The header is compared as text, so it must read "true" or "false" to match
        // CallUtils.isVideoAllowed().
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        assertEquals(String.valueOf(CallUtils.isVideoAllowed()), call.farSideOffer().getCustomHeader("Ixderia-VideoAvail"));
        screen.pause().stop().destroy();
    }

    @Test
    public void declineEndsTheCall() throws Exception {
        LinphoneCore core = startRegistered();
        ActivityController<IncomingCallActivity> screen = ringIn(core);
        // The call is held before declining so that its state and log can still be read after it
        // is released.
        LinphoneCall call = core.getCalls()[0];
        screen.get().onDecline();
        iterate(100);
        assertEquals(LinphoneCall.State.CallReleased, call.getState());
        assertEquals(LinphoneCallLog.CallStatus.Declined, call.getCallLog().getStatus());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void callerHangingUpClosesTheScreenAsAMissedCall() throws Exception {
        LinphoneCore core = startRegistered();
        ActivityController<IncomingCallActivity> screen = ringIn(core);
        LinphoneCall call = core.getCalls()[0];
        // The caller gives up while the call is still ringing, so the log records Missed rather
        // than Declined, and the screen closes with no user action.
        call.farSideHangUp();
        iterate(100);
        assertEquals(LinphoneCallLog.CallStatus.Missed, call.getCallLog().getStatus());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
