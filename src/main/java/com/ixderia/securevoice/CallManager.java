/*
 * Places and renegotiates calls on the core obtained from CoreManager. placeCall and the two
 * update methods build call params, either from the core defaults or from the current call, pass
 * them through CodecPolicy, then invite or update. When the shared listener attached by
 * attachCallStateListener reports ready, reinviteIfNeeded renegotiates a call whose streams are
 * running. It does this at once if the call's account is already registered, or else after a
 * registration listener sees that account register. A static field tracks the waiting registration
 * listener, and start swaps it out, so at most one is left registered.
 */
package com.ixderia.securevoice;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

public class CallManager {
    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each create
     * an instance.
     */
    private static CallManager instance;
    /**
     * One shared listener is added to every CoreManager passed to attachCallStateListener, and its
     * onReady triggers reinviteIfNeeded.
     */
    private final CoreListener.ServiceListener callStateListener = CallStateReinviter.getInstance();

    private CallManager() {
    }

    public static final synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    private CodecPolicy getCodecPolicy() {
        return CodecPolicy.getInstance();
    }

    // Reinvites a running call once the network is reachable again
    static void reinviteIfNeeded() {
        final LinphoneCore core = CoreManager.getCore();
        // Nothing happens when there is no core or the core reports the network as unreachable.
        if (core != null && core.isNetworkReachable()) {
            final LinphoneCall call = core.getCurrentCall();
            // Only a call whose streams are running is renegotiated, so calls that are ringing,
            // paused or ending are left alone.
            if (call != null && call.getState() == LinphoneCall.State.StreamsRunning) {
                // A new task is built on each trigger. Its constructor looks up the account that
                // matches the call's local address and throws IllegalArgumentException if the call
                // is neither incoming nor outgoing.
                final ReinviteOnRegistration task = new ReinviteOnRegistration(core, call);
                task.start();
            }
        }
    }

    public void attachCallStateListener(CoreManager coreManager) {
        coreManager.addServiceListener(callStateListener);
    }

    public void placeCall(LinphoneAddress address, boolean hasVideo, boolean useLowBandwidth) throws LinphoneCoreException {
        final LinphoneCore core = CoreManager.getCore();
        final LinphoneCallParams params = core.createDefaultCallParameters();
        // The policy is applied before the video line below, so that line combines hasVideo with
        // whatever video setting the defaults and the policy left. For example, hasVideo false
        // turns video off whatever the policy chose.
        getCodecPolicy().apply(core, params);
        params.setVideoEnabled(params.getVideoEnabled() && hasVideo); // video stays off unless the default call params allow it
        if (useLowBandwidth) {
            params.enableLowBandwidth(true);
            Log.d("Low bandwidth enabled in call params");
        }
        /* Tell the remote side whether video is available on this client */
        params.addCustomHeader("Ixderia-VideoAvail", Boolean.toString(CallUtils.isVideoAllowed()));
        // A LinphoneCoreException raised here propagates to the caller, as the method declares.
        core.inviteAddressWithParams(address, params);
    }

    // Updates the current call with video if the codec policy enables it
    boolean reinviteWithVideo() {
        // Stays false unless a call exists, its video is currently off, and the codec policy
        // switches video on in the params.
        boolean didReinvite = false;
        final LinphoneCore core = CoreManager.getCore();
        final LinphoneCall call = core.getCurrentCall();

        if (call == null) {
            Log.e("Trying to reinviteWithVideo while not in call: doing nothing");
        } else {
            final LinphoneCallParams params = call.getCurrentParamsCopy();
            if (!params.getVideoEnabled()) {
                getCodecPolicy().apply(core, params);
                // If the policy leaves video off, no update is sent and the caller gets false.
                if (params.getVideoEnabled()) {
                    core.updateCall(call, params);
                    didReinvite = true;
                }
            }
        }

        return didReinvite;
    }

    /** Registers every account of the core again. */
    public void refreshRegisters() {
        // Uses getCoreIfAvailable and checks for null, so the method does nothing when no core is
        // available.
        final LinphoneCore core = CoreManager.getCoreIfAvailable();
        if (core != null) {
            core.refreshRegisters();
        }
    }

    // Re-apply codec policy and update the current call
    public void updateCall() {
        final LinphoneCore core = CoreManager.getCore();
        final LinphoneCall call = core.getCurrentCall();

        if (call == null) {
            Log.e("Trying to updateCall while not in call: doing nothing");
        } else {
            // Unlike reinviteWithVideo, this sends an update whenever a call exists, even if the
            // policy changed nothing.
            final LinphoneCallParams params = call.getCurrentParamsCopy();
            getCodecPolicy().apply(core, params);
            core.updateCall(call, params);
        }
    }

    /**
     * Renegotiates one call once the account it runs through is registered, either immediately in
     * start or later from the registration listener.
     */
    private static class ReinviteOnRegistration {
        /**
         * Static, so it is shared by all tasks. It holds the listener of the latest waiting task.
         */
        private static CoreListener.RegistrationListener pendingListener;
        private CoreListener.RegistrationListener registrationListener = new CoreListener.RegistrationListener() {
            @Override
            public void onRegistrationChanged(LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
                // Compares identity strings with the account found in the constructor, so
                // registration events for other accounts fall through to the ended-call check.
                if (state == LinphoneCore.RegistrationState.RegistrationOk && cfg.getIdentity().equals(proxyConfig.getIdentity())) {
                    Log.i(cfg.getIdentity() + " is registered, reinvite if need");
                    CoreManager.removeRegistrationListener(this);
                    // Clears the shared slot only if it still points at this listener, so a newer
                    // task's listener stays tracked.
                    if (pendingListener == this) {
                        pendingListener = null;
                    }
                    reinviteIfStreaming(core, call);
                } else if (call.getState() == LinphoneCall.State.CallEnd || call.getState() == LinphoneCall.State.CallReleased) {
                    CoreManager.removeRegistrationListener(this);
                    if (pendingListener == this) {
                        pendingListener = null;
                    }
                }
            }
        };
        private final LinphoneCore core;
        private final LinphoneCall call;
        /**
         * Stays null when no account identity matches the call's local address, and start then
         * aborts.
         */
        private LinphoneProxyConfig proxyConfig;

        ReinviteOnRegistration(LinphoneCore core, LinphoneCall call) {
            this.core = core;
            this.call = call;

            final LinphoneAddress address;
            // Picks the local side of the call: the To address for an incoming call and the From
            // address for an outgoing one.
            if (call.getDirection() == CallDirection.Incoming) {
                address = call.getCallLog().getTo();
            } else if (call.getDirection() == CallDirection.Outgoing) {
                address = call.getCallLog().getFrom();
            } else {
                throw new IllegalArgumentException("unknown direction: " + call.getDirection());
            }
            for (LinphoneProxyConfig cfg : core.getProxyConfigList()) {
                // Uses a weak address comparison, and the first matching account in the list wins.
                if (cfg.getIdentityAsAddress().equalsWeak(address)) {
                    proxyConfig = cfg;
                    break;
                }
            }
        }

        private void reinviteIfStreaming(LinphoneCore core, LinphoneCall call) {
            // Checked again because the call may have changed state while waiting for
            // registration. The update resends the call's current params.
            if (call.getState() == LinphoneCall.State.StreamsRunning) {
                core.updateCall(call, call.getCurrentParamsCopy());
            }
        }

        public void start() {
            if (proxyConfig == null) {
                Log.w("found no suitable proxy config, abort reinvitation");
            } else if (proxyConfig.getState() == LinphoneCore.RegistrationState.RegistrationOk) {
                Log.i(proxyConfig.getIdentity() + " is registered already, reinvite now");
                reinviteIfStreaming(core, call);
            } else {
                Log.i("wait for connection...");
                if (pendingListener != null) {
                    CoreManager.removeRegistrationListener(pendingListener);
                }
                pendingListener = registrationListener;
                CoreManager.addRegistrationListener(registrationListener);
            }
        }
    }
}
