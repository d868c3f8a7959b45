/*
 * A click listener bound to one MultiUserChatFragment that forwards every click and its View to
 * the fragment's onActionClick; create returns a new instance on each call.
 */
package com.ixderia.securechat.muc.mvp;

import android.view.View;

final class FragmentClickAction implements View.OnClickListener {

    final private MultiUserChatFragment fragment;

    private FragmentClickAction(MultiUserChatFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MultiUserChatFragment fragment) {
        return new FragmentClickAction(fragment);
    }

    @Override
    public void onClick(View view) {

        fragment.onActionClick(view);
    }
}
