// Stand-in for the linphone SDK (org.linphone.core): presence model published by the core.
package org.linphone.core;

public class PresenceModel {
    private PresenceBasicStatus basicStatus = PresenceBasicStatus.Closed;

    public void setBasicStatus(PresenceBasicStatus status) {
        basicStatus = status;
    }
}
