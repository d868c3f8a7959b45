/*
 * Picks the URI to show as a contact's avatar. A non-empty stored avatar URI string wins.
 * Otherwise, if the contact-photo file for the upn exists, the matching content URI from AppFiles
 * is used. Otherwise, and for a null contact, the result is null.
 */
package com.ixderia.securechat.crypto;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixderia.securechat.contact.Contact;

import java.io.File;

public class AvatarUris {

    @Nullable
    public static Uri getAvatarUri(Context ctx, Contact contact) {
        if (contact != null) {
            String upn = contact.getUpn();
            String avatarUriString = contact.getAvatarUriString();
            return buildAvatarUri(ctx, upn, avatarUriString);
        }

        return null;
    }

    @Nullable
    public static Uri buildAvatarUri(Context ctx, String upn, String avatarUriString) {
        Uri avatarUri = null;
        File avatarFile = AppFiles.getContactPhotoFile(ctx, upn);

        if (!TextUtils.isEmpty(avatarUriString)) {
            avatarUri = Uri.parse(avatarUriString);
        } else if (avatarFile.exists()) {
            String contentUri = AppFiles.getContactPhotoContentUri(upn);
            avatarUri = Uri.parse(contentUri);
        }

        return avatarUri;
    }
}
