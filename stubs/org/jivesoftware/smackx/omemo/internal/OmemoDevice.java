/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 * One device of an account: its bare address and device id.
 */
package org.jivesoftware.smackx.omemo.internal;

import org.jxmpp.jid.BareJid;

public class OmemoDevice {

    private final BareJid jid;
    private final int deviceId;

    public OmemoDevice(BareJid jid, int deviceId) {
        this.jid = jid;
        this.deviceId = deviceId;
    }

    public BareJid getJid() {
        return jid;
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OmemoDevice && ((OmemoDevice) o).deviceId == deviceId && ((OmemoDevice) o).jid.equals(jid);
    }

    @Override
    public int hashCode() {
        return jid.hashCode() * 31 + deviceId;
    }

    @Override
    public String toString() {
        return jid + ":" + deviceId;
    }
}
