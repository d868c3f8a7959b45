package com.ixderia.securechat.fragment;

/**
 * Starts Bluetooth discovery in the SettingsMessageFragment.
 */
final class SettingsMessageRefreshTask implements Runnable {

    /** The SettingsMessageFragment for which we will respond. */
    private final SettingsMessageFragment settingsMessageFragment;

    /** Binds the task to the given fragment. */
    private SettingsMessageRefreshTask(SettingsMessageFragment settingsMessageFragment) {
        this.settingsMessageFragment = settingsMessageFragment;
    }
    public static Runnable create(SettingsMessageFragment fragment) {
        return new SettingsMessageRefreshTask(fragment);
    }

    /**
     * run only starts Bluetooth discovery. Each create call yields a separate task, so keep it to
     * cancel a post.
     */
    @Override
    public void run() {
        settingsMessageFragment.startBluetoothDiscovery();
    }
}
