/*
 * Click listener that keeps one MessageBubbleBinder and one Message2 and, on every click, passes
 * both with the clicked view to the static MessageBubbleBinder.onContactClick.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ContactClickListener implements View.OnClickListener {
    private final MessageBubbleBinder adapter;
    private final Message2 item;

    private ContactClickListener (MessageBubbleBinder adapter, Message2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * The constructor is private, so callers build instances only here and see just the
     * View.OnClickListener type.
     */
    public static View.OnClickListener create (MessageBubbleBinder adapter, Message2 item) {
        return new ContactClickListener(adapter, item);
    }

    @Override
    public void onClick (View view) {
        MessageBubbleBinder.onContactClick(this.adapter, this.item, view);
    }
}
