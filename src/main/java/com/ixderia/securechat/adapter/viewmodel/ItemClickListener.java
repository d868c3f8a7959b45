/*
 * Click listener holding only a Message2; each click calls the static
 * MessageBubbleBinder.onItemClick with that message and the clicked view.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ItemClickListener implements View.OnClickListener {
    private final Message2 item;

    private ItemClickListener(Message2 item) {
        this.item = item;
    }

    public static View.OnClickListener create(Message2 item) {
        return new ItemClickListener(item);
    }

    @Override
    public void onClick(View view) {
        // No binder instance is kept or passed, since this static call takes just the message and
        // view.
        MessageBubbleBinder.onItemClick(item, view);
    }
}
