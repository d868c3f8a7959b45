/*
 * Long-click listener that keeps one MessageBubbleBinder and one Message2 and hands both, with the
 * pressed view, to the static MessageBubbleBinder.onItemLongClick.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ItemLongClickListener implements View.OnLongClickListener {
    private final MessageBubbleBinder adapter;
    private final Message2 item;

    private ItemLongClickListener (MessageBubbleBinder adapter, Message2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    public static View.OnLongClickListener create (MessageBubbleBinder adapter, Message2 item) {
        // The constructor is private, so instances come only from this factory, typed as
        // View.OnLongClickListener.
        return new ItemLongClickListener(adapter, item);
    }

    @Override
    public boolean onLongClick (View view) {
        // Android receives this boolean as is; true marks the long press as consumed.
        return MessageBubbleBinder.onItemLongClick(this.adapter, this.item, view);
    }
}
