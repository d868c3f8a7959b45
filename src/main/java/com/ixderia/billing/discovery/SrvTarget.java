package com.ixderia.billing.discovery;

/**
 * One target of an SRV answer.
 */
public class SrvTarget {
    private final String fqdn;
    private final int port;
    private final int priority;
    private final int weight;

    public SrvTarget(String fqdn, int port, int priority, int weight) {
        this.fqdn = fqdn;
        this.port = port;
        this.priority = priority;
        this.weight = weight;
    }

    /**
     * The host name without the trailing dot of an absolute DNS name, so it can go into a URL.
     */
    public String getFQDN() {
        return fqdn != null && fqdn.endsWith(".") ? fqdn.substring(0, fqdn.length() - 1) : fqdn;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "SrvTarget{" + fqdn + ":" + port + ", priority=" + priority + ", weight=" + weight + "}";
    }
}
