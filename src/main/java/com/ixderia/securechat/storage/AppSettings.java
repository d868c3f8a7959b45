/*
 * Typed getters and setters over the sc_settings preference file, one key per SettingKey constant.
 * Each setter commits its change synchronously, and each getter supplies its own default when the
 * key is absent. So clear() returns every setting to those defaults, for example lock attempts
 * back to 10 and both force-update flags back to true. Only the two force-update resets are
 * synchronized.
 */
package com.ixderia.securechat.storage;

import android.content.SharedPreferences;
import android.net.Uri;

public class AppSettings {

    public static void setSecurityLockReminder(long time) {
        getEditor().putLong(SettingKey.SECURITY_LOCK_REMINDER.name(), time).commit();
    }

    public static void setRememberMe(boolean value) {
        getEditor().putBoolean(SettingKey.REMEMBER_ME.name(), value).commit();
    }

    public static void setSecurityLockAttempts(int attempts) {
        getEditor().putInt(SettingKey.SECURITY_LOCK_ATTEMPTS.name(), attempts).commit();
    }

    public static void setUserLogout(boolean value) {
        getEditor().putBoolean(SettingKey.IS_USER_LOGOUT.name(), value).commit();
    }

    public static void setMintIntegration(boolean value) {
        getEditor().putBoolean(SettingKey.MINT_INTEGRATION.name(), value).commit();
    }

    public static void setLockPin(boolean value) {
        getEditor().putBoolean(SettingKey.IS_LOCK_PIN.name(), value).commit();
    }

    public static void setFirstSecurityLockAttempt(boolean value) {
        getEditor().putBoolean(SettingKey.IS_FIRST_SECURITY_LOCK_ATTEMPT.name(), value).commit();
    }

    public static void setFirstLoginAfterNewLockFlow(boolean value) {
        getEditor().putBoolean(SettingKey.IS_FIRST_LOGIN_AFTER_NEW_LOCK_FLOW.name(), value).commit();
    }

    /**
     * Removes every key in sc_settings, including the lock, ringtones and force-update flags, not
     * only login state.
     */
    public static void clear() {
        getEditor().clear().commit();
    }

    public static void setLock(String lock) {
        getEditor().putString(SettingKey.LOCK.name(), lock).commit();
    }

    /**
     * Returns a fresh Editor on each call, so a put and its commit must use the same instance, as
     * setRingtone does by holding it in a local.
     */
    private static SharedPreferences.Editor getEditor() {
        return PrefsManager.getInstance().getEditor("sc_settings");
    }

    /**
     * ringtoneURI must be non-null; it is stored in its string form and getRingtone reads it back
     * as a String.
     */
    public static void setRingtone(Uri ringtoneURI) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SettingKey.RINGTONE.name(), ringtoneURI.toString());
        editor.commit();
    }

    public static void setRingtonePtt(Uri ringtoneURIPtt) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SettingKey.RINGTONE_PTT.name(), ringtoneURIPtt.toString());
        editor.commit();
    }

    public static boolean isRememberMe() {
        return getPreferences().getBoolean(SettingKey.REMEMBER_ME.name(), true);
    }

    private static SharedPreferences getPreferences() {
        return PrefsManager.getInstance().getPreferences("sc_settings");
    }

    /**
     * False unless setUserLogout(true) was stored; clear() also makes it false again.
     */
    public static boolean isUserLogout() {
        return getPreferences().getBoolean(SettingKey.IS_USER_LOGOUT.name(), false);
    }

    public static String getRingtone() {
        return getPreferences().getString(SettingKey.RINGTONE.name(), null);
    }

    public static String getRingtonePtt() {
        return getPreferences().getString(SettingKey.RINGTONE_PTT.name(), null);
    }

    /**
     * Like isRememberMe, this reads true until a value is stored.
     */
    public static boolean isMintIntegration() {
        return getPreferences().getBoolean(SettingKey.MINT_INTEGRATION.name(), true);
    }

    /**
     * Both force-update flags read true until the matching reset stores false, and clear() makes
     * them true again.
     */
    public static boolean isForceUpdateSettings14x() {
        return getPreferences().getBoolean(SettingKey.FORCE_UPDATE_SETTINGS_1_4_x.name(), true);
    }

    public static boolean isForceUpdateSettings1115() {
        return getPreferences().getBoolean(SettingKey.FORCE_UPDATE_SETTINGS_1_11_5.name(), true);
    }

    /**
     * Synchronized on the class, unlike the other accessors; each reset writes false for one flag.
     */
    public static synchronized void resetForceUpdateSettings14x() {
        getEditor().putBoolean(SettingKey.FORCE_UPDATE_SETTINGS_1_4_x.name(), false).commit();
    }

    public static synchronized void resetForceUpdateSettings1115() {
        getEditor().putBoolean(SettingKey.FORCE_UPDATE_SETTINGS_1_11_5.name(), false).commit();
    }

    public static String getLock() {
        return getPreferences().getString(SettingKey.LOCK.name(), null);
    }

    public static boolean isLockPin() {
        return getPreferences().getBoolean(SettingKey.IS_LOCK_PIN.name(), false);
    }

    /**
     * Starts at 10 when unset, the same value resetSecurityLock writes back.
     */
    public static int getSecurityLockAttempts() {
        return getPreferences().getInt(SettingKey.SECURITY_LOCK_ATTEMPTS.name(), 10);
    }

    public static boolean isFirstSecurityLockAttempt() {
        return getPreferences().getBoolean(SettingKey.IS_FIRST_SECURITY_LOCK_ATTEMPT.name(), true);
    }

    /**
     * Restores both lock values to their defaults, 10 attempts and first attempt true, using two
     * separate commits.
     */
    public static void resetSecurityLock() {
        setSecurityLockAttempts(10);
        setFirstSecurityLockAttempt(true);
    }

    /**
     * 0 means no reminder time has been stored.
     */
    public static long getSecurityLockReminder() {
        return getPreferences().getLong(SettingKey.SECURITY_LOCK_REMINDER.name(), 0);
    }

    public static void setSecurityLockShown() {
        getEditor().putBoolean(SettingKey.SECURITY_LOCK_SHOWN.name(), true).commit();
    }

    public static boolean isSecurityLockShown() {
        return getPreferences().getBoolean(SettingKey.SECURITY_LOCK_SHOWN.name(), false);
    }

    public static boolean isAccountPasswordChanged() {
        return getPreferences().getBoolean(SettingKey.IS_ACCOUNT_PASSWORD_CHANGED.name(), false);
    }

    public static void setAccountPasswordChanged() {
        getEditor().putBoolean(SettingKey.IS_ACCOUNT_PASSWORD_CHANGED.name(), true).commit();
    }

    public static void clearAccountPasswordChanged() {
        getEditor().putBoolean(SettingKey.IS_ACCOUNT_PASSWORD_CHANGED.name(), false).commit();
    }

    /** Time of the account's last database reset; 0 after clearing the database. */
    public static void setDatabaseTimestamp(long time) {
        getEditor().putLong(SettingKey.DATABASE_TIMESTAMP.name(), time).commit();
    }

    /** Marks a password change in progress on the server. */
    public static void setPasswordChangeRunning(boolean running) {
        getEditor().putBoolean(SettingKey.PASSWORD_CHANGE_RUNNING.name(), running).commit();
    }

    public static boolean isFirstLoginAfterNewLockFlow() {
        return getPreferences().getBoolean(SettingKey.IS_FIRST_LOGIN_AFTER_NEW_LOCK_FLOW.name(), true);
    }

    /**
     * The stored keys are the constant names taken through name(). Renaming a constant therefore
     * orphans its saved value, while reordering the constants has no effect.
     */
    private enum SettingKey {
        RINGTONE,
        RINGTONE_PTT,
        REMEMBER_ME,
        FIRST_RUN,
        LAST_LOGIN, // not use
        INCORRECT_LOGIN_LAST_TIME, // not use
        INCORRECT_LOGIN_COUNT, // not use
        MINT_INTEGRATION,
        ADMIN_ACTIVE, // not use
        FORCE_UPDATE_SETTINGS_1_4_x,
        FORCE_UPDATE_SETTINGS_1_11_5,
        APP_KILLED_FROM_EXIT, // not use
        LOCK,
        IS_LOCK_PIN,
        SECURITY_LOCK_ATTEMPTS,
        IS_FIRST_SECURITY_LOCK_ATTEMPT,
        SECURITY_LOCK_REMINDER,
        SECURITY_LOCK_SHOWN,
        IS_ACCOUNT_PASSWORD_CHANGED,
        IS_USER_LOGOUT,
        IS_FIRST_LOGIN_AFTER_NEW_LOCK_FLOW,
        DATABASE_TIMESTAMP,
        PASSWORD_CHANGE_RUNNING,
    }
}
