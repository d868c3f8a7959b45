package com.ixderia.securechat.miui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * The power keeper of MIUI devices stops background apps unless the user lets them run. These
 * helpers find it and open its settings for this app; elsewhere they fall back to the system's
 * app settings.
 */
public final class MiuiPowerHelper {

    private static final String POWER_KEEPER_PACKAGE = "com.miui.powerkeeper";
    private static final ComponentName AUTOSTART_SETTINGS = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");
    private static final ComponentName HIDDEN_APPS_SETTINGS = new ComponentName(POWER_KEEPER_PACKAGE,
            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");

    private MiuiPowerHelper() {
    }

    public static boolean isPowerKeeperEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(POWER_KEEPER_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The power keeper has no query for its list; from Android M on the system's battery
     * optimisation exemption is what lets the app run, below M the app is taken as allowed.
     */
    public static boolean isWhitelisted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void openWhitelistSettings(Context context) {
        open(context, new Intent().setComponent(AUTOSTART_SETTINGS));
    }

    public static void openHideModeList(Context context) {
        open(context, new Intent().setComponent(HIDDEN_APPS_SETTINGS)
                .putExtra("package_name", context.getPackageName())
                .putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager())));
    }

    private static void open(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
