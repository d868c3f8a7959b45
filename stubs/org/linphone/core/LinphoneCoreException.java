// Stand-in for the linphone SDK (org.linphone.core), which Maven Central does not serve: the SIP engine
// and the media are replaced by an in-process model, with no network and no audio device.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
