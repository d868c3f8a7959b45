/*
 * Reads and writes short-keyed entries in a preference file named by each caller, so one set of
 * accessors serves many files. Boolean and long entries are stored as they are. setEncryptedValue
 * encrypts with the app secret, which C_000 and C_777 pass through, and getDecryptedUpn decrypts
 * C_000. Several methods share one key and so the same value: B_02 (isFlag02, setFlag02,
 * isPasswordMigrated, setPasswordMigrated), as well as B_04, B_15, B_20, B_03 and B_12. Every
 * write commits at once.
 */
package com.ixderia.securechat.storage;

import android.content.SharedPreferences;

import biz.calnovan.Crypter;
import com.ixderia.common.crypto.CryptoUtils;
import biz.calnovan.Logger;

import java.util.concurrent.TimeUnit;

public class PreferenceStore {
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public static void setEncryptedUpn(String preferenceName, String upn) {
        setEncryptedValue(preferenceName, upn, "C_000");
    }

    public static void setEncryptedSecret(String preferenceName, String secret) {
        setEncryptedValue(preferenceName, secret, "C_777");
    }

    /**
     * A missing entry is passed to Crypter.decrypt as null; any exception is logged and null is
     * returned.
     */
    private static String decryptValue(String preferenceName, String preferenceKey) {
        String decrypted = null;
        String encrypted = getPreferences(preferenceName).getString(preferenceKey, null);

        try {
            decrypted = Crypter.decrypt(CryptoUtils.getSecret(), encrypted);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return decrypted;
    }

    /**
     * Removes every entry of the named file, the encrypted UPN included, so isLoggedOut then
     * reports true.
     */
    public static void clear(String pref) {
        getEditor(pref).clear().commit();
    }

    private static SharedPreferences getPreferences(String name) {
        return PrefsManager.getInstance().getPreferences(name);
    }

    private static SharedPreferences.Editor getEditor(String name) {
        return PrefsManager.getInstance().getEditor(name);
    }

    /**
     * Stores wall-clock milliseconds; getLastLoginTime returns 0 until this has run.
     */
    public static void setLastLoginTime(String pref) {
        getEditor(pref).putLong("B_00", System.currentTimeMillis()).commit();
    }

    public static long getLastLoginTime(String pref) {
        return getPreferences(pref).getLong("B_00", 0);
    }

    /**
     * Defaults to true, unlike the other flags, and reads the same B_04 entry as isRemembered.
     */
    public static boolean isFlag04(String pref) {
        return getPreferences(pref).getBoolean("B_04", true);
    }

    /**
     * This and the other isFlagNN getters apart from isFlag04 default to false, so a cleared file
     * reads them all as false.
     */
    public static boolean isFlag01(String pref) {
        return getPreferences(pref).getBoolean("B_01", false);
    }

    public static boolean isFlag02(String pref) {
        return getPreferences(pref).getBoolean("B_02", false);
    }

    public static boolean isFlag20(String pref) {
        return getPreferences(pref).getBoolean("B_20", false);
    }

    public static void setLastSyncTime(String pref) {
        getEditor(pref).putLong("B_05", System.currentTimeMillis()).commit();
    }

    /**
     * Expired when more than one day has passed since B_05. Never synced reads as 0 and so is
     * expired. A sync exactly 24 hours ago is not expired, but one 24 hours and one millisecond
     * ago is. A clock set back gives a negative difference and stays unexpired.
     */
    public static boolean isSyncExpired(String pref) {
        long lastSyncTime = getPreferences(pref).getLong("B_05", 0);
        return System.currentTimeMillis() - lastSyncTime > ONE_DAY_MILLIS;
    }

    @Deprecated
    public static long getFlag11Time(String pref) {
        return getPreferences(pref).getLong("B_11", 0);
    }

    @Deprecated
    public static boolean isFlag12(String pref) {
        return getPreferences(pref).getBoolean("B_12", false);
    }

    public static boolean isFlag06(String pref) {
        return getPreferences(pref).getBoolean("B_06", false);
    }

    public static boolean isFlag13(String pref) {
        return getPreferences(pref).getBoolean("B_13", false);
    }

    public static boolean isFlag15(String pref) {
        return getPreferences(pref).getBoolean("B_15", false);
    }

    public static boolean isFlag14(String pref) {
        return getPreferences(pref).getBoolean("B_14", false);
    }

    public static boolean isFlag07(String pref) {
        return getPreferences(pref).getBoolean("B_07", false);
    }

    /**
     * Decrypts the C_000 entry that setEncryptedUpn writes.
     */
    public static String getDecryptedUpn(String pref) {
        return decryptValue(pref, "C_000");
    }

    public static boolean isFlag16(String pref) {
        return getPreferences(pref).getBoolean("B_16", false);
    }

    public static boolean isFlag17(String pref) {
        return getPreferences(pref).getBoolean("B_17", false);
    }

    public static boolean isFlag18(String pref) {
        return getPreferences(pref).getBoolean("B_18", false);
    }

    public static void setFlag01(String pref, boolean value) {
        getEditor(pref).putBoolean("B_01", value).commit();
    }

    public static void setFlag04(String pref, boolean value) {
        getEditor(pref).putBoolean("B_04", value).commit();
    }

    public static void setFlag02(String pref, boolean value) {
        getEditor(pref).putBoolean("B_02", value).commit();
    }

    public static void setFlag20(String pref, boolean value) {
        getEditor(pref).putBoolean("B_20", value).commit();
    }

    @Deprecated
    public static void setFlag03(String pref, boolean value) {
        getEditor(pref).putBoolean("B_03", value).commit();
    }

    /**
     * Encrypts with CryptoUtils.getSecret(), the same secret decryptValue uses to read the value
     * back. Arguments are file name, value, then key.
     */
    public static void setEncryptedValue(String preferenceName, String preferenceValue, String preferenceKey) {
        String encryptedData = Crypter.encrypt(CryptoUtils.getSecret(), preferenceValue);
        getEditor(preferenceName).putString(preferenceKey, encryptedData).commit();
    }

    public static void setFlag16(String pref, boolean value) {
        getEditor(pref).putBoolean("B_16", value).commit();
    }

    public static void setFlag17(String pref, boolean value) {
        getEditor(pref).putBoolean("B_17", value).commit();
    }

    public static void setFlag18(String pref, boolean value) {
        getEditor(pref).putBoolean("B_18", value).commit();
    }

    public static void setFlag06(String pref, boolean value) {
        getEditor(pref).putBoolean("B_06", value).commit();
    }

    public static void setFlag13(String pref, boolean value) {
        getEditor(pref).putBoolean("B_13", value).commit();
    }

    public static void setFlag15(String pref, boolean value) {
        getEditor(pref).putBoolean("B_15", value).commit();
    }

    public static void setFlag14(String pref, boolean value) {
        getEditor(pref).putBoolean("B_14", value).commit();
    }

    public static void setFlag07(String pref, boolean value) {
        getEditor(pref).putBoolean("B_07", value).commit();
    }

    /** The account's stored secret (C_000) is gone: logout cleared this file. */
    public static boolean isLoggedOut(String pref) {
        // Checks only for presence, so a stored entry of any value, even one that fails to
        // decrypt, makes this false. C_000 is the key setEncryptedUpn writes.
        return !getPreferences(pref).contains("C_000");
    }

    /** Whether the account's credentials are kept over a logout; true unless turned off (B_04). */
    public static boolean isRemembered(String pref) {
        return getPreferences(pref).getBoolean("B_04", true);
    }

    public static boolean isPasswordMigrated(String pref) {
        return getPreferences(pref).getBoolean("B_02", false);
    }

    public static void setPasswordMigrated(String pref, boolean value) {
        getEditor(pref).putBoolean("B_02", value).commit();
    }

    /**
     * Reads B_15, shared with isFlag15, so setting either name changes both.
     */
    public static boolean isVaultButtonSeen(String pref) {
        return getPreferences(pref).getBoolean("B_15", false);
    }

    public static void setVaultButtonSeen(String pref, boolean value) {
        getEditor(pref).putBoolean("B_15", value).commit();
    }

    /** The database was re-encrypted under the current key, and the re-encrypt settings kept. */
    public static void markDatabaseReEncrypted(String pref, boolean value) {
        // Writes B_20, the entry that isReencryptSettingsSaved, isFlag20 and setFlag20 also use.
        getEditor(pref).putBoolean("B_20", value).commit();
    }

    public static boolean isReencryptSettingsSaved(String pref) {
        return getPreferences(pref).getBoolean("B_20", false);
    }

    public static void setDatabaseReady(String pref, boolean value) {
        getEditor(pref).putBoolean("B_03", value).commit();
    }

    public static boolean hasSeenSecurityLockInfo(String pref) {
        return getPreferences(pref).getBoolean("B_12", false);
    }

    /** The account password was changed here: the next login must be typed in. */
    public static void setPasswordChanged(String pref, boolean value) {
        getEditor(pref).putBoolean("B_08", value).commit();
    }

    /**
     * True only after setPasswordChanged(pref, true); clear() makes it false again.
     */
    public static boolean requiresManualLogin(String pref) {
        return getPreferences(pref).getBoolean("B_08", false);
    }

    public static void setPasswordChangePending(String pref, boolean value) {
        getEditor(pref).putBoolean("B_09", value).commit();
    }
}
