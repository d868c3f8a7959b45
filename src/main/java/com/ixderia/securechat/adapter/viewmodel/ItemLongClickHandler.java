/*
 * Long-click listener that keeps one MessageBubbleBinder and one Message2 and hands both, with the
 * pressed view, to the static MessageBubbleBinder.handleItemLongClick.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ItemLongClickHandler implements View.OnLongClickListener {
    private final MessageBubbleBinder adapter;
    private final Message2 item;

    private ItemLongClickHandler (MessageBubbleBinder adapter, Message2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick (View view) {
        // The result goes back to Android unchanged; true marks the long press as consumed.
        return MessageBubbleBinder.handleItemLongClick(this.adapter, this.item, view);
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static View.OnLongClickListener create (MessageBubbleBinder adapter, Message2 item) {
        return new ItemLongClickHandler(adapter, item);
    }
}
