/*
 * Reads and writes voice settings through an LpConfig: the running core's own when CoreManager has
 * one, otherwise a config opened lazily on the same settings file, which needs setContext first.
 * Every setter built on setBool syncs to disk at once. Account methods index into the core's proxy
 * config list. Without a running core that list is empty, so the count is zero, lookups return -1
 * and methods taking an index throw. AccountBuilder collects a new account's fields;
 * saveNewAccount creates the proxy config, adds it with its credentials and stores its security
 * mode in the config.
 */
package com.ixderia.securevoice;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.ixderia.securevoice.sip.SipAddress;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;

/**
 * The SIP accounts of the voice core and the voice settings. Accounts are the core's proxy configs, in
 * the core's order; settings live in the core's settings file (files/.linphonerc).
 */
public class AccountManager2 {
    private static final AccountManager2 instance = new AccountManager2();
    /**
     * Needed only to locate the settings file when no core is running; it must be set before the
     * first such read.
     */
    private Context context;
    /**
     * Fallback config, created once and reused whenever no core is available; never used while one
     * is.
     */
    private LpConfig config;

    private AccountManager2() {
    }

    public static AccountManager2 getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private LpConfig getConfig() {
        LinphoneCore core = CoreManager.getCoreIfAvailable();
        if (core != null) {
            return core.getConfig();
        }
        if (config == null) {
            config = LinphoneCoreFactory.instance().createLpConfig(context.getFilesDir().getAbsolutePath() + "/.linphonerc");
        }
        return config;
    }

    private void setBool(String section, String key, boolean value) {
        LpConfig config = getConfig();
        config.setBool(section, key, value);
        config.sync();
    }

    private LinphoneProxyConfig[] getAccounts() {
        LinphoneCore core = CoreManager.getCoreIfAvailable();
        // An empty array rather than null, so callers can count and loop without a check.
        return core == null ? new LinphoneProxyConfig[0] : core.getProxyConfigList();
    }

    // accounts

    public int getAccountCount() {
        return getAccounts().length;
    }

    /** user@domain of the account. */
    public SipAddress getAccountAddress(int index) {
        // The index must be below getAccountCount(), or the array access throws.
        return SipAddress.parseSipUri(getAccounts()[index].getIdentity());
    }

    /** Index of the account whose user@domain is upn, or -1. */
    public int getAccountIndex(String upn) {
        LinphoneProxyConfig[] accounts = getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            // When two accounts share an address, the first index wins.
            if (SipAddress.parseSipUri(accounts[i].getIdentity()).toString().equals(upn)) {
                return i;
            }
        }
        return -1;
    }

    public int getDefaultAccountIndex() {
        LinphoneCore core = CoreManager.getCoreIfAvailable();
        if (core == null) {
            return -1;
        }
        LinphoneProxyConfig[] accounts = core.getProxyConfigList();
        for (int i = 0; i < accounts.length; i++) {
            // Compared by reference: the entry that is the very default config object, not one
            // equal to it.
            if (accounts[i] == core.getDefaultProxyConfig()) {
                return i;
            }
        }
        return -1;
    }

    public void setDefaultAccountIndex(int index) {
        CoreManager.getCore().setDefaultProxyConfig(getAccounts()[index]);
    }

    /** user@domain of the default account, or null without one. */
    public SipAddress getDefaultAddress() {
        int index = getDefaultAccountIndex();
        // -1 covers both cases: no running core and no default account.
        return index == -1 ? null : getAccountAddress(index);
    }

    /** A disabled account unregisters; enabled, it registers again. */
    public void setAccountEnabled(int index, boolean enabled) {
        // Changes made after edit() take effect when done() is called.
        LinphoneProxyConfig cfg = getAccounts()[index].edit();
        cfg.enableRegister(enabled);
        cfg.done();
    }

    public void setAutoRegister(boolean enabled) {
        setBool("app", "auto_register", enabled);
    }

    public void setAutoPublish(boolean enabled) {
        setBool("app", "auto_publish", enabled);
    }

    public String getPushToken() {
        // null when no push token has been stored.
        return getConfig().getString("app", "push_notification_regid", null);
    }

    public boolean isPushEnabled() {
        return getConfig().getBool("app", "push_notification", false);
    }

    // media settings

    public void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        CoreManager.getCore().setMediaEncryption(encryption);
    }

    public void setMediaEncryptionMandatory(boolean mandatory) {
        CoreManager.getCore().setMediaEncryptionMandatory(mandatory);
    }

    public boolean isVideoEnabled() {
        // Defaults when a key is absent: video on, manual unlock off, recording allowed.
        return getConfig().getBool("video", "enabled", true);
    }

    public void setVideoEnabled(boolean enabled) {
        setBool("video", "enabled", enabled);
    }

    /** Video is restricted when the device policy turns the camera off. */
    public boolean isVideoRestricted(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Passing null asks whether any device admin has disabled the camera; a missing policy
        // service counts as not restricted.
        return dpm != null && dpm.getCameraDisabled(null);
    }

    public boolean isVideoSupported(Context context) {
        return !isVideoRestricted(context);
    }

    public boolean isManualUnlockRequired() {
        return getConfig().getBool("app", "manual_unlock", false);
    }

    public boolean isRecordingAllowed() {
        return getConfig().getBool("app", "recording_allowed", true);
    }

    public void setHardwareAcceleration(boolean enabled) {
        setBool("app", "recording_allowed", enabled);
    }

    public void setStunServer(String server) {
        LpConfig config = getConfig();
        config.setString("net", "stun_server", server);
        config.sync();
        // Written to the file and, when a core is running, also set on it directly.
        LinphoneCore core = CoreManager.getCoreIfAvailable();
        if (core != null) {
            core.setStunServer(server);
        }
    }

    /** Builds a SIP account and adds it to the core with its credentials. */
    public static class AccountBuilder {
        /**
         * May be null; saveNewAccount then throws before touching anything.
         */
        private final LinphoneCore core;
        private String username;
        private String domain;
        private String password;
        private String proxy;
        /**
         * Defaults: UDP transport, enabled and registered, security mode 0, and no expiry, contact
         * parameters or resolved host.
         */
        private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
        private String expires;
        private boolean enabled = true;
        private boolean registered = true;
        private int securityMode;
        private String contactParameters;
        private String resolvedHost;

        public AccountBuilder(LinphoneCore core) {
            this.core = core;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        /** host[:port] of the registrar. */
        public AccountBuilder setProxy(String proxy) {
            this.proxy = proxy;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            this.expires = expires;
            return this;
        }

        public AccountBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AccountBuilder setRegistered(boolean registered) {
            this.registered = registered;
            return this;
        }

        public AccountBuilder setSecurityMode(int securityMode) {
            this.securityMode = securityMode;
            return this;
        }

        public AccountBuilder setContactParameters(String contactParameters) {
            this.contactParameters = contactParameters;
            return this;
        }

        /** Host found for the domain (DNS SRV); it replaces the proxy's host, the port stays. */
        public AccountBuilder setResolvedHost(String resolvedHost) {
            this.resolvedHost = resolvedHost;
            return this;
        }

        public void saveNewAccount(Context context) throws LinphoneCoreException {
            if (core == null) {
                throw new LinphoneCoreException("voice core not started");
            }
            LinphoneCoreFactory factory = LinphoneCoreFactory.instance();
            // Without a proxy, the domain itself is the registrar: domain a.example and no proxy
            // give sip:a.example. A resolved host swaps only the host, so proxy b.example:5061
            // with resolved host c.example gives sip:c.example:5061.
            LinphoneAddress proxyAddress = factory.createLinphoneAddress("sip:" + (proxy == null ? domain : proxy));
            if (resolvedHost != null && !resolvedHost.isEmpty()) {
                proxyAddress.setDomain(resolvedHost);
            }
            proxyAddress.setTransport(transport);

            // Registration is on only when enabled and registered are both true.
            LinphoneProxyConfig cfg = core.createProxyConfig("sip:" + username + "@" + domain, proxyAddress.asString(), null,
                    enabled && registered);
            if (expires != null) {
                // expires must be a decimal number, or parseInt throws NumberFormatException
                // before anything is added.
                cfg.setExpires(Integer.parseInt(expires));
            }
            cfg.setContactUriParameters(contactParameters);
            core.addProxyConfig(cfg);
            // Credentials are keyed by username and domain, with the realm left null.
            core.addAuthInfo(factory.createAuthInfo(username, password, null, domain));
            // Relies on addProxyConfig having appended the new account last: with two accounts
            // before, the list now has three and the section is proxy_2.
            core.getConfig().setInt("proxy_" + (core.getProxyConfigList().length - 1), "security_mode", securityMode);
            // Writes the security mode to the settings file now.
            core.getConfig().sync();
        }
    }
}
