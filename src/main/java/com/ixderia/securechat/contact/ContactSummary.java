/*
 * Holds one read-only contact row with a selectable state: fromCursor reads the jid,
 * displayed_name and aux_size columns and formats the size with FileSizeUtil before constructing.
 * Only the checked state can change after creation.
 */
package com.ixderia.securechat.contact;

import android.database.Cursor;

import biz.calnovan.FileSizeUtil;

public class ContactSummary {
    private final String jid;
    private final String displayName;
    private final String auxData; // formatted aux size
    /**
     * Starts true, so every summary begins selected until setChecked(false).
     */
    private boolean checked = true;

    public ContactSummary(String jid, String displayName, String auxData) {
        this.jid = jid;
        this.displayName = displayName;
        this.auxData = auxData;
    }

    /**
     * Expects a cursor already positioned on a row; unlike Contact.fromCursor, it does not check
     * for null.
     */
    public static ContactSummary fromCursor(Cursor cursor) {
        int jidIdx = cursor.getColumnIndex("jid");
        int nicknameIdx = cursor.getColumnIndex("displayed_name");
        int auxSizeIdx = cursor.getColumnIndex("aux_size");
        String contactId = cursor.getString(jidIdx);
        String nickname = cursor.getString(nicknameIdx);
        long size = cursor.getLong(auxSizeIdx);
        return new ContactSummary(contactId, nickname, FileSizeUtil.formatSize(size));
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getJid() {
        return jid;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getAuxData() {
        return auxData;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return String.format("{ %s %s %s} ", jid, displayName, auxData);
    }
}
