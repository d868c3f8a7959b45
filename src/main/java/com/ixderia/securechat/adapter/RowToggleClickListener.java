/*
 * Click listener bound to one re-encrypt row's holder. It hands each tap on to
 * ReEncryptContactsAdapter.toggleCheckbox together with the tapped view.
 */
package com.ixderia.securechat.adapter;

import android.view.View;

/**
 * Lets a tap on a re-encrypt row toggle its checkbox, through ReEncryptContactsAdapter.toggleCheckbox.
 */
final class RowToggleClickListener implements View.OnClickListener {
    private final ReEncryptContactsAdapter.ViewHolder holder;

    /**
     * Private, so instances come only from create.
     */
    private RowToggleClickListener(ReEncryptContactsAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(ReEncryptContactsAdapter.ViewHolder holder) {
        return new RowToggleClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        ReEncryptContactsAdapter.toggleCheckbox(holder, view);
    }
}
