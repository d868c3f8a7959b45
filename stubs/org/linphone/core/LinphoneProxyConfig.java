// Stand-in for the linphone SDK (org.linphone.core): a SIP account (identity, registrar, registration state).
package org.linphone.core;

public class LinphoneProxyConfig {
    private final LinphoneAddress identity;
    private final String proxy;
    private boolean register;
    private int expires = 3600;
    private String contactParameters;
    volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    /** Set when the registrar must be contacted again (new account, edited, refresh, network back). */
    boolean dirty = true;

    LinphoneProxyConfig(LinphoneAddress identity, String proxy, boolean register) {
        this.identity = identity;
        this.proxy = proxy;
        this.register = register;
    }

    public String getIdentity() {
        return identity.asStringUriOnly();
    }

    public LinphoneAddress getIdentityAsAddress() {
        return identity;
    }

    public String getProxy() {
        return proxy;
    }

    public String getDomain() {
        return identity.getDomain();
    }

    public LinphoneProxyConfig edit() {
        return this;
    }

    public void enableRegister(boolean value) {
        register = value;
    }

    public boolean registerEnabled() {
        return register;
    }

    /** Ends an edit: the registrar is contacted again on the next iteration of the core. */
    public void done() {
        dirty = true;
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }

    public int getExpires() {
        return expires;
    }

    public void setContactUriParameters(String parameters) {
        contactParameters = parameters;
    }

    public String getContactUriParameters() {
        return contactParameters;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }
}
