// Stand-in for the linphone SDK (org.linphone.core): one call of the core. Its state moves as in the SDK
// (OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, ..., CallEnd, CallReleased),
// driven by the local side through LinphoneCore and by the far side through the farSide* members, which a
// test uses to act as the remote party. Every change is delivered to the listener by LinphoneCore.iterate().
package org.linphone.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LinphoneCall {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning,
        Pausing, Paused, Resuming, Refered, Error, CallEnd, PausedByRemote, CallUpdatedByRemote, CallUpdating,
        CallReleased
    }

    private static final String BASE32 = "ybndrfg8ejkmcpqxot1uwisza345h769";
    private final LinphoneCore core;
    private final CallDirection direction;
    private final LinphoneAddress remote;
    private final LinphoneCallLog log;
    private final String callId;
    volatile State state = State.Idle;
    /** What this side offered last (INVITE, re-INVITE or 200 OK), as the far side sees it. */
    LinphoneCallParams offer;
    LinphoneCallParams remoteParams;
    LinphoneCallParams current = new LinphoneCallParams();
    ErrorInfo errorInfo = new ErrorInfo(0, null);
    private boolean tokenVerified;
    String referTo;
    int reinvites;
    /** SystemClock.elapsedRealtime() when the call connected, 0 before. */
    long connectedAt;

    LinphoneCall(LinphoneCore core, CallDirection direction, LinphoneAddress local, LinphoneAddress remote, String callId) {
        this.core = core;
        this.direction = direction;
        this.remote = remote;
        this.callId = callId;
        log = direction == CallDirection.Outgoing
                ? new LinphoneCallLog(local, remote, LinphoneCallLog.CallStatus.Success)
                : new LinphoneCallLog(remote, local, LinphoneCallLog.CallStatus.Success);
    }

    public State getState() {
        return state;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneCallLog getCallLog() {
        return log;
    }

    /** Seconds since the call connected, as the SDK's getDuration(); 0 before. */
    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((android.os.SystemClock.elapsedRealtime() - connectedAt) / 1000);
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    public LinphoneCallParams getRemoteParams() {
        return remoteParams == null ? null : remoteParams.copy();
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return current.copy();
    }

    public LinphoneCallStats getAudioStats() {
        return new LinphoneCallStats(this, false);
    }

    public LinphoneCallStats getVideoStats() {
        return current.video ? new LinphoneCallStats(this, true) : null;
    }

    boolean streamsActive() {
        return state == State.StreamsRunning || state == State.CallUpdating || state == State.CallUpdatedByRemote;
    }

    /** 0 (no media) to 5; lowered by low-bandwidth mode and by a lost network. */
    public float getCurrentQuality() {
        if (!streamsActive()) {
            return 0;
        }
        if (!core.isNetworkReachable()) {
            return 0.5f;
        }
        return current.lowBandwidth ? 3.5f : 4.5f;
    }

    /** ZRTP short authentication string: 4 base32 characters from a hash both ends compute alike. */
    public String getAuthenticationToken() {
        if (current.mediaEncryption != LinphoneCore.MediaEncryption.ZRTP) {
            return null;
        }
        try {
            String a = log.getFrom().asStringUriOnly();
            String b = log.getTo().asStringUriOnly();
            byte[] h = MessageDigest.getInstance("SHA-256").digest((callId + "|" + a + "|" + b).getBytes(StandardCharsets.UTF_8));
            int bits = ((h[0] & 0xff) << 12) | ((h[1] & 0xff) << 4) | ((h[2] & 0xff) >> 4);
            StringBuilder sas = new StringBuilder();
            for (int i = 3; i >= 0; i--) {
                sas.append(BASE32.charAt((bits >> (i * 5)) & 31));
            }
            return sas.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isAuthenticationTokenVerified() {
        return tokenVerified;
    }

    public void setAuthenticationTokenVerified(boolean verified) {
        tokenVerified = verified;
    }

    // ---- the far side (the remote party, played by a test) ----

    /** The parameters this side sent last (its INVITE, re-INVITE or answer). */
    public LinphoneCallParams farSideOffer() {
        return offer == null ? null : offer.copy();
    }

    /** How many re-INVITEs this side sent during the call. */
    public int farSideReinvites() {
        return reinvites;
    }

    /** The address this side asked the far side to be transferred to, or null. */
    public String farSideReferTo() {
        return referTo;
    }

    /** The far side's phone rings (180 Ringing). */
    public void farSideRinging() {
        core.post(() -> {
            if (state == State.OutgoingProgress) {
                core.setState(this, State.OutgoingRinging, "Remote ringing");
            }
        });
    }

    /** The far side picks up (200 OK) with its own parameters (null: audio only, no headers). */
    public void farSideAnswer(LinphoneCallParams params) {
        core.post(() -> {
            if (state == State.OutgoingProgress || state == State.OutgoingRinging) {
                remoteParams = params == null ? new LinphoneCallParams() : params.copy();
                core.connect(this);
            }
        });
    }

    /** The far side refuses or fails the call with a SIP error (e.g. 486 Busy Here, 603 Decline). */
    public void farSideDecline(int code, String phrase) {
        core.post(() -> {
            if (state == State.OutgoingProgress || state == State.OutgoingRinging) {
                log.status = code == 603 ? LinphoneCallLog.CallStatus.Declined : LinphoneCallLog.CallStatus.Aborted;
                core.fail(this, code, phrase);
            }
        });
    }

    /** The far side hangs up (BYE, or CANCEL while this side is still ringing). */
    public void farSideHangUp() {
        core.post(() -> {
            if (state == State.IncomingReceived) {
                log.status = LinphoneCallLog.CallStatus.Missed;
            }
            core.end(this, "Call terminated");
        });
    }

    /** The far side sends a re-INVITE, e.g. to add video. */
    public void farSideUpdate(LinphoneCallParams params) {
        core.post(() -> {
            if (state == State.StreamsRunning) {
                remoteParams = params.copy();
                core.setState(this, State.CallUpdatedByRemote, "Call updated by remote");
                current = core.negotiate(offer, remoteParams);
                core.setState(this, State.StreamsRunning, "Streams running");
            }
        });
    }
}
