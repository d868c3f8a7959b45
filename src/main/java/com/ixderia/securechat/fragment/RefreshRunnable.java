/*
 * Runnable bound to one fragment that calls ChatFragment.refresh with that fragment each time
 * run() executes, on whichever thread or handler runs it.
 */
package com.ixderia.securechat.fragment;

final class RefreshRunnable implements Runnable {
    private final ChatFragment chatFragment;

    private RefreshRunnable(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Runnable create(ChatFragment chatFragment) {
        return new RefreshRunnable(chatFragment);
    }

    @Override
    public void run() {
        ChatFragment.refresh(chatFragment);
    }
}
