/*
 * A Runnable that calls StatusInCallFragment.refreshStatus with the fragment it captured, so a
 * status refresh can be posted and run later.
 */
package com.ixderia.securevoice;

final class StatusInCallUpdateTask implements Runnable {
    private final StatusInCallFragment fragment;

    private StatusInCallUpdateTask(StatusInCallFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(StatusInCallFragment fragment) {
        return new StatusInCallUpdateTask(fragment);
    }

    @Override
    public void run() {
        StatusInCallFragment.refreshStatus(fragment);
    }
}
