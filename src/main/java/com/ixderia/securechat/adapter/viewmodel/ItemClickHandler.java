/*
 * Click listener that keeps one MessageBubbleBinder and one Message2 and, on every click, passes
 * both with the clicked view to the static MessageBubbleBinder.handleItemClick.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ItemClickHandler implements View.OnClickListener {
    private final MessageBubbleBinder adapter;
    private final Message2 item;

    private ItemClickHandler (MessageBubbleBinder adapter, Message2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick (View view) {
        MessageBubbleBinder.handleItemClick(this.adapter, this.item, view);
    }

    /**
     * The constructor is private, so instances come only from this factory, typed as
     * View.OnClickListener.
     */
    public static View.OnClickListener create (MessageBubbleBinder adapter, Message2 item) {
        return new ItemClickHandler(adapter, item);
    }
}
