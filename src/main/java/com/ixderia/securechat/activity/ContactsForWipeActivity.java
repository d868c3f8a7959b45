/*
 * Screen for choosing the set of contact jids stored on the user account. It fills the inherited
 * adapter with a check adapter seeded from the account's current jids, lists contacts through the
 * base contacts loader, and reloads on each search change. Done writes the selection back to the
 * account and closes the screen.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.ContactsCheckAdapter;
import com.ixderia.securechat.session.UserAccount;

import java.util.HashSet;
import java.util.Set;

public class ContactsForWipeActivity extends ContactsAlphabetActivity {
    private ListView listviewRoster;

    private SearchView mSearchView;
    private Toolbar mToolbar;
    private UserAccount rosterModel;

    /**
     * Starts as a copy of the account's jids and is handed to the adapter; whatever it holds when
     * Done is tapped is what gets stored.
     */
    private Set<String> selectedContacts;


    public static void start(Context context) {
        context.startActivity(new Intent(context, ContactsForWipeActivity.class));
    }

    private void initViews() {
        rosterModel = SecureChat.getModel().getUserAccount();
        selectedContacts = new HashSet<>(rosterModel.getContactJids());
        // The adapter must exist before initContactsLoader runs, because loaded cursors are
        // swapped into it.
        cursorAdapter = new ContactsCheckAdapter(this, null, selectedContacts);

        listviewRoster = (ListView) findViewById(R.id.listview_roster);
        listviewRoster.setAdapter(cursorAdapter);
    }


    private void confirmWipe() {
        rosterModel.setContactJids(selectedContacts);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);
        setupToolbar();
        // Views are looked up only after setContentView, and the adapter is set before the loader
        // starts.
        initViews();

        initContactsLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_forward, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                confirmWipe();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        // The search view is taken from the menu each time the menu is prepared, and a new
        // listener is set on it.
        final SearchView searchView = mSearchView = (SearchView) itemSearch.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each change restarts the contacts loader with the trimmed text; submitting does
                // nothing extra.
                restartContactsLoader(query.trim());
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    private void setupToolbar() {
        mToolbar = setupToolbar(true);
    }
}
