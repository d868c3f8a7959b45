// Stand-in for the linphone SDK (org.linphone.core): factory of the core and of its value objects.
package org.linphone.core;

public abstract class LinphoneCoreFactory {
    private static LinphoneCoreFactory instance;

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new LinphoneCoreFactoryImpl();
        }
        return instance;
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    public LpConfig createLpConfig(String file) {
        return new LpConfig(file);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password, realm, domain);
    }

    /** userConfig: path of the settings file the core reads (and the app's settings write); the rest unused. */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig,
                                           Object userdata, Object context) throws LinphoneCoreException {
        if (listener == null) {
            throw new LinphoneCoreException("No listener");
        }
        return new LinphoneCore(listener, createLpConfig(userConfig));
    }
}
