/*
 * Builds and sends the app's broadcast intents and reads extras back from received ones. Most
 * senders go through sendLocalBroadcast, which delivers only to receivers registered with
 * LocalBroadcastManager in this process. The unseen-data, password and wipe senders use
 * Context.sendBroadcast, so they reach receivers outside that manager. Senders store values under
 * the MESSAGE and JID keys, and getMessageCode and getJid read them back.
 */
package com.ixderia.securechat.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;

import java8.util.Optional;

public final class BroadcastSender {

    public static void sendLogout(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.LOGOUT"));
    }

    public static void sendUpdateRemote(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.UPDATE_REMOTE"));
    }

    public static void sendInternetLost(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.INTERNET_LOST"));
    }

    public static void sendInternetConnected(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.INTERNET_CONNECTED"));
    }

    public static void sendLoginInProgress(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.LOGIN_IN_PROGRESS"));
    }

    public static void sendLoginSuccess(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.LOGIN_SUCCESS"));
    }

    public static void sendEncryptionError(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.ENCRYPTION_ERROR"));
    }

    public static void sendUpdatePhotoProgress(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.UPDATE_PHOTO_PROGRESS"));
    }

    /**
     * Sends the same UPDATE_REMOTE action as sendUpdateRemote, so a receiver sees both calls the
     * same way.
     */
    public static void sendRemoteSettingsUpdate(Context context) {
        sendLocalBroadcast(context, new Intent("com.ixderia.securechat.Action.UPDATE_REMOTE"));
    }

    /**
     * Uses Context.sendBroadcast rather than the local manager, so manifest-declared receivers and
     * receivers in other apps can get it.
     */
    public static void sendUnseenDataChanged(Context context) {
        context.sendBroadcast(new Intent("com.ixderia.securechat.Action.UNSEEN_DATA_CHANGED"));
    }

    /**
     * The second argument is a receiver permission: only receivers holding
     * NOTIFY_ACCOUNT_PASSWORD_CHANGED are delivered this intent.
     */
    public static void sendPasswordUpdate(Context context) {
        context.sendBroadcast(new Intent("com.ixderia.policymanager.UPDATE_PASSWORD"),
                "com.ixderia.securechat.permission.NOTIFY_ACCOUNT_PASSWORD_CHANGED");
    }

    /**
     * Restricted by the same receiver permission as sendPasswordUpdate.
     */
    public static void sendPasswordChangeInitiated(Context context) {
        context.sendBroadcast(new Intent("com.ixderia.securechat.PASSWORD_CHANGE_INITIATED"),
                "com.ixderia.securechat.permission.NOTIFY_ACCOUNT_PASSWORD_CHANGED");
    }

    /**
     * Returns the int under the MESSAGE key, or defaultMessageCode when the intent is null or has
     * no such extra. An UPDATE_PHOTO intent from sendPhotoUpdate stores a String under that key,
     * so getIntExtra finds the wrong type and this also yields the default.
     */
    public static int getMessageCode(Intent intent, int defaultMessageCode) {
        return Optional.ofNullable(intent)
                .map(i -> i.getIntExtra("com.ixderia.securechat.Bundle.MESSAGE", defaultMessageCode))
                .orElse(defaultMessageCode);
    }

    /**
     * Stores a string resource id as an int under MESSAGE, the form getMessageCode reads.
     */
    public static void sendLoginError(Context context, @StringRes int errorMessage) {
        Intent intent = new Intent("com.ixderia.securechat.Action.LOGIN_ERROR");
        intent.putExtra("com.ixderia.securechat.Bundle.MESSAGE", errorMessage);
        sendLocalBroadcast(context, intent);
    }

    /**
     * Unlike sendLoginError, MESSAGE here holds text rather than a resource id.
     */
    public static void sendPhotoUpdate(Context context, boolean isPhotoPublished, String message) {
        Intent intent = new Intent("com.ixderia.securechat.Action.UPDATE_PHOTO");
        intent.putExtra("com.ixderia.securechat.Bundle.isPhotoPublished", isPhotoPublished);
        intent.putExtra("com.ixderia.securechat.Bundle.MESSAGE", message);
        sendLocalBroadcast(context, intent);
    }

    /**
     * LocalBroadcastManager.getInstance keeps one manager per process, so senders and receivers
     * share it whichever Context they pass.
     */
    private static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendAccountSuspendStatus(Context context, boolean isAccountSuspended) {
        final Intent intent = new Intent("com.ixderia.securechat.Action.ACCOUNT_SUSPEND_STATUS");
        intent.putExtra("com.ixderia.securechat.Bundle.isAccountSuspended", isAccountSuspended);
        sendLocalBroadcast(context, intent);
    }

    /**
     * Returns "" rather than null both when the intent is null and when the JID extra is missing,
     * because Optional.map yields empty when getStringExtra returns null.
     */
    public static String getJid(final Intent intent) {
        return Optional.ofNullable(intent)
                .map(i -> i.getStringExtra("com.ixderia.securechat.Bundle.JID"))
                .orElse("");
    }

    public static void sendDeleteContact(Context context, String jid) {
        final Intent intent = new Intent("com.ixderia.securechat.Action.DELETE_CONTACT");
        intent.putExtra("com.ixderia.securechat.Bundle.JID", jid);
        sendLocalBroadcast(context, intent);
    }

    /**
     * A broadcast outside the local manager carrying a fixed reason code and the caller's text,
     * with no receiver permission.
     */
    public static void sendWipeDevice(Context context, String wipeReason) {
        context.sendBroadcast(new Intent("com.ixderia.action.WIPE_DEVICE")
                .putExtra("wipe_reason_code", 90)
                .putExtra("wipe_reason_description", wipeReason));

    }

    /**
     * Carries the JID under the key getJid reads.
     */
    public static void sendOtrChanged(Context context, String jid) {
        final Intent intent = new Intent("com.ixderia.securechat.Action.OTR_CHANGED");
        intent.putExtra("com.ixderia.securechat.Bundle.JID", jid);
        sendLocalBroadcast(context, intent);
    }
}
