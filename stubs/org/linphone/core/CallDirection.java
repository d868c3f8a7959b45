// Stand-in for the linphone SDK (org.linphone.core): direction of a call.
package org.linphone.core;

public enum CallDirection {
    Outgoing, Incoming
}
