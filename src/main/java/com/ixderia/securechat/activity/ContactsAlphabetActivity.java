/*
 * Base for contact pickers that show roster rows from the content provider in a CursorAdapter
 * supplied by the subclass. Two loaders feed that same adapter: one lists the user's contacts, and
 * the other lists them minus a given list of occupant jids. Subclasses start them with
 * initContactsLoader or initOccupants. They refilter by search text with the restart methods,
 * which put a search clause built from the query into the loader args.
 */
package com.ixderia.securechat.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.CursorAdapter;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.loader.ContactsCursorLoader;

import java.util.ArrayList;

import java8.util.Optional;

public abstract class ContactsAlphabetActivity extends BaseMaterialActivity implements LoaderManager.LoaderCallbacks {
    /**
     * The subclass must set this before any loader delivers, since both loaders swap their cursor
     * into it.
     */
    protected CursorAdapter cursorAdapter;

    /**
     * Occupants to exclude, stored by initOccupants and copied into every bundle from buildArgs;
     * it stays null if initOccupants was never called.
     */
    private ArrayList<String> occupants;

    /**
     * Packs the search clause for the query together with the current occupants, so a restart of
     * either loader carries both.
     */
    private Bundle buildArgs(String constraint) {
        Bundle bundle = new Bundle();
        bundle.putString("ForwardMessageActivity.BUNDLE_QUERY", ChatSqlBuilder.buildSearchWhere(constraint));
        bundle.putStringArrayList("current_occupants_list_key", occupants);
        return bundle;
    }

    protected void initOccupants(ArrayList<String> occupants) {
        this.occupants = occupants;
        Bundle b = new Bundle();
        b.putStringArrayList("current_occupants_list_key", occupants);
        // This first bundle has no search clause, so the excluding loader starts with an empty
        // prefix.
        getSupportLoaderManager().initLoader(4034, b, this);
    }

    private ContactsCursorLoader createContactsLoader(Bundle args) {
        // With null args, as from initContactsLoader, or with no query entry, the prefix is empty
        // and only the roster clause applies.
        final String defSqlBase = Optional.ofNullable(args)
                .map(bundle -> bundle.getString("ForwardMessageActivity.BUNDLE_QUERY")).orElse("");
        final long userId = SecureChat.getModel().getUserAccount().getRowId();
        String sqlQuery = defSqlBase + ChatSqlBuilder.userRosterWhere(userId);

        if (isAlphabetIndexEnabled()) sqlQuery += " AND subscribe_status = 105";
        // The final selection is the search clause, the roster clause for this user and the
        // filters above; rows are grouped by jid and sorted by displayed name ignoring case.
        sqlQuery += " AND is_room = 0  GROUP BY jid";
        biz.calnovan.Logger.debug("userId: %d ; selection: %s", userId, sqlQuery);
        return new ContactsCursorLoader(this,
                SecureChatProvider.rosterUri, null, sqlQuery, null, "displayed_name COLLATE NOCASE ");
    }

    private ContactsCursorLoader createExcludingLoader(Bundle args) {
        // The excluded jids are joined as quoted values to fill the NOT IN list below.
        final String exceptedOccupantsJoined = JidUtils.joinQuoted(args.getStringArrayList("current_occupants_list_key"));
        final long userId = SecureChat.getModel().getUserAccount().getRowId();
        final String defSqlBase = Optional.ofNullable(args)
                .map(bundle -> bundle.getString("ForwardMessageActivity.BUNDLE_QUERY")).orElse("");
        String sqlQuery = defSqlBase + ChatSqlBuilder.userRosterWhere(userId);

        if (isAlphabetIndexEnabled()) sqlQuery += " AND subscribe_status = 105";
        sqlQuery += " AND is_room = 0  AND jid NOT IN (" + exceptedOccupantsJoined + ") GROUP BY jid";

        return new ContactsCursorLoader(this,
                SecureChatProvider.rosterUri, null,
                sqlQuery, null, "displayed_name COLLATE NOCASE ");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 4017:
                return this.createContactsLoader(args);
            case 4034:
                return this.createExcludingLoader(args);
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * Both known ids put their cursor into the same adapter; an unknown id returns before the
     * adapter is notified.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        if (loader == null) return;
        switch (loader.getId()) {
            case 4017:
                cursorAdapter.swapCursor(data);
                break;
            case 4034:
                cursorAdapter.swapCursor(data);
                break;
            default:
                return;
        }
        cursorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Returns true here, so the subscribe_status filter applies unless a subclass overrides this.
     */
    protected boolean isAlphabetIndexEnabled() {
        return true;
    }

    protected void initContactsLoader() {
        getSupportLoaderManager().initLoader(4017, null, this);
    }


    /**
     * restartLoader discards the previous loader, so each query change reloads with the new search
     * clause.
     */
    protected void restartContactsLoader(String query) {
        getSupportLoaderManager().restartLoader(4017, buildArgs(query), this);
    }

    protected void restartOccupantsLoader(String query) {
        getSupportLoaderManager().restartLoader(4034, buildArgs(query), this);
    }
}
