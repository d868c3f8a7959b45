/*
 * Click listener that keeps one MessageBubbleBinder and one Contact and, on every click, passes
 * both with the clicked view to the static MessageBubbleBinder.onDetailClick.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.view.View;

import com.ixderia.securechat.contacts3.Contact;

final class DetailClickListener implements View.OnClickListener {
    private final MessageBubbleBinder adapter;
    private final Contact detail;

    private DetailClickListener (MessageBubbleBinder adapter, Contact detail) {
        this.adapter = adapter;
        this.detail = detail;
    }

    /**
     * With the constructor private, instances come only from this factory, typed as
     * View.OnClickListener.
     */
    public static View.OnClickListener create (MessageBubbleBinder adapter, Contact detail) {
        return new DetailClickListener(adapter, detail);
    }

    @Override
    public void onClick (View view) {
        MessageBubbleBinder.onDetailClick(this.adapter, this.detail, view);
    }
}
