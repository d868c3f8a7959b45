/*
 * Tests outgoing calls placed through SipManager.placeCallFresh. The main test follows one call
 * from dialing through ringing and answer to hang-up on InCallActivity, and checks the full list
 * of states that VoiceTestBase's listener records. The other tests check that calls to one's own
 * address are refused, that back-to-back calls are throttled, and that old-style addresses are
 * rewritten before dialing.
 */
package com.ixderia.securevoice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixderia.securechat.R;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OutgoingCallTest extends VoiceTestBase {

    /** Chat contact -> SipManager.placeCallFresh -> in-call screen -> far side answers -> hang up. */
    @Test
    public void callFromChatContactRunsThroughTheInCallScreenToItsEnd() throws Exception {
        LinphoneCore core = startRegistered();
        SipManager.getInstance().placeCallFresh(null, "bob@voice.test", "Bob", null);
        iterate(100);
        LinphoneCall call = core.getCurrentCall();
        assertEquals("sip:bob@voice.test", call.getRemoteAddress().asStringUriOnly());
        assertEquals(String.valueOf(CallUtils.isVideoAllowed()), call.farSideOffer().getCustomHeader("Ixderia-VideoAvail"));

        // NavigationActivity opens the in-call screen on OutgoingInit
        ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class,
                InCallActivity.createIntent(app, call)).setup();
        // The screen exists from OutgoingInit on, so ringing and the answer are the transitions it
        // must show; the state field shows the LinphoneCall.State name unchanged.
        call.farSideRinging();
        iterate(100);
        TextView state = (TextView) screen.get().findViewById(R.id.textview_call_state);
        assertEquals("OutgoingRinging", state.getText().toString());
        call.farSideAnswer(null);
        iterate(100);
        assertEquals("StreamsRunning", state.getText().toString());
        // The contact name comes from the display name "Bob" that was passed to placeCallFresh,
        // not from the address.
        assertEquals("Bob", ((TextView) screen.get().findViewById(R.id.textview_call_contact_name)).getText().toString());

        screen.get().findViewById(R.id.button_call_hang_up).performClick();
        // The call gets 1.5 s of looper time to pass through CallEnd to CallReleased.
        iterate(1500);
        // The recorder was added in startRegistered before dialing, so it saw every state in
        // order; a missing, extra or repeated state fails this equality.
        assertEquals(asList(LinphoneCall.State.OutgoingInit, LinphoneCall.State.OutgoingProgress,
                LinphoneCall.State.OutgoingRinging, LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning,
                LinphoneCall.State.CallEnd, LinphoneCall.State.CallReleased), states);
        // A call that was answered and then hung up locally is logged as Success.
        assertEquals(LinphoneCallLog.CallStatus.Success, call.getCallLog().getStatus());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void selfCallsAreRefusedAndCallsAreThrottledToOnePerSecond() throws Exception {
        LinphoneCore core = startRegistered();
        // ALICE is the registered account, so calling it shows the toast and creates no call.
        SipManager.getInstance().placeCallFresh(null, ALICE, "me", null);
        iterate(100);
        assertEquals(app.getString(R.string.toast_you_cannot_call_yourself), ShadowToast.getTextOfLatestToast());
        assertEquals(0, core.getCallsNb());

        // A second passes before the next two calls, so only their own spacing is tested: they go
        // out back to back and only one call results.
        iterate(1000);
        SipManager.getInstance().placeCallFresh(null, "bob@voice.test", "Bob", null);
        SipManager.getInstance().placeCallFresh(null, "carol@voice.test", "Carol", null);
        iterate(100);
        assertEquals(1, core.getCallsNb());
    }

    /** Old addresses carry the real one in the user part of the default domain. */
    @Test
    public void oldAddressesAreConvertedBeforeCalling() throws Exception {
        LinphoneCore core = startRegistered();
        SipManager.getInstance().placeCallFresh(null, "bob..voice.test@voice.host.example", "Bob", null);
        iterate(100);
        assertEquals("sip:bob@voice.test", core.getCalls()[0].getRemoteAddress().asStringUriOnly());
        // The converted address leaves no error phrase on the call.
        assertNull(core.getCalls()[0].getErrorInfo().getPhrase());
    }
}
