/*
 * Lets the user tick contacts in a searchable list and start a ChatBotRunnable for them. onCreate
 * reuses the forward-message layout, sets up the toolbar, attaches a ContactsCheckAdapter that
 * shares the selectedContacts set, and starts the parent's contacts loader. Typing in the search
 * box restarts that loader with the trimmed query, and the done action hands the set to the
 * runnable and closes the screen.
 */
package com.ixderia.securechat.activity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.ContactsCheckAdapter;
import com.ixderia.securechat.connection.ChatBotRunnable;

import java.util.HashSet;
import java.util.Set;

public class ChatBotActivity extends ContactsAlphabetActivity {

    private ListView listviewRoster;
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private Set<String> selectedContacts;

    private void initRoster() {
        // The same set instance goes to the adapter, and submitSelection reads it, so the two must
        // share one object.
        selectedContacts = new HashSet<>();
        // The adapter starts with no cursor; rows appear once the contacts loader delivers data.
        cursorAdapter = new ContactsCheckAdapter(this, null, selectedContacts);

        listviewRoster = (ListView) findViewById(R.id.listview_roster);
        listviewRoster.setAdapter(cursorAdapter);
    }

    private void initToolbar() {
        mToolbar = setupToolbar(true);
    }

    private void submitSelection() {
        // With nothing selected the done action does nothing and the screen stays open.
        if (!selectedContacts.isEmpty()) {
            new ChatBotRunnable(selectedContacts, 500);
            SecureChat.getInstance().showShortToast("Bot Activated");
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_message);
        initToolbar();

        initRoster();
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
                submitSelection();
                break;
        }

        // Done still falls through to the parent handler, even after finish has been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the query listener is set again and replaces the
        // previous one.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                restartContactsLoader(newText.trim());
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submitted query to the search view's default handling;
                // filtering already happens as the text changes.
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }
}
