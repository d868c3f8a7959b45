/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 */
package org.jivesoftware.smackx.omemo.exceptions;

import org.jivesoftware.smackx.omemo.internal.OmemoDevice;

public class UndecidedOmemoIdentityException extends Exception {

    public UndecidedOmemoIdentityException(OmemoDevice device) {
        super("Identity of " + device + " is neither trusted nor distrusted");
    }
}
