/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 */
package org.jivesoftware.smackx.omemo.exceptions;

public class CorruptedOmemoKeyException extends Exception {

    public CorruptedOmemoKeyException(String message) {
        super(message);
    }
}
