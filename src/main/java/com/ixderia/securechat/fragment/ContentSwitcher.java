/*
 * Shows the main content sections in content_frame through one FragmentManager. It reuses a
 * fragment found under its tag or else creates a new one. Contacts replaces whatever the frame
 * holds, while a chat or multi-user chat is added on top and put on the back stack under its tag.
 * The last fragment passed to showFragment is kept as the current one.
 */
package com.ixderia.securechat.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.muc.mvp.MultiUserChatFragment;
import com.ixderia.securechat.crypto.JidUtils;

public class ContentSwitcher {
    private FragmentManager fragmentManager;

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private Fragment currentFragment;

    public enum ContentSection {CONTACTS, CHAT, MULTI_USER_CHAT}

    public ContentSwitcher(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private void showFragment(final Fragment fragment, final String fragmentTag, final boolean saveOnStack) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (saveOnStack) {
            // A fragment that is already added is not added again, so the commit carries an empty
            // transaction, yet that fragment still becomes the current one.
            if (!fragment.isAdded()) {
                fragmentTransaction.addToBackStack(fragmentTag);
                fragmentTransaction.add(R.id.content_frame, fragment, fragmentTag);
            }
        } else {
            fragmentTransaction.replace(R.id.content_frame, fragment, fragmentTag);
        }

        // commitAllowingStateLoss lets this run after the host has saved its state, at the cost
        // that the change can be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();

        currentFragment = fragment;
    }

    public void showContacts(int section) {
        final String fragmentTag = ContentSection.CONTACTS.name();

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = ContactsHostFragment.newInstance();
        }

        showFragment(fragment, fragmentTag, false);
        ((ContactsHostFragment) fragment).selectTab(section);
    }

    public void showChat(final String jid) {
        // A null or empty jid shows nothing and leaves the current fragment as it was.
        if (!TextUtils.isEmpty(jid)) {
            // Each jid yields its own tag, so a second call for the same jid finds that chat's
            // fragment and reuses it instead of creating another.
            final String fragmentTag = ContentSection.CHAT.name() + JidUtils.nullToEmpty(jid);
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (fragment == null) {
                fragment = ChatFragment.newInstance(jid);
            }

            showFragment(fragment, fragmentTag, true);
        }
    }

    public void showMultiUserChat(final String mucAddress) {
        final String fragmentTag = ContentSection.MULTI_USER_CHAT.name() + JidUtils.nullToEmpty(mucAddress);
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = MultiUserChatFragment.newInstance(mucAddress);
        }

        showFragment(fragment, fragmentTag, true);
    }
}
