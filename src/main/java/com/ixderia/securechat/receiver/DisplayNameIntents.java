/*
 * Builds, without sending, a DISPLAYNAME_FROM_SC intent with a UPN and display name under the same
 * extra keys SecureChatReceiver reads.
 */
package com.ixderia.securechat.receiver;

import android.content.Intent;

public class DisplayNameIntents {

    public static Intent createDisplayNameIntent(String upn, String displayName) {

        Intent intent = new Intent("com.ixderia.secureemail.action.DISPLAYNAME_FROM_SC");
        intent.putExtra("BUNDLE_UPN", upn);
        intent.putExtra("BUNDLE_DISPLAYNAME", displayName);
        return intent;
    }
}
