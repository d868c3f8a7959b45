// Stand-in for the linphone SDK (org.linphone.core): credentials of a SIP account.
package org.linphone.core;

/**
 * Unlike the SDK, password and realm are stored but have no getters.
 */
public class LinphoneAuthInfo {
    private final String username;
    private final String password;
    private final String realm;
    private final String domain;

    LinphoneAuthInfo(String username, String password, String realm, String domain) {
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }
}
