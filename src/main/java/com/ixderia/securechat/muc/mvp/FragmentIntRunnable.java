/*
 * Captures a fragment and an int when created and, when run, passes that int to the fragment's
 * onUnreadChanged; the value is fixed at creation, so a different count needs a new Runnable.
 */
package com.ixderia.securechat.muc.mvp;

final class FragmentIntRunnable implements Runnable {

    final private MultiUserChatFragment fragment;
    final private int value;

    private FragmentIntRunnable(MultiUserChatFragment fragment,
                                int value) {
        this.fragment = fragment;
        this.value = value;
    }

    public static Runnable create(MultiUserChatFragment fragment, int value) {
        return new FragmentIntRunnable(fragment, value);
    }

    @Override
    public void run() {
        fragment.onUnreadChanged(value);
    }
}
