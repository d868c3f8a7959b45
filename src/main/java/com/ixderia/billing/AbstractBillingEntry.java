/*
 * Returns the part after the first '@'; "a@b@c" gives "b", while input without '@' throws.
 */
package com.ixderia.billing;

public abstract class AbstractBillingEntry {
    protected String extractSuffix(String s) {
        return s.split("@")[1];
    }
}
