/*
 * Answers which sibling secure apps are present and enabled, and builds intents for them. Most
 * checks go through isAppInstalled with a package name from SecurePackConstants. shouldUpdateAll
 * adds persisted state on top of the same checks to tell when the installed set of chat, voice and
 * email apps has changed since its previous call.
 */
package com.ixderia.securechat.securepack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.StringRes;

import com.ixderia.securechat.R;

public class SecurePackUtils {

    public static final String POLICY_MANAGER_PACKAGE = "com.ixderia.policymanager";

    /**
     * Builds an intent whose action is the string resource resId. It carries the UPN and display
     * name under the resource-defined extra keys, which are the same keys exposed as
     * SECUREPACK_EXTRA_UPN and SECUREPACK_EXTRA_DISPLAY_NAME.
     */
    public static Intent getIxderiaIntent(Context context, @StringRes int resId, String upn, String display) {
        Intent intent = new Intent(context.getString(resId));
        intent.putExtra(context.getString(R.string.IXDERIA_BUNDLE_UPN), upn);
        intent.putExtra(context.getString(R.string.IXDERIA_BUNDLE_DISPLAY_NAME), display);
        return intent;
    }

    /**
     * Returns null rather than throwing when the package is not installed, so callers must check
     * the result.
     */
    public static PackageInfo getApplicationPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            // Ignore
        }
        return packageInfo;
    }

    public static boolean isSecurePhoneOrWhiteLabel(Context context) {
        return isSecurePhone(context);
    }

    public static boolean isSecurePhone(Context context) {
        return isAppInstalled(context, SecurePackConstants.POLICY_MANAGER_PACKAGE);
    }

    /**
     * getNameForUid resolves the uid to a package name. Only the chat and email packages match, so
     * any other uid gives false, including one that has no name.
     */
    public static boolean isSecureApp(Context context, int uid) {
        String packageName = context.getPackageManager().getNameForUid(uid);
        return SecurePackConstants.SECURECHAT_PACKAGE.equals(packageName)
                || SecurePackConstants.SECUREEMAIL_PACKAGE.equals(packageName);
    }

    /**
     * True only when uid is this process's own uid, that is, when the caller is this app itself.
     */
    public static boolean isSecureChat(int uid) {
        int packageId = android.os.Process.myUid();
        return packageId == uid;
    }

    public static boolean isVaultInstalled(Context context) {
        return isAppInstalled(context, SecurePackConstants.VAULT_PACKAGE);
    }

    public static boolean isSecureVoiceInstalled(Context context) {
        return isAppInstalled(context, SecurePackConstants.SECUREVOICE_PACKAGE);
    }

    public static boolean isSecureChatInstalled(Context context) {
        return isAppInstalled(context, SecurePackConstants.SECURECHAT_PACKAGE);
    }

    public static boolean isSecureEmailInstalled(Context context) {
        return isAppInstalled(context, SecurePackConstants.SECUREEMAIL_PACKAGE);
    }

    /**
     * An app counts only if it is both installed and enabled, so a disabled app returns false just
     * as a missing one does.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean appEnabled = false;
        try {
            ApplicationInfo ai = context
                    .getPackageManager()
                    .getApplicationInfo(packageName, 0);
            appEnabled = (ai != null && ai.enabled);
        } catch (PackageManager.NameNotFoundException exception) {
            // Ignore
        }
        return appEnabled;
    }

    /**
     * Keeps one flag per app in private preferences, keyed by package name. It returns true when
     * any flag differs from the current state, and then rewrites all three flags at once. Missing
     * flags default to false: a first call with chat installed returns true, and a second call
     * with nothing changed returns false. apply writes to disk asynchronously, but later reads of
     * the same preferences already see the new values.
     */
    public static boolean shouldUpdateAll(Context context) {
        final String PREF_SECUREPACK = context.getString(R.string.IXDERIA_PREF_SECUREPACK);

        boolean isSecureChat = SecurePackUtils.isSecureChatInstalled(context);
        boolean isSecureVoice = SecurePackUtils.isSecureVoiceInstalled(context);
        boolean isSecureEmail = SecurePackUtils.isSecureEmailInstalled(context);
        boolean isUpdate = false;

        SharedPreferences pref = context.getSharedPreferences(PREF_SECUREPACK, Context.MODE_PRIVATE);
        boolean isSecureChatPreviouslyInstalled = pref.getBoolean(SecurePackConstants.SECURECHAT_PACKAGE, false);
        boolean isSecureVoicePreviouslyInstalled = pref.getBoolean(SecurePackConstants.SECUREVOICE_PACKAGE, false);
        boolean isSecureEmailPreviouslyInstalled = pref.getBoolean(SecurePackConstants.SECUREEMAIL_PACKAGE, false);
        if (isSecureChatPreviouslyInstalled != isSecureChat || isSecureVoicePreviouslyInstalled != isSecureVoice
                || isSecureEmailPreviouslyInstalled != isSecureEmail) {
            pref.edit()
                    .putBoolean(SecurePackConstants.SECURECHAT_PACKAGE, isSecureChat)
                    .putBoolean(SecurePackConstants.SECUREVOICE_PACKAGE, isSecureVoice)
                    .putBoolean(SecurePackConstants.SECUREEMAIL_PACKAGE, isSecureEmail)
                    .apply();
            isUpdate = true;
        }
        return isUpdate;
    }
}
