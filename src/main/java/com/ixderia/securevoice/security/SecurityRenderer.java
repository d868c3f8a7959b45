package com.ixderia.securevoice.security;

import android.view.View;

import java.lang.ref.WeakReference;

import org.linphone.core.LinphoneCall;

/**
 * Renders the security state of a call onto its view
 */
public interface SecurityRenderer {
    /**
     * view may be null or hold an already collected view.
     */
    void updateSecurity(final LinphoneCall call, WeakReference<View> view, boolean silentRequested, boolean silent);
}
