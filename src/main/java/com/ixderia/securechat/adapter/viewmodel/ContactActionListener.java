/*
 * Click listener that keeps one MessageBubbleBinder and one Message2 and, on every click, passes
 * both with the clicked view to the static MessageBubbleBinder.onContactAction.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.Message2;

final class ContactActionListener implements View.OnClickListener {
    private final MessageBubbleBinder adapter;
    private final Message2 item;

    private ContactActionListener (MessageBubbleBinder adapter, Message2 item) {
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * The constructor is private, so this factory is the only way to build one; callers get only
     * the View.OnClickListener type.
     */
    public static View.OnClickListener create (MessageBubbleBinder adapter, Message2 item) {
        return new ContactActionListener(adapter, item);
    }

    @Override
    public void onClick (View view) {
        MessageBubbleBinder.onContactAction(this.adapter, this.item, view);
    }
}
