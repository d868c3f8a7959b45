/*
 * Keeps a row checkbox and the check adapter's selected set in step: checking adds the row's JID,
 * unchecking removes it. No refresh is requested, since the checkbox already shows the new state,
 * and a repeated add or a missing remove leaves the set unchanged.
 */
package com.ixderia.securechat.adapter;

import android.widget.CompoundButton;

final class JidCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ContactsCheckAdapter adapter;
    private final String jid;

    private JidCheckedChangeListener(final ContactsCheckAdapter adapter, final String jid) {
        this.adapter = adapter;
        this.jid = jid;
    }

    public static CompoundButton.OnCheckedChangeListener create(
            final ContactsCheckAdapter adapter,
            final String jid) {
        return new JidCheckedChangeListener(adapter, jid);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            adapter.selectedJids.add(jid);
        }else{
            adapter.selectedJids.remove(jid);
        }
    }
}
