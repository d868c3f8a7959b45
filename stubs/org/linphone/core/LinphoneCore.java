// Stand-in for the linphone SDK (org.linphone.core): the SIP engine, replaced by an in-process model with no
// network and no audio device. Calls and registrations move through the SDK's states; each change is queued
// and delivered to the LinphoneCoreListener from iterate(), which the app calls on a timer as with the SDK.
// Registration succeeds once the network is reachable and credentials for the account were added.
// farSideInvite() lets a test ring this core from a remote party.
package org.linphone.core;

import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {
    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    public enum GlobalState {
        GlobalOff, GlobalStartup, GlobalOn, GlobalShutdown
    }

    public enum MediaEncryption {
        None, SRTP, ZRTP
    }

    private final LinphoneCoreListener listener;
    private final LpConfig config;
    private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxies = new CopyOnWriteArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final PayloadType[] audioCodecs = {
            new PayloadType("opus", 48000, 32000), new PayloadType("speex", 16000, 28000),
            new PayloadType("PCMU", 8000, 64000), new PayloadType("PCMA", 8000, 64000),
            new PayloadType("GSM", 8000, 13000), new PayloadType("G729", 8000, 8000)};
    private final PayloadType[] videoCodecs = {
            new PayloadType("VP8", 90000, 256000), new PayloadType("H264", 90000, 256000)};
    private LinphoneProxyConfig defaultProxy;
    private PresenceModel presence = new PresenceModel();
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private boolean mediaEncryptionMandatory;
    private boolean videoCapture;
    private boolean videoDisplay;
    private boolean speaker;
    private volatile boolean networkReachable = true;
    private String stunServer;

    LinphoneCore(LinphoneCoreListener listener, LpConfig config) {
        this.listener = listener;
        this.config = config;
        videoCapture = videoDisplay = config.getBool("video", "enabled", true);
        stunServer = config.getString("net", "stun_server", null);
        post(() -> setGlobalState(GlobalState.GlobalStartup, "Starting up"));
        post(() -> setGlobalState(GlobalState.GlobalOn, "Ready"));
    }

    // ---- engine ----

    void post(Runnable event) {
        events.add(event);
    }

    /** Delivers the changes queued so far; changes they cause wait for the next call. */
    public void iterate() {
        for (LinphoneProxyConfig cfg : proxies) {
            if (cfg.dirty) {
                cfg.dirty = false;
                post(() -> register(cfg));
            }
        }
        for (int n = events.size(); n > 0; n--) {
            Runnable event = events.poll();
            if (event == null) {
                break;
            }
            event.run();
        }
    }

    public void destroy() {
        for (LinphoneCall call : calls) {
            end(call, "Core destroyed");
        }
        setGlobalState(GlobalState.GlobalShutdown, "Shutdown");
        setGlobalState(GlobalState.GlobalOff, "Off");
        events.clear();
    }

    private void setGlobalState(GlobalState state, String message) {
        listener.globalState(this, state, message);
    }

    public LpConfig getConfig() {
        return config;
    }

    void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        if (state == LinphoneCall.State.CallReleased) {
            calls.remove(call);
        }
        listener.callState(this, call, state, message);
    }

    // ---- network and registration ----

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    /** Unreachable: accounts fall back to RegistrationNone; reachable again: they register anew. */
    public void setNetworkReachable(boolean reachable) {
        if (reachable == networkReachable) {
            return;
        }
        networkReachable = reachable;
        for (LinphoneProxyConfig cfg : proxies) {
            if (reachable) {
                cfg.dirty = true;
            } else if (cfg.state != RegistrationState.RegistrationNone) {
                post(() -> setRegistration(cfg, RegistrationState.RegistrationNone, "Network unreachable"));
            }
        }
    }

    public void refreshRegisters() {
        for (LinphoneProxyConfig cfg : proxies) {
            if (cfg.registerEnabled()) {
                cfg.dirty = true;
            }
        }
    }

    private void register(LinphoneProxyConfig cfg) {
        if (!cfg.registerEnabled()) {
            if (cfg.state == RegistrationState.RegistrationOk) {
                setRegistration(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
            }
            return;
        }
        if (!networkReachable) {
            return;
        }
        setRegistration(cfg, RegistrationState.RegistrationProgress, "Refreshing");
        // Registration succeeds only if an auth info with a matching username and domain exists;
        // the password is never checked, whereas with the SDK the registrar decides.
        boolean known = findAuthInfo(cfg.getIdentityAsAddress().getUserName(), cfg.getDomain()) != null;
        post(() -> {
            if (!networkReachable) {
                return;
            }
            if (known) {
                setRegistration(cfg, RegistrationState.RegistrationOk, "Registration successful");
            } else {
                setRegistration(cfg, RegistrationState.RegistrationFailed, "Unauthorized");
            }
        });
    }

    private void setRegistration(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        listener.registrationState(this, cfg, state, message);
    }

    private LinphoneAuthInfo findAuthInfo(String username, String domain) {
        for (LinphoneAuthInfo info : authInfos) {
            if (info.getUsername().equals(username) && (info.getDomain() == null || info.getDomain().equals(domain))) {
                return info;
            }
        }
        return null;
    }

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        // The route argument is ignored here, whereas the SDK uses it as the account's outbound
        // route; the proxy string is parsed only to reject a malformed one.
        LinphoneAddress.parse(proxy);
        return new LinphoneProxyConfig(LinphoneAddress.parse(identity), proxy, enableRegister);
    }

    public void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        if (cfg.getIdentityAsAddress().getUserName() == null) {
            throw new LinphoneCoreException("Proxy config has no user: " + cfg.getIdentity());
        }
        cfg.dirty = true;
        proxies.add(cfg);
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[0]);
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxy = cfg;
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public PresenceModel getPresenceModel() {
        return presence;
    }

    public void setPresenceModel(PresenceModel model) {
        // The model is only stored and nothing is published, whereas the SDK publishes presence
        // through accounts that have publishing enabled.
        presence = model;
    }

    public void setStunServer(String server) {
        // The STUN server is only stored; nothing here contacts it, whereas the SDK uses it to
        // discover the public address for NAT traversal.
        stunServer = server;
    }

    // ---- media settings ----

    public PayloadType[] getAudioCodecs() {
        return audioCodecs.clone();
    }

    public PayloadType[] getVideoCodecs() {
        return videoCodecs.clone();
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (pt == null) {
            throw new LinphoneCoreException("No payload type");
        }
        pt.enabled = enable;
    }

    public boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.enabled;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void setMediaEncryptionMandatory(boolean mandatory) {
        // The flag is only stored; no call here checks it, whereas the SDK refuses media that is
        // not encrypted when encryption is mandatory.
        mediaEncryptionMandatory = mandatory;
    }

    public boolean isMediaEncryptionMandatory() {
        return mediaEncryptionMandatory;
    }

    public void enableVideo(boolean capture, boolean display) {
        videoCapture = capture;
        videoDisplay = display;
    }

    public boolean isVideoEnabled() {
        return videoCapture || videoDisplay;
    }

    public void enableSpeaker(boolean value) {
        // Only a flag here; no audio is routed, whereas the SDK switches playback to the
        // loudspeaker.
        speaker = value;
    }

    public boolean isSpeakerEnabled() {
        return speaker;
    }

    // ---- calls ----

    public LinphoneCallParams createDefaultCallParameters() {
        LinphoneCallParams params = new LinphoneCallParams();
        params.video = videoCapture && videoDisplay;
        params.mediaEncryption = mediaEncryption;
        return params;
    }

    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (call.state != LinphoneCall.State.Paused && call.state != LinphoneCall.State.PausedByRemote
                    && call.state != LinphoneCall.State.IncomingReceived && call.state != LinphoneCall.State.CallEnd) {
                return call;
            }
        }
        return null;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    private LinphoneAddress localAddress() throws LinphoneCoreException {
        return defaultProxy != null ? defaultProxy.getIdentityAsAddress() : LinphoneAddress.parse("sip:anonymous@anonymous.invalid");
    }

    public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(this, CallDirection.Outgoing, localAddress(), to, UUID.randomUUID().toString());
        call.offer = params.copy();
        call.current = params.copy();
        calls.add(call);
        post(() -> {
            setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
            if (!networkReachable) {
                fail(call, 503, "Service Unavailable");
            } else if (firstEnabled(audioCodecs) == null) {
                fail(call, 488, "Not Acceptable Here");
            } else {
                post(() -> {
                    if (call.state == LinphoneCall.State.OutgoingInit) {
                        setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                    }
                });
            }
        });
        return call;
    }

    /** The far side rings this core; the call is delivered as IncomingReceived. */
    public LinphoneCall farSideInvite(String from, LinphoneCallParams remoteParams) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(this, CallDirection.Incoming, localAddress(), LinphoneAddress.parse(from),
                UUID.randomUUID().toString());
        call.remoteParams = remoteParams == null ? new LinphoneCallParams() : remoteParams.copy();
        calls.add(call);
        post(() -> setState(call, LinphoneCall.State.IncomingReceived, "Incoming call"));
        return call;
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        call.offer = params.copy();
        post(() -> connect(call));
        return true;
    }

    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || call.state != LinphoneCall.State.StreamsRunning) {
            return -1;
        }
        if (params != null) {
            call.offer = params.copy();
        }
        call.reinvites++;
        post(() -> {
            setState(call, LinphoneCall.State.CallUpdating, "Updating call");
            call.current = negotiate(call.offer, call.remoteParams);
            setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        });
        return 0;
    }

    public void transferCall(LinphoneCall call, String referTo) {
        if (call == null || calls.indexOf(call) < 0) {
            return;
        }
        call.referTo = referTo;
        post(() -> {
            setState(call, LinphoneCall.State.Refered, "Refered to " + referTo);
            end(call, "Call transferred");
        });
    }

    public void terminateCall(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        if (call.state == LinphoneCall.State.IncomingReceived) {
            call.getCallLog().status = LinphoneCallLog.CallStatus.Declined;
        } else if (call.state == LinphoneCall.State.OutgoingInit || call.state == LinphoneCall.State.OutgoingProgress
                || call.state == LinphoneCall.State.OutgoingRinging) {
            call.getCallLog().status = LinphoneCallLog.CallStatus.Aborted;
        }
        post(() -> end(call, "Call terminated"));
    }

    public void pauseAllCalls() {
        for (LinphoneCall call : calls) {
            if (call.state == LinphoneCall.State.StreamsRunning) {
                post(() -> {
                    setState(call, LinphoneCall.State.Pausing, "Pausing call");
                    setState(call, LinphoneCall.State.Paused, "Call paused");
                });
            }
        }
    }

    void connect(LinphoneCall call) {
        if (firstEnabled(audioCodecs) == null) {
            fail(call, 488, "Not Acceptable Here");
            return;
        }
        call.connectedAt = android.os.SystemClock.elapsedRealtime();
        setState(call, LinphoneCall.State.Connected, "Connected");
        call.current = negotiate(call.offer, call.remoteParams);
        setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        if (call.current.mediaEncryption != MediaEncryption.None) {
            listener.callEncryptionChanged(this, call, true, call.getAuthenticationToken());
        }
    }

    void fail(LinphoneCall call, int code, String phrase) {
        call.errorInfo = new ErrorInfo(code, phrase);
        setState(call, LinphoneCall.State.Error, phrase);
        setState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    void end(LinphoneCall call, String message) {
        if (call.state == LinphoneCall.State.CallEnd || call.state == LinphoneCall.State.CallReleased) {
            return;
        }
        setState(call, LinphoneCall.State.CallEnd, message);
        post(() -> setState(call, LinphoneCall.State.CallReleased, "Call released"));
    }

    /** Media both ends agree on: this core's first enabled codecs, video only if both offered it. */
    LinphoneCallParams negotiate(LinphoneCallParams local, LinphoneCallParams remote) {
        LinphoneCallParams p = local.copy();
        // The remote side's codec list plays no part, whereas SDK offer/answer picks codecs both
        // sides support; so a call fails with 488 only when this core has no enabled audio codec.
        p.audioCodec = firstEnabled(audioCodecs);
        p.video = local.video && (remote == null || remote.video) && firstEnabled(videoCodecs) != null;
        p.videoCodec = p.video ? firstEnabled(videoCodecs) : null;
        p.sentVideoSize = p.receivedVideoSize = !p.video ? VideoSize.NONE : local.lowBandwidth ? VideoSize.QVGA : VideoSize.VGA;
        // The core's encryption setting is applied whatever the remote offered, whereas with the
        // SDK the far side must also support it.
        p.mediaEncryption = mediaEncryption;
        return p;
    }

    private static PayloadType firstEnabled(PayloadType[] types) {
        for (PayloadType t : types) {
            if (t.enabled) {
                return t;
            }
        }
        return null;
    }
}
