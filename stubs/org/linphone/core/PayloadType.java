// Stand-in for the linphone SDK (org.linphone.core): a codec of the core with its clock rate and bit rate.
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    private final int bitrate;
    boolean enabled = true;

    PayloadType(String mime, int rate, int bitrate) {
        this.mime = mime;
        this.rate = rate;
        this.bitrate = bitrate;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }

    /** Codec bit rate in bit/s. */
    public int getNormalBitrate() {
        return bitrate;
    }
}
