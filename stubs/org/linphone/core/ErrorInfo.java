// Stand-in for the linphone SDK (org.linphone.core): SIP error of a call (protocol code and phrase).
package org.linphone.core;

public class ErrorInfo {
    private final int protocolCode;
    private final String phrase;

    ErrorInfo(int protocolCode, String phrase) {
        this.protocolCode = protocolCode;
        this.phrase = phrase;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public String getPhrase() {
        return phrase;
    }
}
