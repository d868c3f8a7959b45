/*
 * Reads policy settings and account credentials from content providers. readApkSettings and
 * readAccount walk a cursor and close it on every path. The three boolean checks each call the
 * settings provider's CommonSettings method and compare one key with TRUE, ignoring case.
 * readCredentials calls get_credentials on a separate provider. Every method catches provider
 * exceptions instead of throwing, so callers get null or a fallback value.
 */
package com.ixderia.securechat.account2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import biz.calnovan.Logger;

public class PolicyProviderReader {
    private static final Uri APK_SETTINGS_URI =
            Uri.parse("content://com.ixderia.policymanager.contentprovider.SettingsProvider/apksettings");
    private static final Uri ACCOUNT_URI =
            Uri.parse("content://com.ixderia.policymanager.contentprovider.AccountProvider/account");

    private static final Uri SETTINGS_URI =
            Uri.parse("content://com.ixderia.policymanager.contentprovider.SettingsProvider");

    /**
     * Returns the rows whose package equals this app's package as a key-to-value map, or null when
     * the cursor is null or empty. A repeated key keeps its last row, and an exception partway
     * through the loop returns the rows read so far.
     */
    public static Map<String, String> readApkSettings(Context context) {
        String[] projection = new String[]{"key", "value"};
        String[] selectionArgs = new String[] {"com.ixderia.securechat"};

        Map<String, String> values = null;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(APK_SETTINGS_URI,
                    projection, "package = ?", selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                int keyIndex = cursor.getColumnIndex("key");
                int valueIndex = cursor.getColumnIndex("value");

                values = new HashMap<String, String>();

                do {
                    String key = cursor.getString(keyIndex);
                    String value = cursor.getString(valueIndex);

                    values.put(key, value);
                } while (cursor.moveToNext());

                // Closes the cursor early. The finally block checks isClosed, so the cursor is not
                // closed twice, and it is still closed when an exception skips this line.
                cursor.close();
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return values;
    }

    /**
     * True only for a restrictExtraction value equal to TRUE in any case. A missing key reads as
     * empty, and a null bundle or an exception gives false.
     */
    public static boolean isExtractionRestricted(Context context) {
        try {
            Bundle result = context.getContentResolver().call(
                    SETTINGS_URI, "CommonSettings", null, null);

            if (result != null) {
                return "TRUE".equalsIgnoreCase(result.getString("restrictExtraction", ""));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return false;
    }

    /**
     * Uses the first row only. A missing support_email column gives an empty string, and an
     * unknown region id gives a null region. Any exception gives null instead of a partly filled
     * object.
     */
    public static AccountCredentials readAccount(ContentResolver contentResolver) {
        AccountCredentials account = null;
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(ACCOUNT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                account = new AccountCredentials();

                int supportEmailIndex = cursor.getColumnIndex("support_email");

                account.login = cursor.getString(cursor.getColumnIndex("login"));
                account.password = cursor.getString(cursor.getColumnIndex("password"));
                account.region = Region.parseRegion(cursor.getString(cursor.getColumnIndex("region")));
                account.supportEmail = supportEmailIndex > -1 ? cursor.getString(supportEmailIndex) : "";

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            account = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return account;
    }

    /**
     * Holds the other provider's URI for readCredentials; inside this class its ACCOUNT_URI
     * shadows the outer field.
     */
    private static class SecureEmailAccount {
        private static final Uri ACCOUNT_URI =
                Uri.parse("content://com.ixderia.secureemail_ext/account");
    }

    public static boolean isUpdateAccountPasswordEnabled(Context context) {
        try {
            Bundle result = context.getContentResolver().call(
                    SETTINGS_URI, "CommonSettings", null, null);

            if (result != null) {
                return "TRUE".equalsIgnoreCase(result.getString("updateAccountPassword", ""));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return false;
    }

    /**
     * Defaults to true. A missing or null sendDebugData value, a null bundle or an exception all
     * return true, and only a value other than TRUE turns it off. Exceptions here are not logged.
     */
    public static boolean isSendDebugDataEnabled(Context context) {
        try {
            Bundle result = context.getContentResolver().call(
                    SETTINGS_URI, "CommonSettings", null, null);

            if (result != null) {
                return "TRUE".equalsIgnoreCase(result.getString("sendDebugData", "TRUE"));
            }
        } catch (Exception ignore) {
        }

        return true;
    }

    /**
     * A null or empty bundle, or any exception, yields null. Only login and password are filled,
     * so region and supportEmail stay null.
     */
    public static AccountCredentials readCredentials(ContentResolver contentResolver) {
        AccountCredentials account = null;
        Bundle result = null;

        try {
            result = contentResolver.call(
                    SecureEmailAccount.ACCOUNT_URI, "get_credentials", null, null);

            if (result != null && !result.isEmpty()) {
                account = new AccountCredentials();

                account.login = result.getString("login");
                account.password = result.getString("password");
            }
        } catch (Exception e) {
            e.printStackTrace();
            account = null;
        }

        return account;
    }
}
