package com.ixderia.securevoice.sip;

/**
 * Holds a username and domain pair, built directly or parsed from a UPN or a SIP URI. toString
 * renders it as user@domain. Both parsers split on '@' and throw IllegalArgumentException unless
 * exactly two parts result.
 */
public class SipAddress {
    private final String username;
    private final String domain;
    private String cachedString;

    private SipAddress(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public static SipAddress of(String username, String domain) {
        return new SipAddress(username, domain);
    }

    /* Constructs SipAddress instance from UPN like user@example.org */
    public static SipAddress parseUpn(String upn) {
        // "user@" splits to one part because trailing empty strings are dropped, so it is
        // rejected, as is "a@b@c", which gives three parts.
        String[] parts = upn.split("@");
        if (parts.length != 2) {
            throw new IllegalArgumentException(upn + " is not an UPN");
        }

        return new SipAddress(parts[0], parts[1]);
    }

    /* Constructs SipAddress instance from SIP URI like sip:user@example.org */
    public static SipAddress parseSipUri(String uri) {
        String[] parts = uri.split("@");
        if (parts.length != 2) {
            throw new IllegalArgumentException(uri + " is not an SIP URI");
        }

        String[] userParts = parts[0].split(":");
        // Up to three colon-separated segments are allowed. For example, "sips:alice:pw@host"
        // gives the segments sips, alice and pw, and the username alice.
        if (userParts.length > 3) {
            throw new IllegalArgumentException(uri + " is not an SIP URI");
        }

        String username;
        // A scheme is optional. "alice@host" and "alice:pw@host" both give the username alice, but
        // a bare "sip@host" is rejected.
        if (userParts[0].equals("sip") || userParts[0].equals("sips")) {
            if (userParts.length < 2) {
                throw new IllegalArgumentException(uri + " is not an SIP URI");
            }

            username = userParts[1];
        }
        else {
            username = userParts[0];
        }

        // remove port number if present
        String domain = parts[1].split(":")[0];
        // For "sip:alice@host:5060", the domain is "host" and the username is "alice".
        return new SipAddress(username, domain);
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        // The string is built on first use and cached. Both fields are final, so the cached text
        // always matches them.
        if (cachedString == null) {
            cachedString = username + "@" + domain;
        }

        return cachedString;
    }
}
