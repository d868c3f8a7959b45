/*
 * A Toolbar menu listener that passes each clicked MenuItem to the fragment's onMenuItemSelected
 * and returns its boolean unchanged, so the fragment alone decides whether the click is reported
 * as handled.
 */
package com.ixderia.securechat.muc.mvp;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class FragmentMenuItemListener implements Toolbar.OnMenuItemClickListener {

    final private MultiUserChatFragment fragment;

    private FragmentMenuItemListener(MultiUserChatFragment fragment) {
        this.fragment = fragment;
    }

    public static Toolbar.OnMenuItemClickListener create(MultiUserChatFragment fragment) {
        return new FragmentMenuItemListener(fragment);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onMenuItemSelected(item);
    }
}
