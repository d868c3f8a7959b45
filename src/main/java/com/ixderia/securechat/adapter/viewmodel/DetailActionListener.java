/*
 * Click listener that keeps one MessageBubbleBinder and one Contact and, on every click, passes
 * both with the clicked view to the static MessageBubbleBinder.onDetailAction.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.contacts3.Contact;

final class DetailActionListener implements View.OnClickListener {
    private final MessageBubbleBinder adapter;
    private final Contact detail;

    private DetailActionListener (MessageBubbleBinder adapter, Contact detail) {
        this.adapter = adapter;
        this.detail = detail;
    }

    /**
     * The constructor is private, so this factory is the only way to build one; it returns the
     * plain View.OnClickListener type.
     */
    public static View.OnClickListener create (MessageBubbleBinder adapter, Contact detail) {
        return new DetailActionListener(adapter, detail);
    }

    @Override
    public void onClick (View view) {
        MessageBubbleBinder.onDetailAction(this.adapter, this.detail, view);
    }
}
