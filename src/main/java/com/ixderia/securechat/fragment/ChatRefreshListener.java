/*
 * Forwards each swipe-to-refresh event from a SwipeRefreshLayout to the chat fragment it was
 * created with, by calling that fragment's onSwipeRefresh every time the user pulls to refresh.
 */
package com.ixderia.securechat.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

final class ChatRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ChatFragment chatFragment;

    private ChatRefreshListener(ChatFragment fragment) {
        chatFragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ChatFragment fragment) {
        return new ChatRefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        chatFragment.onSwipeRefresh();
    }
}
