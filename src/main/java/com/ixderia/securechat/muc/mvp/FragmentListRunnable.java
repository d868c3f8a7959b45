/*
 * Captures a fragment and a list and, when run, hands that list to showMessages; only the
 * reference is stored, so any changes made to the list before run are what the fragment receives.
 */
package com.ixderia.securechat.muc.mvp;

import java.util.List;

final class FragmentListRunnable implements Runnable {

    final private MultiUserChatFragment fragment;
    final private List items;

    private FragmentListRunnable(MultiUserChatFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    public static Runnable create(MultiUserChatFragment fragment, List list) {
        return new FragmentListRunnable(fragment, list);
    }

    @Override
    public void run() {

        fragment.showMessages(items);
    }
}
