// Stand-in for the linphone SDK (org.linphone.core): bandwidth of one stream of a call, worked out from the
// negotiated codec (payload bit rate plus IP/UDP/RTP headers at 50 packets/s) while the streams run.
package org.linphone.core;

public class LinphoneCallStats {
    public enum IceState {
        NotActivated, Failed, InProgress, HostConnection, ReflexiveConnection, RelayConnection
    }

    private static final int HEADER_KBPS = 40 * 8 * 50 / 1000;
    private final LinphoneCall call;
    private final boolean video;

    LinphoneCallStats(LinphoneCall call, boolean video) {
        this.call = call;
        this.video = video;
    }

    private float kbps() {
        LinphoneCallParams p = call.getCurrentParamsCopy();
        PayloadType codec = video ? p.getUsedVideoCodec() : p.getUsedAudioCodec();
        if (codec == null || !call.streamsActive()) {
            return 0;
        }
        int bitrate = codec.getNormalBitrate() / (p.isLowBandwidthEnabled() && video ? 2 : 1);
        return bitrate / 1000f + HEADER_KBPS;
    }

    public float getUploadBandwidth() {
        return kbps();
    }

    public float getDownloadBandwidth() {
        return kbps();
    }

    /** No ICE: the stand-in has no network path to probe. */
    public IceState getIceState() {
        return IceState.NotActivated;
    }
}
