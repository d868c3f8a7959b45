/*
 * Hosts one settings page chosen by an integer index in the launching intent. start stores the
 * index under "BUNDLE_SETTINGS_FRAGMENT"; onCreate calls setUp, which reads it back, sets the
 * action bar title through getTabTitle and adds the fragment built by createFragment. Both helpers
 * use the same index mapping, and any value outside 1 to 5 falls back to the account page. onStop
 * saves settings through the model each time the activity stops.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixderia.securechat.R;
import com.ixderia.securechat.fragment.BaseMaterialFragment;
import com.ixderia.securechat.fragment.SettingsAccountFragment;
import com.ixderia.securechat.fragment.SettingsCallVideoFragment;
import com.ixderia.securechat.fragment.SettingsHistoryFragment;
import com.ixderia.securechat.fragment.SettingsMessageFragment;
import com.ixderia.securechat.fragment.SettingsNotificationFragment;
import com.ixderia.securechat.fragment.SettingsSecurityFragment;

import java8.util.Optional;

public class SettingsHostActivity extends BaseMaterialActivity {

    /**
     * Maps the page index to a title resource, e.g. 3 gives the notifications tab title; 0,
     * negative or too large values all give the account title.
     */
    @StringRes
    private int getTabTitle(final int pageStart) {
        @StringRes int titleResId;
        switch (pageStart) {
            case 1:
                titleResId = R.string.history;
                break;
            case 2:
                titleResId = R.string.settings_messages_tab;
                break;
            case 3:
                titleResId = R.string.settings_notifications_tab;
                break;
            case 4:
                titleResId = R.string.settings_security_tab;
                break;
            case 5:
                titleResId = R.string.settings_call_video_tab;
                break;
            case 0:
            default:
                titleResId = R.string.account;
                break;
        }
        return titleResId;
    }

    /**
     * Same mapping as getTabTitle, so title and page always agree; a new fragment instance is
     * built on every call.
     */
    private Fragment createFragment(final int pageStart) {
        final BaseMaterialFragment f;
        switch (pageStart) {
            case 1:
                f = SettingsHistoryFragment.newInstance();
                break;
            case 2:
                f = SettingsMessageFragment.newInstance();
                break;
            case 3:
                f = SettingsNotificationFragment.newInstance();
                break;
            case 4:
                f = SettingsSecurityFragment.newInstance();
                break;
            case 5:
                f = SettingsCallVideoFragment.newInstance();
                break;
            case 0:
            default:
                f = SettingsAccountFragment.newInstance();
                break;
        }
        return f;
    }

    /**
     * The extra key must equal the one read in setUp, or every launch opens the account page.
     */
    public static void start(final Context context, final int pageStart) {
        final Intent starter = new Intent(context, SettingsHostActivity.class)
                .putExtra("BUNDLE_SETTINGS_FRAGMENT", pageStart);
        context.startActivity(starter);
    }

    private void addFragment(final Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the transaction not being restored; executePendingTransactions then runs it at
        // once so the fragment is attached when addFragment returns.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    private void setUp() {
        setupToolbar(true);

        // add first fragment
        int pageStart = Optional.ofNullable(getIntent().getExtras())
                .map(bundle -> bundle.getInt("BUNDLE_SETTINGS_FRAGMENT"))
                .orElse(0);
        @StringRes int titleResId;
        titleResId = getTabTitle(pageStart);
        // Relies on setupToolbar having installed the action bar just above; the title is set on
        // every create, including recreation.
        getSupportActionBar().setTitle(titleResId);
        // After recreation the fragment manager restores the existing page into the container, so
        // adding again would stack a second fragment on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            addFragment(createFragment(pageStart));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_empty);
        setUp();
    }

    @Override
    protected void onStop() {
        // Saving before super.onStop means changes made in the hosted fragment are kept whenever
        // the activity leaves the screen.
        getModel().saveSettings();
        super.onStop();
    }
}
