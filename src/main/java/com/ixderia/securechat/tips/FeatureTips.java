/*
 * Shows one-time feature highlights with TapTargetView, each gated by a per-user flag in
 * PreferenceStore keyed by the current room's UPN. Every show method checks its flag, displays a
 * tip over a view or a computed rectangle, and sets the flag so the tip is not repeated for that
 * user. When the flag is set differs by tip: before showing, right after, or on click or cancel.
 * The recent-chats tip chains into the contacts-tab tip on click, and the two vault tips share one
 * flag; the private helpers turn screen size, action bar height and view positions into target
 * bounds.
 */
package com.ixderia.securechat.tips;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.storage.PreferenceStore;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class FeatureTips {

    /**
     * A cancelable tip on the FAB. The flag is set right after showing, so dismissing it in any
     * way still counts as seen.
     */
    public static void showCreateGroupTip(Activity activity, FloatingActionButton fab) {
        final String upn = SecureChat.getModel().getCurrentRoom().getUpn();
        if (!PreferenceStore.isFlag07(upn)) {
            TapTargetView.showFor(
                activity,
                TapTarget.forBounds(
                    fabTargetRect(fab),
                    activity.getString(R.string.fd_create_group_chat_title),
                    activity.getString(R.string.fd_create_group_chat_description))
                    .drawShadow(true)
                    .cancelable(true));
            PreferenceStore.setFlag07(upn, true);
        }
    }

    /**
     * Not cancelable, so the user has to tap the target, and the caller's listener receives the
     * events. The flag is set as soon as the tip is shown.
     */
    public static void showNewContactTip(Activity activity, FloatingActionButton fab, TapTargetView.Listener listener) {
        final String upn = SecureChat.getModel().getCurrentRoom().getUpn();
        if (!PreferenceStore.isFlag18(upn)) {
            TapTargetView.showFor(
                activity,
                TapTarget.forBounds(
                    fabTargetRect(fab),
                    activity.getString(R.string.fd_new_contact_title),
                    activity.getString(R.string.fd_new_contact_fab_description)
                )
                .drawShadow(true)
                .cancelable(false),
                listener
            );
            PreferenceStore.setFlag18(upn, true);
        }
    }

    /**
     * Points at the first tab. Only a tap on the target sets this tip's flag and opens the
     * contacts-tab tip, passing the caller's listener along. If the tip goes away without a tap,
     * it is shown again next time.
     */
    public static void showRecentChatsTip(Activity activity, TabLayout tabLayout, TapTargetView.Listener listener) {
        final String upn = SecureChat.getModel().getCurrentRoom().getUpn();
        if (!PreferenceStore.isFlag16(upn)) {
            TapTargetView.showFor(
                activity,
                TapTarget.forBounds(
                    tabTargetRect(activity, tabLayout, 0),
                    activity.getString(R.string.fd_recent_chats_title),
                    activity.getString(R.string.fd_recent_chats_description)
                )
                .drawShadow(true)
                .cancelable(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        showContactsTabTip(activity, tabLayout, listener);
                        PreferenceStore.setFlag16(upn, true);
                    }
                });
        }
    }

    /**
     * Runs only for rooms where isFlag12 holds. The flag is set before the tip is shown, so it is
     * recorded even if the screen closes first; click and cancel set it again.
     */
    public static void showCallTip(Activity activity, Toolbar toolbar) {
        final String upn = SecureChat.getModel().getCurrentRoom().getUpn();
        if (SecureChat.getModel().getCurrentRoom().isFlag12() && !PreferenceStore.isFlag06(upn)) {
            PreferenceStore.setFlag06(upn, true);
            TapTargetView.showFor(
                    activity,
                    TapTarget.forView(
                            toolbar.findViewById(R.id.action_call),
                            activity.getString(R.string.fd_call_functionality_title),
                            activity.getString(R.string.fd_call_functionality_description)
                    ).cancelable(true),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            PreferenceStore.setFlag06(upn, true);
                            view.dismiss(true);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            PreferenceStore.setFlag06(upn, true);
                        }
                    }
            );
        }
    }

    /**
     * Shown only when a message exists, the room reports isFlag7 and the vault app is installed.
     * Tapping the target runs the caller's action and sets the shared flag13; cancelling sets it
     * too.
     */
    public static void showAttachVaultTip(Activity activity, Message2 message, View view, VaultActionListener listener) {
        final String upn = SecureChat.getModel().getCurrentRoom().getUpn();
        boolean applicable = true;
        if (!SecureChat.getModel().getCurrentRoom().isFlag7() || !SecurePackUtils.isVaultInstalled(activity)) {
            applicable = false;
        }
        if (message != null && applicable && !PreferenceStore.isFlag13(upn)) {
            TapTargetView.showFor(
                    activity,
                    TapTarget.forView(
                            view,
                            activity.getString(R.string.fd_attach_from_vault_title),
                            activity.getString(R.string.fd_attach_from_vault_description)
                    ).cancelable(true),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            listener.onActionPerformed();
                            PreferenceStore.setFlag13(upn, true);
                            view.dismiss(true);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            PreferenceStore.setFlag13(upn, true);
                        }
                    }
            );
        }
    }

    /**
     * Uses the same guard and flag check as the attach tip, anchored on a computed point with a 60
     * radius. Click or cancel sets both flag14 and flag13, so after this tip neither vault tip
     * shows again, since both check flag13.
     */
    public static void showSaveVaultTip(Activity activity, Message2 message, VaultActionListener listener) {
        final String upn = SecureChat.getModel().getCurrentRoom().getUpn();
        boolean applicable = true;
        if (!SecureChat.getModel().getCurrentRoom().isFlag7() || !SecurePackUtils.isVaultInstalled(activity)) {
            applicable = false;
        }
        if (message != null && applicable && !PreferenceStore.isFlag13(upn)) {
            TapTargetView.showFor(
                    activity,
                    TapTarget.forBounds(
                            saveVaultTargetRect(activity),
                            activity.getString(R.string.fd_save_to_vault_title),
                            activity.getString(R.string.fd_save_to_vault_description)
                    ).targetRadius(60).drawShadow(true).cancelable(true),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            listener.onActionPerformed();
                            PreferenceStore.setFlag14(upn, true);
                            PreferenceStore.setFlag13(upn, true);
                            view.dismiss(true);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            PreferenceStore.setFlag14(upn, true);
                            PreferenceStore.setFlag13(upn, true);
                        }
                    }
            );
        }
    }

    /**
     * Second step of the tab walkthrough, pointing at tab 1. The caller's listener handles its
     * events, and the flag is set as soon as the tip is shown.
     */
    public static void showContactsTabTip(Activity activity, TabLayout tabLayout, TapTargetView.Listener listener) {
        final String upn = SecureChat.getModel().getCurrentRoom().getUpn();
        if (!PreferenceStore.isFlag17(upn)) {
            TapTargetView.showFor(
                activity,
                TapTarget.forBounds(
                    tabTargetRect(activity, tabLayout, 1),
                    activity.getString(R.string.fd_contact_tab_title_new),
                    activity.getString(R.string.fd_contacts_tab_description)
                )
                    .drawShadow(true)
                    .cancelable(false),
                listener);
            PreferenceStore.setFlag17(upn, true);
        }
    }

    /**
     * Builds a zero-size target just below the tab bar. y is tab height plus action bar height; x
     * is a quarter of screen width for tab 0 and three quarters for any other index. For example,
     * 1080 px wide with 144 px tabs and a 168 px action bar gives (270, 312) for tab 0 and (810,
     * 312) for tab 1.
     */
    private static Rect tabTargetRect(Activity activity, TabLayout tabLayout, int tabIndex) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Action bar height stays 0 when the theme does not resolve actionBarSize.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }

        int y = tabLayout.getHeight() + actionBarHeight;

        int x = size.x - size.x / 4;
        if (tabIndex == 0) {
            x = size.x / 4;
        }

        return new Rect(x, y, x, y);
    }

    /**
     * A zero-size point, centred horizontally, at twice the action bar height; 1080 px wide with a
     * 168 px bar gives (540, 336). The caller's target radius gives it a visible size.
     */
    private static Rect saveVaultTargetRect(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }

        int y = actionBarHeight * 2;
        int x = size.x / 2;

        return new Rect(x, y, x, y);
    }

    /**
     * Returns the FAB's on-screen bounds, shifted up and left by 2 px before API 21. For example,
     * a 168 px FAB at (900, 1600) gives (898, 1598, 1066, 1766) there and (900, 1600, 1068, 1768)
     * from API 21 on.
     */
    @NonNull
    private static Rect fabTargetRect(FloatingActionButton fab) {
        int[] floatingButtonLocation = new int[2];
        fab.getLocationOnScreen(floatingButtonLocation);
        int pad = 2;
        if (Build.VERSION.SDK_INT >= 21) { // Lollipop
            pad = 0;
        }
        return new Rect(
                floatingButtonLocation[0] - pad,
                floatingButtonLocation[1] - pad,
                floatingButtonLocation[0] - pad + fab.getWidth(),
                floatingButtonLocation[1] - pad + fab.getHeight()
        );
    }

    /**
     * Callback the vault tips run when their target is tapped.
     */
    public interface VaultActionListener {
        void onActionPerformed();
    }

}
