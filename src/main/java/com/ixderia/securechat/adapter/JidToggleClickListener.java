/*
 * Toggles one JID's membership in the select adapter's shared set on each tap, removing it if
 * present and adding it otherwise, then asks the adapter to rebind all rows so they reflect the
 * new selection.
 */
package com.ixderia.securechat.adapter;

import android.view.View;

final class JidToggleClickListener implements View.OnClickListener {
    private final ContactsSelectAdapter adapter;
    private final String jid;

    private JidToggleClickListener(final ContactsSelectAdapter adapter, final String jid) {
        this.adapter = adapter;
        this.jid = jid;
    }

    public static View.OnClickListener create(
            final ContactsSelectAdapter adapter,
            final String jid) {
        return new JidToggleClickListener(adapter, jid);
    }

    @Override
    public void onClick(final View view) {
        if (adapter.selectedJids.contains(jid)) {
            adapter.selectedJids.remove(jid);
        } else {
            adapter.selectedJids.add(jid);
        }
        adapter.notifyDataSetChanged();
    }
}
