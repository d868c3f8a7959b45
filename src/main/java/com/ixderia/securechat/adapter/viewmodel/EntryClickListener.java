/*
 * Click listener that keeps a MessageBubbleBinder, one FileAttachment and one Message2, and on
 * every click passes all three with the clicked view to the static
 * MessageBubbleBinder.onEntryClick.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;

final class EntryClickListener implements View.OnClickListener {
    private final FileAttachment entry;
    private final Message2 item;
    private final MessageBubbleBinder adapter;

    private EntryClickListener (MessageBubbleBinder adapter, FileAttachment entry, Message2 item) {
        this.adapter = adapter;
        this.entry = entry;
        this.item = item;
    }

    /**
     * Each listener carries its own attachment, so one is needed per attachment view; argument
     * order here is binder, attachment, then message.
     */
    public static View.OnClickListener create (MessageBubbleBinder adapter, FileAttachment entry, Message2 item) {
        return new EntryClickListener(adapter, entry, item);
    }

    @Override
    public void onClick (View view) {
        MessageBubbleBinder.onEntryClick(this.adapter, this.entry, this.item, view);
    }
}
