/*
 * Forwards each click and its View to the bound fragment's onHeaderClick; create builds a new
 * listener on every call, and each one holds its own fragment reference.
 */
package com.ixderia.securechat.muc.mvp;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {

    final private MultiUserChatFragment fragment;

    private FragmentClickListener(MultiUserChatFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MultiUserChatFragment fragment) {
        return new FragmentClickListener(fragment);
    }

    @Override
    public void onClick(View view) {

        fragment.onHeaderClick(view);
    }
}
