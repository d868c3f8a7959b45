package com.ixderia.securevoice.security;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import java8.util.Optional;

import org.linphone.core.LinphoneCall;

/**
 *  Handles showing the state of the call security to the users
 *  Table maps the call's remote address -> view
 */
public class CallSecurityPresenter implements SecurityIndicator {
    SecurityRenderer renderer;
    /**
     * Keys are remote URIs, so calls to the same address share one entry. Weak values let views be
     * collected while mapped.
     */
    Map<String, WeakReference<View>> viewRefs;

    public CallSecurityPresenter(FragmentActivity parent) {
        this.renderer = new DefaultSecurityRenderer(parent);
        this.viewRefs = new HashMap<>();
    }

    /**
     * Package-visible so RemoteAddressFunction builds the same key bindView uses.
     */
    final String getRemoteAddress(final LinphoneCall call) {
        return call.getRemoteAddress().asStringUriOnly();
    }

    /**
     * Binds a call to a view inflated by the ui
     *
     * @param call associated {@link LinphoneCall}.
     * @param view of {@link View}.
     */
    @Override
    public void bindView(final LinphoneCall call, final View view) {
        if (call == null || view == null) {
            return;
        }
        String address = getRemoteAddress(call);
        final WeakReference<View> viewRef = new WeakReference<>(view);

        // Replaces any earlier view for this address, then draws the current state right away.
        viewRefs.put(address, viewRef);
        update(call, false);
    }

    /**
     * Updates the security of a call
     *
     * @param call   associated {@link LinphoneCall}.
     * @param silent whether the display should be silently updated.
     */
    @Override
    public void update(final LinphoneCall call, final boolean silent) {
        // Only addresses passed to bindView since the last clear have a view to render into.
        Optional.ofNullable(call)
                .map(RemoteAddressFunction.of(this))
                .map(ViewLookupFunction.of(this))
                .ifPresent(SecurityUpdateConsumer.of(this, call, silent));
    }

    @Override
    public void clear() {
        viewRefs.clear();
    }
}
