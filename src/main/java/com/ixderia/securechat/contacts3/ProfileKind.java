/*
 * Declares the kinds of app profile a contact can carry, each bound to a logo drawable, its
 * Data-row MIME type and an intent action from SecurePackConstants. The declaration order
 * SECUREEMAIL, SECUREVOICE, SECURECHAT is the order the profile comparators sort by, so reordering
 * the constants reorders profiles in Contact.
 */
package com.ixderia.securechat.contacts3;

import com.ixderia.securechat.R;
import com.ixderia.securechat.securepack.SecurePackConstants;

public enum ProfileKind {

    SECUREEMAIL(
            R.drawable.secure_email_logo,
            "vnd.android.cursor.item/vnd.ixderia.secureemail.android.profile",
            SecurePackConstants.SECUREEMAIL_INTENT
    ),
    SECUREVOICE(
            R.drawable.secure_voice_logo,
            "vnd.android.cursor.item/vnd.ixderia.securevoice.android.profile",
            SecurePackConstants.SECUREVOICE_INTENT
    ),
    SECURECHAT(
            R.drawable.secure_chat_logo,
            "vnd.android.cursor.item/vnd.ixderia.securechat.android.profile",
            SecurePackConstants.SECURECHAT_INTENT
    );

    private String mimeType;
    private String mAction;

    private int iconRes;

    ProfileKind(int iconRes, String mimeType, String action) {

        this.iconRes = iconRes;
        this.mimeType = mimeType;
        this.mAction = action;
    }

}
