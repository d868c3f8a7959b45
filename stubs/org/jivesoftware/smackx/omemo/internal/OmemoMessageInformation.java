/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 * What is known about a received message: the device that sent it.
 */
package org.jivesoftware.smackx.omemo.internal;

public class OmemoMessageInformation {

    private final OmemoDevice senderDevice;

    public OmemoMessageInformation(OmemoDevice senderDevice) {
        this.senderDevice = senderDevice;
    }

    public OmemoDevice getSenderDevice() {
        return senderDevice;
    }
}
