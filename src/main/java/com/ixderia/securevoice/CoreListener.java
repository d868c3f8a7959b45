/*
 * Callback contracts for the voice core. A root marker type sits over narrow sub-interfaces, one
 * for each kind of event: service readiness, registration, call state, global state, audio route
 * and call flags. CoreEventListener combines the call-flag, call-state and global-state callbacks
 * with registration, error and call start/end events, so one implementer receives all of them.
 */
package com.ixderia.securevoice;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public interface CoreListener {
    interface ServiceListener extends CoreListener {
        void onReady();
    }

    interface RegistrationListener extends CoreListener {
        void onRegistrationChanged(LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);
    }

    interface CallStateListener extends CoreListener {
        void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
    }

    interface GlobalStateListener extends CoreListener {
        void onGlobalStateChanged(LinphoneCore.GlobalState state, String message);
    }

    interface CoreEventListener extends CallFlagListener, CallStateListener, GlobalStateListener {
        void onRegistrationEvent(LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

        void onErrorMessage(String message);
        void onCallStarted();
        void onCallEnded();
    }

    interface AudioRouteListener extends CoreListener {
        enum AudioRoute {
            EARPIECE,
            SPEAKER,
            BLUETOOTH
        }
        void setAudioRoute(AudioRoute route);
    }

    interface CallFlagListener extends CoreListener {
        void onCallFlagChanged(LinphoneCall call, boolean isAt, String flag);
    }
}
