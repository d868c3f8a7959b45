/*
 * Switches login screens in frame_container. It creates a fragment for the requested screen, pops
 * the login back stack entry unless that screen is CREDENTIALS, and replaces the shown fragment
 * when the two differ. Only CREDENTIALS is ever put on the back stack.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.securepack.SecurePackUtils;

public class LoginNavigator {
    public enum LoginScreen {CHOOSER, CREDENTIALS, AUTOLOGIN}

    public static void showLoginScreen(final FragmentManager fragmentManager, final LoginScreen loginScreen) {
        showLoginScreenWithArguments(fragmentManager, loginScreen, null);
    }

    public static void showLoginScreenWithArguments(final FragmentManager fragmentManager, final LoginScreen loginScreen, final Bundle argumentsBundle) {

        Fragment fragmentToShow = null;

        // A null loginScreen throws here. The three cases cover every screen, so fragmentToShow is
        // never null after the switch.
        switch (loginScreen) {
            case CHOOSER:
                fragmentToShow = LoginChooserFragment.newInstance();
                break;
            case CREDENTIALS:
                fragmentToShow = LoginCredentialsFragment.newInstance();
                break;
            case AUTOLOGIN:
                fragmentToShow = LoginAutoFragment.newInstance();
                break;
        }

        if (argumentsBundle != null) {
            fragmentToShow.setArguments(argumentsBundle);
        }

        if (loginScreen != LoginScreen.CREDENTIALS) {
            // POP_BACK_STACK_INCLUSIVE also removes the named entry itself, so a CREDENTIALS
            // screen pushed earlier is dropped before a chooser or auto-login screen is shown.
            fragmentManager.popBackStack("FragmentFactoryLogin.BACKSTACK_NAME", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        final Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_container);

        if (fragmentToShow != currentFragment) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragmentToShow, loginScreen.name());

            if (loginScreen == LoginScreen.CREDENTIALS) {
                // When isSecurePhoneOrWhiteLabel returns true, the credentials screen replaces the
                // frame without being put on the back stack.
                if (!SecurePackUtils.isSecurePhoneOrWhiteLabel(SecureChat.getInstance())) {
                    fragmentTransaction.addToBackStack("FragmentFactoryLogin.BACKSTACK_NAME");
                }
            }

            try {

                fragmentTransaction.commitAllowingStateLoss();
                // executePendingTransactions applies the commit at once rather than later. An
                // IllegalStateException from either call is caught and ignored.
                fragmentManager.executePendingTransactions();

            } catch (IllegalStateException ex) {

            }
        }
    }
}
