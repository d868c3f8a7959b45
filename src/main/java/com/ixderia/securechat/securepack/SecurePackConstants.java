/*
 * Holds the shared identifiers used with the sibling secure apps and the contacts provider: intent
 * actions, contact data MIME types, package names, account types and extra keys. Package names,
 * actions and extra keys come from string resources through getString, which reads them from
 * SecureChat's application context, so that context must be ready before any field of this class
 * is first touched.
 */
package com.ixderia.securechat.securepack;

import android.support.annotation.StringRes;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;

public class SecurePackConstants {

    private static String getString(@StringRes int resource) {
        return SecureChat.getAppContext().getString(resource);
    }

    /**
     * Column names of the contacts provider's Data table: the row id, the MIME type, every generic
     * data column from data1 to data15, and data_sync1.
     */
    public static final String[] FULL_CONTACTS_PROJECTION = {
            "_id",
            "mimetype",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5",
            "data6",
            "data7",
            "data8",
            "data9",
            "data10",
            "data11",
            "data12",
            "data13",
            "data14",
            "data15",
            "data_sync1"
    };

    public static final String VAULT_INTENT_ACTION_SAVE = "com.ixderia.vault.action.SAVE_FILE";
    public static final String VAULT_INTENT_ACTION_PICK = "com.ixderia.vault.action.PICK";
    public static final String VAULT_INTENT_ACTION_PICK_MULTIPLE = "com.ixderia.vault.action.PICK_MULTIPLE";
    public static final String ACTION_EDIT_CONTACT = "com.ixderia.intent.action.EDIT_CONTACT";
    public static final String ACTION_START_CHAT = "com.ixderia.securechat.action.START_CHAT";

    public static final String SECUREEMAIL_MIME_TYPE = "vnd.android.cursor.item/vnd.ixderia.secureemail.android.profile";
    public static final String SECUREVOICE_MIME_TYPE = "vnd.android.cursor.item/vnd.ixderia.securevoice.android.profile";
    public static final String SECURECHAT_MIME_TYPE = "vnd.android.cursor.item/vnd.ixderia.securechat.android.profile";

    /**
     * Resolved once, when the class is first loaded. The account types below concatenate these
     * values, and static fields initialize in declaration order, so these lines must stay above
     * them.
     */
    public static final String SECUREEMAIL_PACKAGE = getString(R.string.IXDERIA_PACKAGENAME_EMAIL);
    public static final String SECUREVOICE_PACKAGE = getString(R.string.IXDERIA_PACKAGENAME_VOICE);
    public static final String SECURECHAT_PACKAGE = getString(R.string.IXDERIA_PACKAGENAME_CHAT);
    public static final String POLICY_MANAGER_PACKAGE = getString(R.string.IXDERIA_PACKAGENAME_POLICYMANAGER);

    public static final String VAULT_PACKAGE = getString(R.string.IXDERIA_PACKAGENAME_VAULT);

    public static final String SECUREEMAIL_INTENT = getString(R.string.IXDERIA_ACTION_MAIL_TO);
    public static final String SECURECHAT_INTENT = getString(R.string.IXDERIA_ACTION_CHAT_TO);
    public static final String SECUREVOICE_INTENT = getString(R.string.IXDERIA_ACTION_CHAT_TO);
    public static final String AUTHETICATOR = ".authenticator";

    /**
     * Each account type is the package name plus the authenticator suffix; for example, package p
     * gives "p.authenticator".
     */
    public static final String SECUREEMAIL_ACCOUNT_TYPE = SECUREEMAIL_PACKAGE + AUTHETICATOR;
    public static final String SECUREVOICE_ACCOUNT_TYPE = SECUREVOICE_PACKAGE + AUTHETICATOR;
    public static final String SECURECHAT_ACCOUNT_TYPE = SECURECHAT_PACKAGE + AUTHETICATOR;

    public static final String SECUREPACK_EXTRA_UPN = getString(R.string.IXDERIA_BUNDLE_UPN);
    public static final String SECUREPACK_EXTRA_DISPLAY_NAME = getString(R.string.IXDERIA_BUNDLE_DISPLAY_NAME);
}
