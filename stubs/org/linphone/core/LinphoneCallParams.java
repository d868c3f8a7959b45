// Stand-in for the linphone SDK (org.linphone.core): the media parameters of a call (offer or negotiated).
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LinphoneCallParams {
    boolean video;
    boolean lowBandwidth;
    LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.None;
    PayloadType audioCodec;
    PayloadType videoCodec;
    VideoSize sentVideoSize = VideoSize.NONE;
    VideoSize receivedVideoSize = VideoSize.NONE;
    final Map<String, String> headers = new HashMap<>();

    LinphoneCallParams copy() {
        LinphoneCallParams p = new LinphoneCallParams();
        p.video = video;
        p.lowBandwidth = lowBandwidth;
        p.mediaEncryption = mediaEncryption;
        p.audioCodec = audioCodec;
        p.videoCodec = videoCodec;
        p.sentVideoSize = sentVideoSize;
        p.receivedVideoSize = receivedVideoSize;
        p.headers.putAll(headers);
        return p;
    }

    public boolean getVideoEnabled() {
        return video;
    }

    public void setVideoEnabled(boolean enabled) {
        video = enabled;
    }

    public void enableLowBandwidth(boolean enabled) {
        lowBandwidth = enabled;
    }

    public boolean isLowBandwidthEnabled() {
        return lowBandwidth;
    }

    /**
     * Custom headers are only kept in this map and copied along with the params; no SIP message
     * carries them, whereas the SDK adds them to the outgoing request.
     */
    public void addCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    public LinphoneCore.MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public PayloadType getUsedAudioCodec() {
        return audioCodec;
    }

    public PayloadType getUsedVideoCodec() {
        return videoCodec;
    }

    public VideoSize getSentVideoSize() {
        return sentVideoSize;
    }

    public VideoSize getReceivedVideoSize() {
        return receivedVideoSize;
    }
}
