/*
 * Finds service hosts for a domain by querying DNS SRV names built as a prefix like "_sips._tcp."
 * plus the domain, through the shared resolver. Each public method takes the first target
 * returned. When nothing resolves, it falls back to its own default.
 */
package com.ixderia.billing.discovery;

import com.ixderia.billing.endpoint.ServerAddress;

import java8.util.stream.StreamSupport;

public class Discovery {
    /**
     * Joins prefix and domain directly, so "example.org" becomes "_sips._tcp.example.org". Returns
     * the first record's FQDN, or the given default when the lookup returns no targets.
     */
    private static String lookupFirstTarget(final String service, final String domain, final String defaultValue) {
        return StreamSupport.stream(DnsSrvResolver.getInstance().lookup(service + domain)).findFirst().map(SrvTarget::getFQDN).orElse(defaultValue);
    }

    private static ServerAddress lookupAddress(final String service, final String domain) {
        // Keeps both host and port of the first record, and yields ServerAddress.EMPTY when the
        // lookup returns no targets.
        return StreamSupport.stream(DnsSrvResolver.getInstance().lookup(service + domain)).findFirst().map((t -> new ServerAddress(t.getFQDN(), t.getPort()))).orElse(ServerAddress.EMPTY);
    }

    public static String autodiscoverHost(String domain) {
        return lookupFirstTarget("_autodiscover._tcp.", domain, "");
    }

    public static String sipsHost(String domain) {
        // Falls back to the domain itself, so a domain with no SIPS record is used directly as the
        // host.
        return lookupFirstTarget("_sips._tcp.", domain, domain);
    }

    public static String billingApiHost(String domain) {
        return lookupFirstTarget("_billingapi._tcp.", domain, "billing-api.example");
    }

    public static String stunHost(String domain) {
        return lookupAddress("_stun._tcp.", domain).toString();
    }

    public static ServerAddress secureApiAddress(final String domain) {
        return lookupAddress("_secureapi._tcp.", domain);
    }
}
