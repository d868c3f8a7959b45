/*
 * Adapts SwipeRefreshLayout's pull-to-refresh callback to the bound fragment by calling its
 * onRefresh with no arguments; create returns a new listener that holds that fragment reference.
 */
package com.ixderia.securechat.muc.mvp;

import android.support.v4.widget.SwipeRefreshLayout;

final class FragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final private MultiUserChatFragment fragment;

    private FragmentRefreshListener(MultiUserChatFragment fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(MultiUserChatFragment fragment) {
        return new FragmentRefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.onRefresh();
    }
}
