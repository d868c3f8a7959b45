/*
 * Hosts a two-page ViewPager of recent chats and all contacts behind tabs, a toolbar search view,
 * a floating action button and account snackbars. Text typed into the search view goes to the
 * fragment on the current page. Switching pages clears the search, retitles the toolbar and
 * rebinds the button's icon and click action. While resumed, the fragment listens for local
 * suspend-status broadcasts and shows or dismisses an indefinite suspended-account snackbar, and
 * view setup may prompt for a power whitelist or a battery optimization exemption. The instance is
 * retained; its page fragments and icons are made in onCreate and its views are wired in
 * onActivityCreated.
 */
package com.ixderia.securechat.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.BaseMaterialActivity;
import com.ixderia.securechat.activity.BillingActivity;
import com.ixderia.securechat.activity.ContactAddActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.activity.PickContactsForMucActivity;
import com.ixderia.securechat.adapter.ContactsPagerAdapter;
import com.ixderia.securechat.miui.MiuiPowerHelper;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securechat.tips.FeatureTips;
import com.getkeepsafe.taptargetview.TapTargetView;

import biz.calnovan.IntentUtils;
import biz.calnovan.MenuUtil;
import biz.calnovan.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

@SuppressWarnings("WeakerAccess")
public class ContactsHostFragment extends ObserverFragment {
    /**
     * These positions must match the order used in initFragments and initTitles, since the pager,
     * the titles and onTabSelected all index by them.
     */
    private static final int TAB_POS_RECENT = 0;
    private static final int TAB_POS_CONTACTS = 1;

    private String[] tabTitles;
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private ContactsPagerAdapter pagerAdapter;
    private FloatingActionButton addContactFab;

    /**
     * pendingTab holds a tab requested before the tabs existed; initViews selects it once the
     * TabLayout is set up.
     */
    private int pendingTab = TAB_POS_RECENT;
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private InputMethodManager inputMethodManager;
    private Snackbar suspendedSnackbar;

    /**
     * The receiver is registered in onResume and unregistered in onPause, so status changes arrive
     * only while the fragment is resumed.
     */
    private BroadcastReceiver suspendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean suspended = intent.getBooleanExtra("com.ixderia.securechat.Bundle.isAccountSuspended", false);
            updateSuspendedState(suspended);
        }
    };

    /**
     * The snackbar is built only the first time a suspended state is seen and then reused, so its
     * variant follows the account at that moment. A non-suspended state dismisses it only if it is
     * currently on screen.
     */
    private void updateSuspendedState(boolean isSuspended) {
        if (isSuspended) {
            if (suspendedSnackbar == null) {
                showSuspendedSnackbar(getModel().getCurrentRoom());
            }
            showSuspendedSnackbarIfHidden();
        } else {
            if (suspendedSnackbar != null && suspendedSnackbar.isShown()) {
                suspendedSnackbar.dismiss();
            }
        }
    }

    private void showAddToWhitelistSnackbar(View.OnClickListener clickListener) {
        // The duration set just below replaces the LENGTH_LONG given here.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getWhitelistMessage(), Snackbar.LENGTH_LONG);

        snackbar.setDuration(6000); // 6 seconds

        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.primary))
                .setAction(R.string.snackbar_add_btn, clickListener)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        ContactsHostFragment fragment = ContactsHostFragment.this;
                        // When the snackbar is dismissed, a button still shifted upward by more
                        // than 2 pixels is put back at 0 so it is not left raised.
                        if (fragment.addContactFab.getTranslationY() < -2) {
                            fragment.addContactFab.setTranslationY(0);
                        }
                    }
                })
                .show();
    }

    private Drawable addContactIcon;
    private Drawable newChatIcon;
    private CoordinatorLayout coordinatorLayout;
    private TabLayout tabLayout;

    /**
     * Positions other than the two known tabs hide the button.
     */
    private void onTabSelected(int position) {
        switch (position) {
            case TAB_POS_CONTACTS:
                showContactsFab();
                // Tapping the tip's target opens the add-contact screen for a result, in addition
                // to the button's own click listener.
                FeatureTips.showNewContactTip(getActivity(), addContactFab, new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        ContactAddActivity.launchForResult(getActivity());
                    }
                });
                break;
            case TAB_POS_RECENT:
                showChatsFab();
                break;
            default:
                addContactFab.hide();
        }
    }

    private void setToolbarTitle(int position) {
        if (mToolbar != null) {
            mToolbar.setTitle(tabTitles[position]);
        }
    }

    private boolean forwardQuery(String query) {
        int position = mViewPager.getCurrentItem();
        // The fragment on the current page must implement SearchQueryListener, or this cast
        // throws. Returning false leaves the search view's default handling of the text change in
        // place.
        SearchQueryListener forwardTarget = (SearchQueryListener)
                mFragments.get(position);
        forwardTarget.onSearchQueryChanged(query);
        return false;
    }

    private void showSuspendedSnackbar(UserAccount currentRoom) {
        // On a secure phone, or when the account is not renewable, the snackbar has no action.
        // Otherwise it carries a renew button that opens billing.
        if (SecurePackUtils.isSecurePhone(getContext()) || !currentRoom.isRenewable()) {
            suspendedSnackbar = Snackbar.make(coordinatorLayout, R.string.snackbar_suspended_acc_secure_phone, Snackbar.LENGTH_INDEFINITE);
        } else {
            suspendedSnackbar = Snackbar.make(coordinatorLayout, R.string.snackbar_suspended_acc, Snackbar.LENGTH_INDEFINITE);
            suspendedSnackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.snackbar_suspended_action_btn));
            suspendedSnackbar.setAction(R.string.snackbar_renew_btn, view -> BillingActivity.start(getContext()));
        }
        // Both variants get a red background, and LENGTH_INDEFINITE keeps them on screen until
        // updateSuspendedState dismisses them.
        suspendedSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_500));
    }

    private void clearSearch() {
        try {
            // Setting an empty query fires onQueryTextChange, which forwards it to the current
            // page so that page reloads without a filter. Errors, such as a search view that does
            // not exist yet, are logged instead of thrown.
            mSearchView.setQuery("", true);
            inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static ContactsHostFragment newInstance() { return new ContactsHostFragment(); }

    private void initFragments() {
        mFragments = new ArrayList<>();
        mFragments.add(ContactsRecentFragment.newInstance());
        mFragments.add(ContactsAllFragment.newInstance());
    }

    private void initTitles() {
        tabTitles = new String[] {
                getString(R.string.action_bar_recent),
                getString(R.string.action_bar_contacts)
        };
    }

    private void showContactsFab() {
        addContactFab.show();
        addContactFab.setImageDrawable(addContactIcon);
        addContactFab
                .setOnClickListener(view -> ContactAddActivity.launch(getContext()));
    }

    private void showChatsFab() {
        addContactFab.show();
        addContactFab.setImageDrawable(newChatIcon);
        addContactFab
                .setOnClickListener(view -> openPickContacts());
    }

    private void scheduleCheck() {
        // Posting defers the menu invalidation to a later handler turn rather than running it
        // inside onResume.
        mHandler.post(() -> {
            try {
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
                Logger.error(e);
            }
        });
    }

    private void checkWhitelistPrompt() {
        final UserAccount running = SecureChat.getModel().getCurrentRoom();

        if (running != null) {
            // The prompt needs the model's last sync time value to be below 10000 and the
            // account's isFlag18 preference to be set.
            boolean hasEnoughTimePassed = getModel().getLastSyncTime() < 10000L;
            boolean shouldShow = PreferenceStore.isFlag18(running.getUpn());

            if (hasEnoughTimePassed && shouldShow) {
                // When the MIUI power keeper is enabled, its own whitelist is offered; otherwise
                // the platform's battery optimization exemption is offered.
                if (MiuiPowerHelper.isPowerKeeperEnabled(getContext())) {
                    promptWhitelist();
                } else {
                    promptBatteryOptimization();
                }
            }
        }
    }

    private void promptWhitelist() {
        // No snackbar is shown when the app is already whitelisted.
        if (!MiuiPowerHelper.isWhitelisted(getContext())) {
            showAddToWhitelistSnackbar(view -> MiuiPowerHelper.openWhitelistSettings(getContext()));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void promptBatteryOptimization() {
        // isIgnoringBatteryOptimizations exists only from API 23, so older devices get no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getActivity().getPackageName();
            PowerManager powerManager = (PowerManager) getActivity()
                    .getSystemService(Context.POWER_SERVICE);
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

            if (!isIgnoringBatteryOptimizations) {
                Intent intent = IntentUtils.getBatteryOptimizationIntent(getContext(), true);
                View.OnClickListener clickListener = view -> startActivity(intent);
                showAddToWhitelistSnackbar(clickListener);
            }
        }
    }

    private void showSuspendedSnackbarIfHidden() {
        try {
            // Exceptions, including a snackbar that was never built, are logged rather than
            // thrown.
            if (!suspendedSnackbar.isShown()) {
                suspendedSnackbar.show();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    final void openPickContacts() {
        PickContactsForMucActivity.start(getActivity());
    }

    private String getWhitelistMessage() {
        String appName = getString(R.string.app_name);
        return getString(R.string.snackbar_add_to_whitelist_ph, appName);
    }

    private void initViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        addContactFab = (FloatingActionButton) view.findViewById(R.id.button_add_contact);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.layout_coordinator);

        // Titles must exist before the pager adapter is attached, because setToolbarTitle indexes
        // tabTitles on every page change.
        initTitles();

        final Context context = getContext();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        pagerAdapter = new ContactsPagerAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Clearing the search first means the newly shown page starts from an unfiltered
                // query.
                clearSearch();
                setToolbarTitle(position);
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {  }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);

        tabLayout.setupWithViewPager(mViewPager);

        // Tabs exist only after setupWithViewPager, so the icons are set after it.
        tabLayout.getTabAt(TAB_POS_CONTACTS).setIcon(R.drawable.selector_widget_tab_contacts);
        tabLayout.getTabAt(TAB_POS_RECENT).setIcon(R.drawable.selector_widget_tab_chats);

        // Applies a selectTab call that arrived before tabLayout was assigned.
        selectTab(pendingTab);

        checkWhitelistPrompt();

        // The page listener fires only on changes, so the button for the initially selected tab is
        // set up here.
        onTabSelected(tabLayout.getSelectedTabPosition());

        setupToolbar();

        // Show the tabs tip once, after the first layout pass
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the tabs tip is attempted only on the
                // first layout pass after initViews.
                tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FeatureTips.showContactsTabTip(getActivity(), tabLayout, new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        selectTab(TAB_POS_CONTACTS);
                    }
                });
            }
        });
    }

    public void selectTab(int index) {
        try {
            // A null tabLayout or a missing tab throws here; the index is then kept in pendingTab
            // so initViews selects it later.
            tabLayout.getTabAt(index).select();
        } catch (NullPointerException e) {
            Logger.error(e);
            pendingTab = index;
        }
    }

    // region: setupToolbar
    protected void setupToolbar() {
        // setToolbarTitle reads tabLayout, so this runs after initViews has set the tab up.
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);

        if (mToolbar != null) {
            setToolbarTitle(tabLayout.getSelectedTabPosition());
            mToolbar.setNavigationIcon(R.drawable.navbar_ic_menu_light);
            BaseMaterialActivity activity = (BaseMaterialActivity) getActivity();

            activity.setSupportActionBar(mToolbar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
            }
        }
    }
    // endregion

    public void showAddButtonTutorial() {
        FeatureTips.showCreateGroupTip(getActivity(), addContactFab);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate does not run again on configuration changes,
        // so the page fragments and icons made here carry over.
        setRetainInstance(true);
        initFragments();

        final Context context = getContext();

        addContactIcon = ContextCompat.getDrawable(context, R.drawable.fab_add_contact);
        newChatIcon = ContextCompat.getDrawable(context, R.drawable.ic_floating_button_new_chat);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        // Relies on mToolbar having been set by setupToolbar during initViews.
        mToolbar.setLogo(null);

        MenuItem item = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) item.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change, not only a submit, is sent to the current page.
                return forwardQuery(newText);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(suspendReceiver);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While the navigation drawer is open, search and filter are hidden and any search text is
        // cleared.
        if (getActivity() != null) {
            if (((NavigationActivity) getActivity()).isDrawerOpen()) {
                MenuUtil.hideItems(menu, R.id.action_search);
                MenuUtil.hideItems(menu, R.id.action_filter);
                clearSearch();
            }
        }
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        setHasOptionsMenu(true);
        // Registering here and reading the current account's isSuspended below shows the right
        // state even if no broadcast arrives while resumed.
        scheduleCheck();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(suspendReceiver,
                new IntentFilter("com.ixderia.securechat.Action.ACCOUNT_SUSPEND_STATUS"));
        if (getModel().getCurrentRoom() != null) {
            updateSuspendedState(getModel().getCurrentRoom().isSuspended());
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(suspendReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Clearing on stop also empties the query sent to the current page.
        clearSearch();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }


    /**
     * Implemented by page fragments that react to search text; forwardQuery calls it on the
     * current page for each change.
     */
    public interface SearchQueryListener {
        void onSearchQueryChanged(String query);
    }
}
