// Stand-in for the linphone SDK (org.linphone.core): basic presence status.
package org.linphone.core;

public enum PresenceBasicStatus {
    Open, Closed
}
