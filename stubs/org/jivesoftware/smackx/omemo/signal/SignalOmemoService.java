/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo-signal), which Maven Central does not serve for the 4.2 line.
 * Registers the (plain) OMEMO service once per process; OmemoManager refuses to start before that.
 */
package org.jivesoftware.smackx.omemo.signal;

public final class SignalOmemoService {

    private static boolean licenseAcknowledged;
    private static SignalOmemoService instance;
    private SignalFileBasedOmemoStore omemoStoreBackend;

    public static void acknowledgeLicense() {
        licenseAcknowledged = true;
    }

    public static synchronized boolean isServiceRegistered() {
        return instance != null;
    }

    public static synchronized void setup() {
        if (!licenseAcknowledged) {
            throw new IllegalStateException("Licence not acknowledged");
        }
        if (instance == null) {
            instance = new SignalOmemoService();
        }
    }

    public static synchronized SignalOmemoService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SignalOmemoService.setup() was not called");
        }
        return instance;
    }

    public synchronized SignalFileBasedOmemoStore getOmemoStoreBackend() {
        if (omemoStoreBackend == null) {
            omemoStoreBackend = new SignalFileBasedOmemoStore();
        }
        return omemoStoreBackend;
    }
}
