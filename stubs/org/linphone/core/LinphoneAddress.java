// Stand-in for the linphone SDK (org.linphone.core): a SIP address ["Display" <]sip:user@host[:port][;transport=x][>].
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportUdp("udp"), LinphoneTransportTcp("tcp"), LinphoneTransportTls("tls");

        final String param;

        TransportType(String param) {
            this.param = param;
        }
    }

    /**
     * Unlike the SDK, a bracketed IPv6 host such as sip:[::1] does not match, so parse throws for
     * it.
     */
    private static final Pattern SIP = Pattern.compile(
            "^\\s*(?:\"?([^\"<]*?)\"?\\s*<)?(sips?):(?:([^@;>]+)@)?([^:;>@]+)(?::(\\d+))?((?:;[^>]*)?)>?\\s*$");

    private String displayName;
    private final String scheme;
    private final String userName;
    private String domain;
    private final int port;
    private TransportType transport;

    private LinphoneAddress(String displayName, String scheme, String userName, String domain, int port, TransportType transport) {
        this.displayName = displayName;
        this.scheme = scheme;
        this.userName = userName;
        this.domain = domain;
        this.port = port;
        this.transport = transport;
    }

    static LinphoneAddress parse(String uri) throws LinphoneCoreException {
        Matcher m = uri == null ? null : SIP.matcher(uri);
        if (m == null || !m.matches()) {
            throw new LinphoneCoreException("Cannot create LinphoneAdress from [" + uri + "]");
        }
        String display = m.group(1) == null || m.group(1).trim().isEmpty() ? null : m.group(1).trim();
        TransportType transport = TransportType.LinphoneTransportUdp;
        // A transport other than udp, tcp or tls falls back to UDP, and all other URI parameters
        // are dropped, so asString cannot give them back as the SDK does.
        for (TransportType t : TransportType.values()) {
            if (m.group(6).toLowerCase().contains(";transport=" + t.param)) {
                transport = t;
            }
        }
        return new LinphoneAddress(display, m.group(2), m.group(3), m.group(4),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)), transport);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getPort() {
        return port;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public TransportType getTransport() {
        return transport;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public String asStringUriOnly() {
        return scheme + ":" + (userName == null ? "" : userName + "@") + domain + (port > 0 ? ":" + port : "");
    }

    public String asString() {
        String uri = asStringUriOnly() + (transport == TransportType.LinphoneTransportUdp ? "" : ";transport=" + transport.param);
        return displayName == null ? uri : "\"" + displayName + "\" <" + uri + ">";
    }

    /** Same user, host and port; display name, scheme and parameters are not compared. */
    public boolean equalsWeak(LinphoneAddress other) {
        return other != null && domain.equalsIgnoreCase(other.domain) && port == other.port
                && (userName == null ? other.userName == null : userName.equals(other.userName));
    }

    @Override
    public String toString() {
        return asString();
    }
}
