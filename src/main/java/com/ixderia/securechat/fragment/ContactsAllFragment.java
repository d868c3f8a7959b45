/*
 * Shows the account's roster contacts, excluding rooms, as a vertical list and a horizontal strip,
 * narrowed by the search text and an all/online filter toggle. queryContacts turns the search
 * text, filter mode and account into a selection string and hands it to a SortedItemsLoader, which
 * reports back through onResult with a list of Contact. showContacts then fills both adapters, the
 * empty view and the helper layout. The loader is created on demand and destroyed in onPause, and
 * onResume re-runs the query with whatever text the search view holds.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ContactAddActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.adapter.ContactItemListener;
import com.ixderia.securechat.adapter.ContactsRecyclerAdapter;
import com.ixderia.securechat.adapter.FavoriteContactsAdapter;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.dialog.ContactSheetDialogFragment;
import com.ixderia.securechat.dialog.NonSgSheetDialogFragment;
import com.ixderia.securechat.loader.ObservingCursorLoader;
import com.ixderia.securechat.loader.SortedItemsLoader;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.widget.EmptyContactView;

import biz.calnovan.common.lang.ValueSelector;
import biz.calnovan.Logger;

import java.util.List;

import java8.util.Optional;

@SuppressWarnings("WeakerAccess")
public class ContactsAllFragment extends ContactsBaseFragment implements
        ContactsHostFragment.SearchQueryListener,
        ObservingCursorLoader.ResultCallback {

    /**
     * filterMode always holds one of these two values; toggleFilter flips between them, and both
     * buildQuery and updateEmptyState read it.
     */
    private static final int FILTER_ALL_CONTACTS = 501;
    private static final int FILTER_ONLINE_CONTACTS = 502;

    private ContactsRecyclerAdapter contactsAdapter;
    private EmptyContactView emptyView;
    private SortedItemsLoader contactsLoader;
    private int filterMode = FILTER_ALL_CONTACTS;

    private FavoriteContactsAdapter horizontalAdapter;
    private RecyclerView horizontalRecyclerView;
    private LinearLayout helperLayout;

    /**
     * Chooses what the empty view shows once a result arrives; a null search view counts as an
     * empty query. If the roster map itself is empty, the add-contact mode is shown and the chosen
     * string is not used.
     */
    private void updateEmptyState(boolean hasItems) {
        boolean isOnlineFilterActive = filterMode == FILTER_ONLINE_CONTACTS;

        if (hasItems) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.VISIBLE);

        boolean isContactListEmpty = getModel().getContactMap().isEmpty();
        boolean isQueryEmpty = Optional
                .ofNullable(mSearchView)
                .map(SearchView::getQuery)
                .map(TextUtils::isEmpty)
                .orElse(true);

        // The two conditions never hold together, because one needs an empty query and the other a
        // non-empty one. Examples: online filter on with no text gives the no-online-contacts
        // text; any typed text gives no results; the all filter with no text falls to the loading
        // text.
        @StringRes int stringResourceId = new ValueSelector<Integer>()
                // No results with active online filter
                .when(Integer.valueOf(R.string.textview_no_online_contacts), isOnlineFilterActive && isQueryEmpty)
                .when(R.string.textview_no_results, !isQueryEmpty)
                .orElse(R.string.textview_no_results_loading);

        if (isContactListEmpty) {
            emptyView.showContactsMode();
        } else {
            emptyView.showNotFoundMode();
            emptyView.setTextNotFound(getString(stringResourceId));
        }
    }

    // Status 103 marks items that react to neither action
    protected final ContactItemListener itemListener = new ContactItemListener() {
        @Override
        public void onContactInfo(String jid, int onlineStatus, String itemName, boolean isLocal) {
            // The same sheet tag is shared with the other dialog shown by onContactClick.
            if (onlineStatus != 103) {
                ContactSheetDialogFragment.newInstance(jid, itemName, isLocal).show(getFragmentManager(), "CSDF.TAG");
            }
        }

        @Override
        public void onContactClick(String jid, int onlineStatus, boolean isContact, boolean newMessage, String itemName) {
            // Any status other than 103 hides the keyboard first. The chat opens only when a new
            // message is flagged together with status 105; every other combination shows the sheet
            // dialog instead.
            if (onlineStatus != 103) {
                hideKeyboard();
                if (newMessage && onlineStatus == 105) {
                    openContact(jid, isContact);
                } else {
                    NonSgSheetDialogFragment.newInstance(jid, itemName).show(getFragmentManager(), "CSDF.TAG");
                }
            }
        }
    };

    /**
     * Runs from onPrepareOptionsMenu, so the icon and title follow filterMode after toggleFilter
     * invalidates the menu.
     */
    private void updateFilterItem(@NonNull MenuItem filteroption) {
        switch (filterMode) {
            case FILTER_ONLINE_CONTACTS: {
                filteroption.setIcon(R.drawable.navbar_ic_online_contact_light);
                filteroption.setTitle(getString(R.string.action_filter_not_offline));
                break;
            }
            case FILTER_ALL_CONTACTS: {
                filteroption.setIcon(R.drawable.navbar_ic_all_contact_light);
                filteroption.setTitle(getString(R.string.action_filter_all));
                break;
            }
        }
    }

    // region: buildQuery
    private String buildQuery(String  query, boolean orderByLastMessage) {
        String filterQuery = "";
        UserAccount account = getCurrentAccount();

        // Returns an empty string when there is no query text or no account, and queryContacts
        // then appends the roster conditions to it.
        if (query == null || account == null) {
            return filterQuery;
        }

        boolean onlyOnline = filterMode == FILTER_ONLINE_CONTACTS;
        // isPin is true only when the account has a PIN and the search text matches its password;
        // the builder receives it together with the filter flags.
        boolean isPin = account.hasPin() && account.getPin().matchesPassword(query);

        return ChatSqlBuilder.buildContactFilterWhere(query, onlyOnline, isPin, orderByLastMessage);
    }
    // endregion
    // region: openContact

    private void openContact(String jid, boolean isContact) {
        ((NavigationActivity) getActivity()).onQueryRequested(jid, isContact, false);
    }

    // endregion
    // region: applyCurrentQuery

    private void applyCurrentQuery() {
        // Before the options menu creates the search view, this falls back to an empty string, so
        // the query still runs.
        String query = Optional.ofNullable(mSearchView)
                .map(SearchView::getQuery)
                .map(CharSequence::toString)
                .orElse("");
        queryContacts(query);
    }
    // endregion
    public static Fragment newInstance() { return new ContactsAllFragment(); }

    /**
     * Needs getView() to be non-null, so it runs from onActivityCreated after onCreateView has
     * inflated the layout. Both adapters share itemListener, so taps in the vertical list and in
     * the strip behave the same way.
     */
    protected void initViews() {
        emptyView = (EmptyContactView) getView().findViewById(R.id.empty_view);
        emptyView.setImage(R.drawable.ic_contacts_empty);
        emptyView.setTextAction(getString(R.string.action_add_a_contact));
        emptyView.setTextSummary(getString(R.string.summary_not_have_contacts));
        emptyView.showNotFoundMode();
        emptyView.setActionListener(view -> ContactAddActivity.launch(view.getContext()));

        contactsAdapter = new ContactsRecyclerAdapter(this.getContext(), itemListener);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.listview_contacts);
        recyclerView.setAdapter(contactsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        helperLayout = (LinearLayout) getView().findViewById(R.id.layout_helper);

        horizontalRecyclerView = (RecyclerView)getView().findViewById(R.id.recycler_view_contacts);
        horizontalRecyclerView.setHasFixedSize(true);
        horizontalRecyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontalRecyclerView.setLayoutManager(HorizontalLayout);

        horizontalAdapter = new FavoriteContactsAdapter(getContext(),itemListener);

        horizontalRecyclerView.setAdapter(horizontalAdapter);
    }

    public void queryContacts(String query) {
        UserAccount account = getCurrentAccount();

        // A query arriving while the fragment is hidden, paused or without an account is dropped;
        // onResume issues a new one later.
        if (!isVisible() || !isResumed() || account == null) {
            return;
        }

        // The loader is released in onPause, so the first query after each resume builds a new
        // one.
        if (contactsLoader == null) {
            contactsLoader = new SortedItemsLoader(getContext(), this);
        }

        query = buildQuery(query, false);
        long accountId = account.getRowId();
        Logger.debug("userId: %d ; query: %s", accountId, query);

        // The roster, room and grouping clauses are appended to the selection text. GROUP BY jid
        // collapses rows that share a jid into one, and results are sorted by displayed_name,
        // ignoring case.
        query += ChatSqlBuilder.buildRosterFilterWhere(accountId, false);
        query += " AND is_room = 0 " ;
        query += " GROUP BY jid";

        contactsLoader.setQuery(SecureChatProvider.ROSTER_URI, null, query, null, "displayed_name COLLATE NOCASE ");
    }

    @Override
    public void onResult(Object result) {
        // Relies on the loader delivering a List of Contact; any other type fails here with a
        // ClassCastException.
        @SuppressWarnings("unchecked") List<Contact> items = (List<Contact>) result;
        showContacts(items);
    }

    @Override
    public void onSearchQueryChanged(String query) {
        queryContacts(query);
    }

    protected ChatService getModel() {
        return SecureChat.getModel();
    }

    protected void releaseLoader() {
        // Nulling the field makes the next queryContacts create a fresh loader rather than reuse a
        // destroyed one.
        if (contactsLoader != null) {
            contactsLoader.destroy();
            contactsLoader = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_list_1, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                toggleFilter();
                break;
        }
        // The item is still passed to super, so other handlers also see the filter selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseLoader();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem filterOption = menu.findItem(R.id.action_filter);

        if (filterOption != null) {
            updateFilterItem(filterOption);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        setHasOptionsMenu(true);
        super.onResume();


        // Reloads the list after the loader was released in onPause, using the text the search
        // view currently holds.
        applyCurrentQuery();
    }

    private void toggleFilter() {
        filterMode = filterMode == FILTER_ALL_CONTACTS ? FILTER_ONLINE_CONTACTS : FILTER_ALL_CONTACTS;
        // Invalidating the menu leads to onPrepareOptionsMenu, which updates the filter icon and
        // title to match the new mode.
        getActivity().supportInvalidateOptionsMenu();


        // Unlike applyCurrentQuery, this reads mSearchView without a null check, so it relies on
        // the options menu having been created.
        String query = mSearchView.getQuery().toString();
        queryContacts(query);
    }

    public void showContacts(List<Contact> items) {

        contactsAdapter.setItems(items);
        // The empty state depends on the size of the list, while the helper layout below depends
        // on the horizontal adapter's own item count.
        updateEmptyState(!items.isEmpty());

        horizontalAdapter.setItems(items);

        if(horizontalAdapter.getItemCount() > 0){
            helperLayout.setVisibility(View.VISIBLE);
        } else {
            helperLayout.setVisibility(View.GONE);
        }
    }


}
