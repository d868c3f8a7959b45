/*
 * A click listener that forwards each click and its View to the bound fragment's onViewClick;
 * create returns a separate instance on every call.
 */
package com.ixderia.securechat.muc.mvp;

import android.view.View;

final class FragmentViewClickListener implements View.OnClickListener {

    final private MultiUserChatFragment fragment;

    private FragmentViewClickListener(MultiUserChatFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MultiUserChatFragment fragment) {
        return new FragmentViewClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onViewClick(view);
    }
}
