/*
 * Click handler that DefaultSecurityRenderer attaches to the status view of an unverified ZRTP
 * call. A tap opens the verification dialog for the captured call and view reference. The renderer
 * and the call are held strongly, and the view only through its weak reference.
 */
package com.ixderia.securevoice.security;

import android.view.View;

import java.lang.ref.WeakReference;

import org.linphone.core.LinphoneCall;

final class ZrtpHelpClickListener implements View.OnClickListener {
    private final DefaultSecurityRenderer renderer;
    private final LinphoneCall call;
    private final WeakReference reference;

    private ZrtpHelpClickListener(DefaultSecurityRenderer renderer, LinphoneCall call, WeakReference reference) {
        this.renderer = renderer;
        this.call = call;
        this.reference = reference;
    }

    public static View.OnClickListener of(DefaultSecurityRenderer renderer, LinphoneCall call, WeakReference reference) {
        return new ZrtpHelpClickListener(renderer, call, reference);
    }

    @Override
    public void onClick(View v) {
        renderer.showZrtpDialog(call, reference);
    }
}
