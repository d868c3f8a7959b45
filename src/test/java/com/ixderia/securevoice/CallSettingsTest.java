/*
 * Checks the call settings the voice side applies on a registered core. These are the codec and
 * media-encryption setup, the effect of turning video off in the settings, and how a running call
 * is handled when the network drops and comes back. Each step is followed by iterate so the core's
 * new state can be read.
 */
package com.ixderia.securevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Version;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CallSettingsTest extends VoiceTestBase {

    @Test
    public void codecSetupLeavesZrtpG729AndVp8() throws Exception {
        LinphoneCore core = startRegistered();
        CodecSetup.init();
        // After CodecSetup.init, ZRTP must be both the media encryption and mandatory.
        assertEquals(LinphoneCore.MediaEncryption.ZRTP, core.getMediaEncryption());
        assertTrue(core.isMediaEncryptionMandatory());
        for (PayloadType pt : core.getAudioCodecs()) {
            // The mime is the failure message; an audio codec must be enabled exactly when it is
            // G729.
            assertEquals(pt.getMime(), pt.getMime().equals("G729"), core.isPayloadTypeEnabled(pt));
        }
        for (PayloadType pt : core.getVideoCodecs()) {
            // VP8 is always enabled; other video codecs are expected on only when the CPU has fast
            // assembler-optimised paths.
            assertEquals(pt.getMime(), pt.getMime().equals("VP8") || Version.hasFastCpuWithAsmOptim(), core.isPayloadTypeEnabled(pt));
        }
    }

    /** Video turned off in the settings: the policy keeps calls audio-only and no video re-invite is sent. */
    @Test
    public void videoSettingOffKeepsCallsAudioOnly() throws Exception {
        LinphoneCore core = startRegistered();
        AccountManager2.getInstance().setVideoEnabled(false);
        assertFalse(CallUtils.isVideoAllowed());
        // The setting is written to .linphonerc in the files dir as enabled=0 under [video].
        String rc = new String(Files.readAllBytes(new File(app.getFilesDir(), ".linphonerc").toPath()), StandardCharsets.UTF_8);
        assertTrue(rc, rc.contains("[video]\nenabled=0"));

        SipManager.getInstance().placeCallFresh(null, "bob@voice.test", "Bob", null);
        iterate(100);
        LinphoneCall call = core.getCurrentCall();
        // The outgoing offer tells the far side through a custom header that video is not
        // available.
        assertEquals("false", call.farSideOffer().getCustomHeader("Ixderia-VideoAvail"));
        call.farSideAnswer(null);
        iterate(100);
        // With video off, asking for a video re-invite returns false, and no re-invite reaches the
        // far side.
        assertFalse(CallManager.getInstance().reinviteWithVideo());
        assertEquals(0, call.farSideReinvites());
    }

    /** Network lost and back: the running call is reinvited once its account is registered again. */
    @Test
    public void callIsReinvitedAfterTheNetworkComesBack() throws Exception {
        LinphoneCore core = startRegistered();
        SipManager.getInstance().placeCallFresh(null, "bob@voice.test", "Bob", null);
        iterate(100);
        LinphoneCall call = core.getCurrentCall();
        call.farSideAnswer(null);
        iterate(100);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast stands for the network going away.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        iterate(100);
        assertFalse(core.isNetworkReachable());
        assertEquals(LinphoneCore.RegistrationState.RegistrationNone, core.getDefaultProxyConfig().getState());
        // The call is not re-invited while the network is down.
        assertEquals(0, call.farSideReinvites());

        // A connected Wi-Fi network comes back, and the longer iteration below leaves time to
        // register again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        iterate(200);
        assertTrue(core.getDefaultProxyConfig().isRegistered());
        // Exactly one re-invite follows the new registration, and the call's streams run again.
        assertEquals(1, call.farSideReinvites());
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
    }
}
