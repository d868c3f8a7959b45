/*
 * Shows the signed-in account's roster entries active in the last 14 days, plus subscribed rooms,
 * in a list filled by one cursor loader with id 4112. onResume starts the loader, and each search
 * query restarts it with a new filter. onCreateLoader builds the filter, and the loader callbacks
 * swap the cursor into the adapter and refresh the empty view. initViews must run first, because
 * every loader callback uses the adapter it creates. A tapped contact is passed on to whichever
 * supported activity hosts the fragment.
 */
package com.ixderia.securechat.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.PickContactsForMucActivity;
import com.ixderia.securechat.adapter.ContactItemListener;
import com.ixderia.securechat.adapter.ContactsCursorAdapter;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.dialog.ContactSheetDialogFragment;
import com.ixderia.securechat.loader.ContactsCursorLoader;
import com.ixderia.widget.EmptyContactView;
import biz.calnovan.Logger;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

public class ContactsRecentFragment extends ContactsBaseFragment
		implements LoaderManager.LoaderCallbacks, ContactsHostFragment.SearchQueryListener
{
	public static Fragment newInstance()
	{
		return new ContactsRecentFragment();
	}

	private ContactsCursorAdapter contactsAdapter;

	EmptyContactView emptyView;

	/**
	 * Sends the empty-view refresh through the activity, so the view changes happen on the UI
	 * thread.
	 */
	private void updateEmptyViewOnUiThread()
	{
		getActivity().runOnUiThread(this::updateEmptyView);
	}

	/** Shows the default empty state without a search query, otherwise the "no results" state */
	private void updateEmptyView()
	{
		// A missing search view and an empty query both count as "no search", which shows the
		// default empty state.
		if (Optional.ofNullable(mSearchView).map(searchView -> searchView.getQuery())
				.map(TextUtils::isEmpty).orElse(true))
		{
			emptyView.showContactsMode();
		}
		else
		{
			emptyView.showNotFoundMode();
			emptyView.setTextNotFound(getString(R.string.textview_no_results));
		}
	}

	private String buildContactsQuery(String query)
	{
		UserAccount userAccount = getUserAccount();
		// hasPin is true only when the account has a PIN and the typed query matches it.
		boolean hasPin = userAccount.hasPin() && userAccount.getPin().matchesPassword(query);
		return ChatSqlBuilder.buildHiddenFilterWhere(query, hasPin);
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
	{
		if (loader == null)
		{
			return;
		}
		switch (loader.getId())
		{
			// 4112 is the one loader id that onCreateLoader, onLoaderReset, onResume and
			// onSearchQueryChanged also use.
			case 4112:
				contactsAdapter.swapCursor(cursor);
				updateEmptyViewOnUiThread();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSearchQueryChanged(String query)
	{
		try
		{
			UserAccount userAccount = getUserAccount();
			// A null query or a missing account leaves the current list as it is. Any exception is
			// only logged.
			if (query != null && userAccount != null)
			{
				query = buildContactsQuery(query);

				Bundle bundle = new Bundle();
				bundle.putString("ContactsRecentFragment.BUNDLE_QUERY", query);
				// restartLoader replaces the running loader, and onCreateLoader reads the filter
				// back from the bundle under the same key.
				getLoaderManager().restartLoader(4112, bundle, this);
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Builds the adapter and views here, so they exist before onResume starts the loader.
		initViews(getView());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		ContactsCursorLoader cursorLoader = null;
		switch (id)
		{
			case 4112:
				// With no bundle, as on the first start from onResume, the filter is built for an
				// empty query. With no account, the filter is an empty string.
				String selection = Optional.ofNullable(args)
						.map(bundle -> bundle.getString("ContactsRecentFragment.BUNDLE_QUERY"))
						.orElseGet(() -> getUserAccount() == null ? "" : buildContactsQuery(""));
				UserAccount userAccount = getUserAccount();
				if (userAccount != null)
				{
					long loggedInAccountId = userAccount.getRowId();
					// 14 days is 14 × 86,400,000 = 1,209,600,000 ms before now.
					long twoWeeksPrior = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14L);

					// contacts active within the last two weeks, plus subscribed rooms
					selection += ChatSqlBuilder.userRosterWhere(loggedInAccountId)
							+ " AND (last_activity_time > " + twoWeeksPrior
							+ " OR (subscribe_status = 103 AND is_room = 1 )) GROUP BY jid";
					cursorLoader = new ContactsCursorLoader(getContext(), SecureChatProvider.ROSTER_URI,
							null, selection, null, "subscribe_status , last_activity_time DESC");
				}
				break;
			default:
				break;
		}
		// Returns null when there is no account or the id is not 4112.
		return cursorLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_contacts_list, container, false);
	}

	@Override
	public void onLoadFinished(Loader loader, Object object)
	{
		onCursorLoaded(loader, (Cursor) object);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		switch (loader.getId())
		{
			case 4112:
				// Releases the adapter's cursor when the loader is reset.
				contactsAdapter.swapCursor(null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.action_filter);
		if (item != null)
		{
			// Hides the filter action while this list is shown.
			item.setVisible(false);
		}
	}

	@Override
	public void onResume()
	{
		// Requests the options menu before super.onResume, so onPrepareOptionsMenu runs for this
		// fragment.
		setHasOptionsMenu(true);
		super.onResume();
		if (getUserAccount() != null)
		{
			// initLoader reuses a loader that already exists with this id, so a filter set by a
			// search is kept across resumes.
			getLoaderManager().initLoader(4112, null, this);
		}
	}

	/** Init views */
	protected void initViews(View view)
	{
		emptyView = (EmptyContactView) view.findViewById(R.id.empty_view);
		emptyView.setImage(R.drawable.ic_chats_empty);
		emptyView.setTextAction(getString(R.string.textview_no_recent));
		emptyView.setTextSummary(getString(R.string.empty_string));
		// Shows a not-found state with loading text until the first load calls updateEmptyView.
		emptyView.setTextNotFound(getString(R.string.textview_no_results_loading));
		emptyView.showNotFoundMode();
		emptyView.setActionListener(v -> { if (getActivity() instanceof HostCallback) ((HostCallback) getActivity()).canSelectItem(1); });

		// Starts without a cursor; onCursorLoaded supplies one through swapCursor.
		contactsAdapter =
				new ContactsCursorAdapter(
						null, getContext(),
						contactItemListener);

		final ListView listViewContacts = (ListView) view.findViewById(R.id.listview_contacts);
		// The list shows emptyView whenever the adapter has no rows.
		listViewContacts.setEmptyView(emptyView);
		listViewContacts.setAdapter(contactsAdapter);

	}
	protected final ContactItemListener contactItemListener = new ContactItemListener()
	{
		@Override
		public void onContactInfo(String bareJid, int contactType, String name, boolean isRoom)
		{
			// Opens the contact sheet for the entry, tagged "CSDF.TAG" in the fragment manager.
			ContactSheetDialogFragment.newInstance(bareJid, name, isRoom)
					.show(getFragmentManager(), "CSDF.TAG");
		}

		@Override
		public void onContactClick(String barejid, int contactType, boolean isRoom, boolean startChat, String name)
		{
			// Runs the base-class hook before the selection is handed on.
			beforeContactSelected();

			// If the activity is neither a HostCallback nor a PickContactsForMucActivity, a tap
			// does nothing beyond beforeContactSelected.
			FragmentActivity activity = getActivity();

			// the selection is handed to the hosting activity
			if(activity instanceof HostCallback)
			{
				((HostCallback) getActivity()).onQueryRequested(barejid, isRoom, false);
			}
			else if(activity instanceof PickContactsForMucActivity)
			{
				((PickContactsForMucActivity) getActivity()).onContactPicked(barejid);
			}

		}
	};

}
