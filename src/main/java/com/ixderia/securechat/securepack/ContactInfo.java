/*
 * Plain mutable records for a contact and the raw contact rows linked to it across accounts. Each
 * RawContactEntry can build the Intent that opens its row for editing, either in a secure-pack app
 * or in the system contacts editor.
 */
package com.ixderia.securechat.securepack;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
    /**
     * Sentinel meaning no ID has been set. The edit provider also uses it as the default raw ID
     * when reading a Bundle.
     */
    public static final long NO_ID = Long.MIN_VALUE;
    public String accountName;
    public long contactId = NO_ID;
    public long rawContactId = NO_ID;
    public String syncId;
    public List<RawContactEntry> rawContactEntries = new ArrayList<>();

    public static class RawContactEntry {

        public String accountType;
        public long contactId;
        public long rawContactId;
        public String appName;
        public String packageName;
        public Drawable icon;
        public String accountName;
        public boolean isSecureApp;

        public Intent getEditContactIntent() {
            Intent intent = null;
            Uri contactUri = Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, String.valueOf(rawContactId));
            // Secure-pack entries target their own package with a custom edit action and the
            // raw-contact item MIME type. Other entries use the generic ACTION_EDIT on the same
            // raw contact URI, with an extra asking the editor to finish after saving.
            if (isSecureApp) {
                intent = new Intent("com.ixderia.intent.action.EDIT_CONTACT")
                        .setPackage(packageName)
                        .setDataAndType(contactUri, "vnd.android.cursor.item/raw_contact");
            } else {
                intent = new Intent(Intent.ACTION_EDIT)
                        .setData(contactUri)
                        .putExtra("finishActivityOnSaveCompleted", true);
            }
            return intent;
        }

        @Override
        public String toString() {
            return accountType + " " + rawContactId;
        }
    }
}
