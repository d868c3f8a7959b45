/*
 * Runs SRV queries with dnsjava and turns each answer record with a target name into an SrvTarget.
 * One eagerly created instance is shared through getInstance. Lookups never throw: failures end in
 * an empty or partial list. Targets keep the order dnsjava returns them, with no sorting by
 * priority or weight, so Discovery's findFirst simply takes the first answer record.
 */
package com.ixderia.billing.discovery;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class DnsSrvResolver implements SrvResolver {
    private static DnsSrvResolver instance = new DnsSrvResolver();
    private static final String TAG = DnsSrvResolver.class.getSimpleName();

    private static void log(final String message) {
    }

    private DnsSrvResolver() {
    }

    public static SrvResolver getInstance() {
        return instance;
    }

    @Override
    public List<SrvTarget> lookup(String serviceName) {
        List<SrvTarget> srvTargets = new ArrayList<>();
        try {
            Log.d(TAG, "Lookup refresh Default");
            // Re-reads the system resolver configuration before every query, so a changed DNS
            // setup is used by the next lookup instead of the one loaded first.
            Lookup.refreshDefault();
            Lookup lookup = new Lookup(serviceName, Type.SRV);
            // "host:port" in the system property dns.srv.server sends the query to that DNS server
            // (a local one) instead of the system's.
            String server = System.getProperty("dns.srv.server");
            if (server != null) {
                int colon = server.lastIndexOf(':');
                SimpleResolver resolver = new SimpleResolver(server.substring(0, colon));
                resolver.setPort(Integer.parseInt(server.substring(colon + 1)));
                lookup.setResolver(resolver);
            }
            // run() yields null when the query gets no usable answer, which the else branch
            // reports.
            Record[] records = lookup.run();
            if (records != null) {
                for (Record record : records) {
                    if (record != null) {
                        // The cast relies on the lookup having asked for Type.SRV; any exception
                        // outside the inner try leaves the loop and keeps only the targets already
                        // added.
                        SRVRecord srvRecord = (SRVRecord) record;
                        Name t = srvRecord.getTarget();
                        if (t != null) {
                            String targetName = t.toString();
                            int port = srvRecord.getPort();
                            int priority = srvRecord.getPriority();
                            int weight = srvRecord.getWeight();
                            // The per-record try means a target that SrvTarget's constructor
                            // rejects is skipped while the remaining records are still collected.
                            try {
                                SrvTarget srv = new SrvTarget(targetName, port, priority, weight);
                                log(srv.toString());
                                srvTargets.add(srv);
                            } catch (Exception ex) {
                                log(ex.getMessage());
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "no records found");
            }
        } catch (Exception x) {
        }
        // Reached after success and after a swallowed exception alike, so callers always receive a
        // list, possibly empty.
        log("total: " + srvTargets.size());
        return srvTargets;
    }
}
