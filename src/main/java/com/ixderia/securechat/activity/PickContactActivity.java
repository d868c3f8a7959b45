/*
 * Shows the roster in a list without an alphabet index, filtered by the search box. When a contact
 * is tapped, it asks for confirmation before returning that contact's JID to the caller. The
 * confirmed JID goes back under the "contact" extra with RESULT_OK, and the activity finishes.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.adapter.ContactsAdapter;
import com.ixderia.securechat.dialog.ConfirmDialog;
import com.ixderia.securechat.contact.Contact;

/**
 * Lets the user pick a contact to share and returns its JID as the result.
 */
public class PickContactActivity extends ContactsAlphabetActivity {
    private Toolbar mToolbar;

    /**
     * Only the positive button sets a result and finishes; cancelling leaves the picker open.
     */
    final void confirmShareContact(Contact contact) {
        ConfirmDialog.newInstanceWithButtons(
                getString(R.string.action_share_contact),
                getString(R.string.share_contact_confirm_message, contact.getDisplayName()),
                getString(R.string.share), getString(R.string.dialog_cancel)).
                setPositiveCallback(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("contact", contact.getJid());
                    setResult(RESULT_OK, intent);
                    finish();
                }).
                show(getSupportFragmentManager(), "ConfirmDialog");
    }

    private void setupContactList() {
        // Built with no cursor; the loader started in onCreate supplies the rows later.
        cursorAdapter = new ContactsAdapter(this, null, null);

        final ListView listView = (ListView) findViewById(R.id.listview_roster);
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Cursor item = (Cursor) cursorAdapter.getItem(position);

            if (item != null) {
                // Moves the cursor to the tapped row before reading it. The JID read there is then
                // looked up again in the model to get the contact to confirm.
                item.moveToPosition(position);
                String jid = Contact.fromCursor(item).getJid();
                confirmShareContact(getModel().getContactById(jid));
            }
        });
    }

    private void setupToolbar() {
        mToolbar = setupToolbar(true);
    }

    @Override
    protected boolean isAlphabetIndexEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);
        setupToolbar();
        setupContactList();

        initContactsLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_forward, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        // The done action is hidden because a tap on a contact completes the pick.
        menu.findItem(R.id.action_done).setVisible(false);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change restarts the loader with the trimmed query; returning false
                // keeps the search view's default handling.
                restartContactsLoader(newText.trim());
                return false;
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }
}
