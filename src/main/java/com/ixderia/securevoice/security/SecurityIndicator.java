package com.ixderia.securevoice.security;

import android.view.View;

import org.linphone.core.LinphoneCall;

/**
 * Interface to the call security indicator
 */
public interface SecurityIndicator {
    /**
     * Binding a call to a view lets later update calls redraw that view.
     */
    void bindView(final LinphoneCall call, View view);
    void update(final LinphoneCall call, boolean silent);
    void clear();
}
