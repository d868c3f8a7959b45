/*
 * Checked-change listener bound to one ContactSummary. It passes each change of its checkbox, with
 * the button and the new state, to ReEncryptContactsAdapter.setSummaryChecked.
 */
package com.ixderia.securechat.adapter;

import android.widget.CompoundButton;

import com.ixderia.securechat.contact.ContactSummary;

/**
 * Keeps a re-encrypt row's summary in step with its checkbox, through
 * ReEncryptContactsAdapter.setSummaryChecked.
 */
final class SummaryCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ContactSummary summary;

    private SummaryCheckedChangeListener(ContactSummary summary) {
        this.summary = summary;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static CompoundButton.OnCheckedChangeListener create(ContactSummary summary) {
        return new SummaryCheckedChangeListener(summary);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ReEncryptContactsAdapter.setSummaryChecked(summary, button, isChecked);
    }
}
