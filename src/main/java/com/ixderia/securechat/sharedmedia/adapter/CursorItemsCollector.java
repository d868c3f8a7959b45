/*
 * Per-row action for SharedMediaAdapter.loadItems: for each cursor emitted, it calls
 * addItemsFromCursor with the date-label collection shared across the whole load, so each date
 * header is added only once.
 */
package com.ixderia.securechat.sharedmedia.adapter;

import android.database.Cursor;

import java.util.Collection;

import rx.functions.Action1;

final class CursorItemsCollector implements Action1 {
    private final Collection collected;
    private final SharedMediaAdapter adapter;

    private CursorItemsCollector(SharedMediaAdapter sharedMediaAdapter, Collection collection) {
        this.adapter = sharedMediaAdapter;
        this.collected = collection;
    }

    public static Action1 create(SharedMediaAdapter sharedMediaAdapter, Collection collection) {
        return new CursorItemsCollector(sharedMediaAdapter, collection);
    }

    @Override
    public void call(Object o) {
        this.adapter.addItemsFromCursor((Cursor) o, collected);
    }
}
