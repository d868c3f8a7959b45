/*
 * Turns a file into a content URI through the app's FileProvider authority and grants read access
 * to each listed package. With no packages the URI is returned and nothing is granted.
 * FileProvider throws IllegalArgumentException for files outside its configured paths.
 */
package com.ixderia.securechat.crypto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Provides extra helper functions for file sharing.
 */
public class FileShareHelper {

    public static Uri grantFileUri(Context context, File file, String... targetPackages) {
        Uri uri = FileProvider.getUriForFile(context, "com.ixderia.securechat.fileprovider", file);
        FileShareHelper.grantUriPermissions(context, uri, targetPackages);
        return uri;
    }

    public static void grantUriPermissions(Context context, Uri uri, String... targetPackages) {
        for (String targetPackage : targetPackages) {
            context.grantUriPermission(targetPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
