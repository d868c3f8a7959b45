/*
 * Lets the user pick contacts from a checkable list and returns them to the caller for request
 * 1001. The start overloads differ only in intent extras: a preselected jid, or the current
 * members to leave out plus the add-users flag and, from a fragment, the room jid. onCreate seeds
 * the selection set the adapter shares, then loads either the occupants list or all contacts. The
 * search box restarts that same loader with the query. The done action or a contact picked outside
 * the list delivers the set, echoing the flag and room jid back.
 */
package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.adapter.ContactsCheckAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks several contacts for a group chat. Answers request 1001 with RESULT_OK and the chosen jids
 * in "selected_contacts_list"; "add_new_users_key" and "room_jid_key" tell the caller to invite
 * them into an existing room instead of creating one.
 */
public class PickContactsForMucActivity extends ContactsAlphabetActivity {

    private static final int REQUEST_PICK = 1001;
    private static final String EXTRA_SELECTED = "PickContactsForMucActivity.EXTRA_SELECTED";
    /**
     * Its presence alone, not its content, switches onCreate and the search to the occupants
     * loader, so callers must use exactly this key.
     */
    private static final String EXTRA_EXCLUDED = "current_occupants_list_key";
    private static final String KEY_SELECTED = "selected_contacts_list";
    private static final String KEY_ADD_NEW_USERS = "add_new_users_key";
    private static final String KEY_ROOM_JID = "room_jid_key";

    /**
     * LinkedHashSet drops a jid added twice and keeps the order of adding, so the result list
     * follows that order. The adapter receives this same set instance.
     */
    private final Set<String> selectedJids = new LinkedHashSet<>();

    private static Intent createIntent(Context context) {
        return new Intent(context, PickContactsForMucActivity.class);
    }

    /**
     * A new group chat.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(createIntent(activity), REQUEST_PICK);
    }

    /**
     * A group chat grown from the one-to-one chat with chatJid, who starts out selected.
     */
    public static void start(Activity activity, String chatJid) {
        ArrayList<String> selected = new ArrayList<>();
        selected.add(chatJid);
        activity.startActivityForResult(createIntent(activity).putStringArrayListExtra(EXTRA_SELECTED, selected),
                REQUEST_PICK);
    }

    /**
     * More people for a room; its present members are left out of the list.
     */
    public static void start(Activity activity, boolean addNewUsers, List<String> memberJids) {
        // No room jid is passed here, so the result carries a null room_jid_key; only the Fragment
        // overload sets one.
        activity.startActivityForResult(createIntent(activity)
                .putExtra(KEY_ADD_NEW_USERS, addNewUsers)
                .putStringArrayListExtra(EXTRA_EXCLUDED, new ArrayList<>(memberJids)), REQUEST_PICK);
    }

    public static void start(Fragment fragment, boolean addNewUsers, String roomJid, List<String> memberJids) {
        fragment.startActivityForResult(createIntent(fragment.getContext())
                .putExtra(KEY_ADD_NEW_USERS, addNewUsers)
                .putExtra(KEY_ROOM_JID, roomJid)
                .putStringArrayListExtra(EXTRA_EXCLUDED, new ArrayList<>(memberJids)), REQUEST_PICK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);
        setupToolbar(true);

        // Only the chatJid overload sets this extra; otherwise the selection starts empty.
        List<String> preselected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (preselected != null) {
            selectedJids.addAll(preselected);
        }
        cursorAdapter = new ContactsCheckAdapter(this, null, selectedJids);
        ((ListView) findViewById(R.id.listview_roster)).setAdapter(cursorAdapter);

        // Whenever the excluded-members extra is present, even with an empty list, the occupants
        // loader is used instead of the contacts loader.
        if (getIntent().hasExtra(EXTRA_EXCLUDED)) {
            initOccupants(getIntent().getStringArrayListExtra(EXTRA_EXCLUDED));
        } else {
            initContactsLoader();
        }
    }

    /**
     * A contact chosen outside the check list (a recent chat) is added to the selection, which is
     * then delivered.
     */
    public void onContactPicked(String barejid) {
        // The set ignores a jid that is already selected, so picking one that is already checked
        // still delivers the selection unchanged.
        selectedJids.add(barejid);
        deliverSelection();
    }

    private void deliverSelection() {
        // With an empty selection there is no result and the screen stays open, so done with
        // nothing ticked does nothing.
        if (selectedJids.isEmpty()) {
            return;
        }
        Intent data = new Intent()
                .putStringArrayListExtra(KEY_SELECTED, new ArrayList<>(selectedJids))
                .putExtra(KEY_ADD_NEW_USERS, getIntent().getBooleanExtra(KEY_ADD_NEW_USERS, false))
                .putExtra(KEY_ROOM_JID, getIntent().getStringExtra(KEY_ROOM_JID));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_forward, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, because
                // filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (getIntent().hasExtra(EXTRA_EXCLUDED)) {
                    // The query is trimmed first, so " ann " filters as "ann".
                    restartOccupantsLoader(newText.trim());
                } else {
                    restartContactsLoader(newText.trim());
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            deliverSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
