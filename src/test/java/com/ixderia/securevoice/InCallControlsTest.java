/*
 * Tests the in-call screen's controls on a running call to bob: speaker and volume keys, the video
 * button, transfer, and the statistics and ZRTP verification views. runningCall starts a
 * registered core, applies CodecSetup, places the call and lets the far side answer. Only then
 * does it build InCallActivity for that call. Clicks act on the real core, so each action is
 * followed by iterate before the core or the screen is read, and each test destroys the screen at
 * the end.
 */
package com.ixderia.securevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixderia.securechat.R;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class InCallControlsTest extends VoiceTestBase {
    /**
     * The core, call and screen are set by runningCall and used by the test that called it.
     */
    private LinphoneCore core;
    private LinphoneCall call;
    private ActivityController<InCallActivity> screen;

    /** A running call to bob with the settings the app sets on INIT_READY, shown on the in-call screen. */
    private InCallActivity runningCall() throws Exception {
        core = startRegistered();
        // CodecSetup leaves G729 as the only audio codec and makes ZRTP mandatory, which the
        // statistics and ZRTP test relies on.
        CodecSetup.init();
        SipManager.getInstance().placeCallFresh(null, "bob@voice.test", "Bob", null);
        iterate(100);
        call = core.getCurrentCall();
        // Bob answers with video enabled in his parameters, yet the call still starts without
        // video, as the video test asserts first.
        LinphoneCallParams bob = core.createDefaultCallParameters();
        bob.setVideoEnabled(true);
        call.farSideAnswer(bob);
        iterate(100);
        // The screen is built only after the answer, then the core runs once more so the screen
        // sees the running call.
        screen = Robolectric.buildActivity(InCallActivity.class, InCallActivity.createIntent(app, call)).setup();
        iterate(100);
        return screen.get();
    }

    @Test
    public void speakerAndVolumeKeys() throws Exception {
        InCallActivity activity = runningCall();
        activity.findViewById(R.id.button_call_speaker).performClick();
        iterate(10);
        assertTrue(core.isSpeakerEnabled());
        assertTrue(activity.findViewById(R.id.button_call_speaker).isSelected());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 followed by one volume-down key gives 2, and onKeyDown returning true means the
        // key was consumed.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // other keys are not taken for the volume
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        screen.pause().stop().destroy();
    }

    @Test
    public void videoButtonReinvitesWithVideo() throws Exception {
        InCallActivity activity = runningCall();
        assertFalse(call.getCurrentParamsCopy().getVideoEnabled());
        // The video button is enabled exactly when CallUtils allows video.
        assertEquals(CallUtils.isVideoAllowed(), activity.findViewById(R.id.button_call_video).isEnabled());

        activity.findViewById(R.id.button_call_video).performClick();
        iterate(100);
        // One tap sends one re-invite, after which the call has video and the button is selected.
        assertEquals(1, call.farSideReinvites());
        assertTrue(call.getCurrentParamsCopy().getVideoEnabled());
        assertTrue(activity.findViewById(R.id.button_call_video).isSelected());
        screen.pause().stop().destroy();
    }

    @Test
    public void transferHandsTheCallToTheNextContactCalled() throws Exception {
        InCallActivity activity = runningCall();
        activity.findViewById(R.id.button_call_transfer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the transfer dialog is confirmed, the core runs before the next call is placed;
        // that call to dave becomes the transfer target.
        iterate(1000);
        SipManager.getInstance().placeCallFresh(null, "dave@voice.test", "Dave", null);
        iterate(1500);
        // The far side was referred to dave; the original call is then released, no calls remain
        // and the screen finishes.
        assertEquals("dave@voice.test", call.farSideReferTo());
        assertEquals(LinphoneCall.State.CallReleased, call.getState());
        assertEquals(0, core.getCallsNb());
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void statisticsAndZrtpVerification() throws Exception {
        InCallActivity activity = runningCall();
        TextView codec = (TextView) activity.findViewById(R.id.codec);
        // The statistics labels fill in later, so the test waits until the codec label has text.
        waitFor(() -> codec.getText().length() > 0);
        assertEquals("G7298", codec.getText().toString());
        // The download bandwidth reads as the number followed by the unit string from resources.
        assertEquals("24" + app.getString(R.string.bandwidth_kbps),
                ((TextView) activity.findViewById(R.id.downloadBandwith)).getText().toString());
        assertEquals("NotActivated", ((TextView) activity.findViewById(R.id.ice)).getText().toString());

        // ZRTP is up: tapping the banner shows the SAS; confirming marks the call verified
        activity.findViewById(R.id.enc_status_view).performClick();
        iterate(10);
        // Tapping the encryption banner shows the SAS dialog as a fragment tagged ZRTP_TAG.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ZRTP_TAG");
        TextView sas = (TextView) dialog.getDialog().findViewById(R.id.textview_dialog_title);
        // The dialog title shows the call's authentication token, which is four characters long.
        assertEquals(call.getAuthenticationToken(), sas.getText().toString());
        assertEquals(4, sas.getText().length());
        // OK in the dialog marks the token verified, and the encryption label changes to the
        // verified text.
        dialog.getDialog().findViewById(R.id.button_dialog_ok).performClick();
        iterate(10);
        assertTrue(call.isAuthenticationTokenVerified());
        assertEquals(app.getString(R.string.encryption_secure_verified),
                ((TextView) activity.findViewById(R.id.textview_callinfo_encryption)).getText().toString());
        screen.pause().stop().destroy();
    }
}
