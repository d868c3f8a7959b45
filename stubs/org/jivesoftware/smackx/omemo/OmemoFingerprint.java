/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 */
package org.jivesoftware.smackx.omemo;

public class OmemoFingerprint {

    private final String fingerprint;

    public OmemoFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OmemoFingerprint && ((OmemoFingerprint) o).fingerprint.equals(fingerprint);
    }

    @Override
    public int hashCode() {
        return fingerprint.hashCode();
    }

    @Override
    public String toString() {
        return fingerprint;
    }
}
