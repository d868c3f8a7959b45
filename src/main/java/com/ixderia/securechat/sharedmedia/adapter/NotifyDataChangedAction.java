/*
 * Completion action of the cursor subscription in loadItems. After the last row it calls
 * notifyDataSetChanged once, so the list redraws with the full item set.
 */
package com.ixderia.securechat.sharedmedia.adapter;

import rx.functions.Action0;

final class NotifyDataChangedAction implements Action0 {
    private final SharedMediaAdapter adapter;

    private NotifyDataChangedAction(SharedMediaAdapter sharedMediaAdapter) {
        this.adapter = sharedMediaAdapter;
    }

    public static Action0 create(SharedMediaAdapter sharedMediaAdapter) {
        return new NotifyDataChangedAction(sharedMediaAdapter);
    }

    @Override
    public void call() {
        this.adapter.notifyDataSetChanged();
    }
}
