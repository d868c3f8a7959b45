/*
 * Resolves a full SRV name like "_sips._tcp.example.org" to its targets.
 */
package com.ixderia.billing.discovery;

import java.util.List;

public interface SrvResolver {
    List<SrvTarget> lookup(String serviceName);
}
