/*
 * Decides whether to show the battery-optimisation prompt, shows it, and remembers an answer in a
 * private preferences file. shouldShow is false below API 23, after either button has been pressed
 * once, or when the app is already exempt. show() does not check this itself, so callers ask
 * shouldShow first.
 */
package com.ixderia.securechat.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.ixderia.securechat.R;

/**
 * Tells the user that battery optimisation cuts the app's connection while it is in the
 * background, and offers the system setting. Shown until the user opens the setting or declines.
 */
public class ConnectivityDialog {

    private static final String PREFS = "connectivity_dialog";
    private static final String KEY_ANSWERED = "answered";

    private final Activity activity;

    public ConnectivityDialog(Activity activity) {
        this.activity = activity;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean shouldShow() {
        if (Build.VERSION.SDK_INT < 23 || prefs().getBoolean(KEY_ANSWERED, false)) {
            return false;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager service counts as nothing to ask.
        return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    public void show() {
        // Dismissing the dialog with back or by touching outside calls neither button handler, so
        // the answer is not stored and the prompt can come again.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.connectivity_dialog_title)
                .setMessage(R.string.connectivity_dialog_text)
                .setPositiveButton(R.string.dialog_settings, (dialog, which) -> {
                    // Marked answered before the launch, so the prompt stays away even when no
                    // settings screen can be opened.
                    markAnswered();
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // When no activity handles the intent, the launch is skipped instead of
                    // throwing ActivityNotFoundException.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> markAnswered())
                .show();
    }

    private void markAnswered() {
        // apply writes to disk in the background, but the in-memory value is seen by the next
        // shouldShow at once.
        prefs().edit().putBoolean(KEY_ANSWERED, true).apply();
    }
}
