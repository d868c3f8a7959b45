/*
 * Long-click listener that keeps one MessageBubbleBinder and one Message2 and hands both, with the
 * pressed view, to the static MessageBubbleBinder.onContactLongClick.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ContactLongClickListener implements View.OnLongClickListener {
    private final MessageBubbleBinder adapter;
    private final Message2 item;

    private ContactLongClickListener (MessageBubbleBinder adapter, Message2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    public static View.OnLongClickListener create (MessageBubbleBinder adapter, Message2 item) {
        return new ContactLongClickListener(adapter, item);
    }

    @Override
    public boolean onLongClick (View view) {
        // This boolean goes straight back to Android, where true marks the long press as consumed
        // and false lets it go on to other handling.
        return MessageBubbleBinder.onContactLongClick(this.adapter, this.item, view);
    }
}
