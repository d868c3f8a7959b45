package com.ixderia.securevoice;

import java.util.HashMap;
import java.util.Map;

import java8.util.Optional;

import org.linphone.core.LinphoneCall;

/**
 * Cache for storing video contact status.
 */
public class VideoAvailabilityCache {
    /**
     * Keyed by the remote address as a URI-only string; each value is the last video availability
     * known for that peer.
     */
    private Map<String, Boolean> remoteVideoCache = new HashMap<>();

    /**
     * Initialization on demand holder idiom. Provides a lazy, thread safe singleton implementation.
     */
    private static class Holder {
        private static final VideoAvailabilityCache INSTANCE = new VideoAvailabilityCache();
    }

    private VideoAvailabilityCache() {
    }

    public static VideoAvailabilityCache getInstance() {
        return VideoAvailabilityCache.Holder.INSTANCE;
    }

    public void clear() {
        remoteVideoCache.clear();
    }

    /**
     * Checks call's params for custom video availability header and updates the cache accordingly.
     *
     * @param call call-params of which to check
     * @return true if remote contact is video capable OR header is missing
     */
    public boolean isVideoAvailable(final LinphoneCall call) {
        // No call means nothing to check, which is treated like a missing header, so video is
        // assumed available.
        if (call == null) return true;

        final String videoAvailableHeader = Optional.ofNullable(call.getRemoteParams()).map(remoteParams -> remoteParams.getCustomHeader("Ixderia-VideoAvail")).orElse(null);
        final String remoteAddress = call.getRemoteAddress().asStringUriOnly();

        // A received header always overwrites the cached value; parseBoolean gives false for
        // anything other than "true", ignoring case.
        if (videoAvailableHeader != null) {
            remoteVideoCache.put(remoteAddress, Boolean.parseBoolean(videoAvailableHeader));
        } else if (!remoteVideoCache.containsKey(remoteAddress)) {
            remoteVideoCache.put(remoteAddress, true);
        }

        return remoteVideoCache.get(remoteAddress);
    }

    /**
     * Drops the cached answer for this call's peer, so a later call without a header starts again
     * from true; null is ignored.
     */
    public void removeCall(LinphoneCall call) {
        if (call != null) {
            remoteVideoCache.remove(call.getRemoteAddress().asStringUriOnly());
        }
    }
}
