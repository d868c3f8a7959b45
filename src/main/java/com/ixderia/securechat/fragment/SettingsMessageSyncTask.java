package com.ixderia.securechat.fragment;

/**
 * Process the message settings requests.
 */
final class SettingsMessageSyncTask implements Runnable {

    /** The SettingsMessageFragment for which we will respond. */
    private final SettingsMessageFragment settingsMessageFragment;

    /** Binds the task to the given fragment. */
    private SettingsMessageSyncTask(SettingsMessageFragment settingsMessageFragment) {
        this.settingsMessageFragment = settingsMessageFragment;
    }
    public static Runnable create(SettingsMessageFragment fragment) {
        return new SettingsMessageSyncTask(fragment);
    }

    /**
     * run only calls syncMessageSettings. Each create call yields a separate task, so keep it to
     * cancel a post.
     */
    @Override
    public void run() {
        settingsMessageFragment.syncMessageSettings();
    }
}
