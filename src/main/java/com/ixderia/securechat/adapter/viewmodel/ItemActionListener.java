/*
 * Click listener that keeps one MessageBubbleBinder and one Message2 and, on every click, passes
 * both with the clicked view to the static MessageBubbleBinder.onItemAction.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ItemActionListener implements View.OnClickListener {
    private final MessageBubbleBinder adapter;
    private final Message2 item;

    private ItemActionListener (MessageBubbleBinder adapter, Message2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * The constructor is private, so this factory is the only way to build one, returned as
     * View.OnClickListener.
     */
    public static View.OnClickListener create (MessageBubbleBinder adapter, Message2 item) {
        return new ItemActionListener(adapter, item);
    }

    @Override
    public void onClick (View view) {
        MessageBubbleBinder.onItemAction(this.adapter, this.item, view);
    }
}
