package com.ixderia.securechat.phonebook.sync.reader;

import android.content.Context;

import com.ixderia.securechat.contacts2.RawContactUtils;
import com.ixderia.securechat.securepack.ContactInfo;

import java.util.List;

/**
 * Reads the Android raw contacts that carry a user's UPN as e-mail address.
 */
public final class RawContactReader {

    private RawContactReader() {
    }

    public static List<ContactInfo.RawContactEntry> query(Context context, String upn) {
        return RawContactUtils.queryRawContactEntries(context, upn);
    }
}
