/*
 * Keeps settings from two content providers in a static map and reloads them in the background
 * each time a settings-updated broadcast arrives. init registers the receiver and starts a first
 * load. Each load runs in an AsyncTask worker, then calls every registered SettingsListener on the
 * main thread. The loader's writes and getBoolean's reads both lock the map. unregister removes
 * the receiver and clears the flag, so init can run again.
 */
package com.ixderia.securevoice.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsCache {
    private static final Uri apkSettingsUri = Uri.parse("content://com.ixderia.policymanager.contentprovider.SettingsProvider/apksettings");
    private static final Uri accountUri = Uri.parse("content://com.ixderia.policymanager.contentprovider.AccountProvider/account");
    private static final Uri settingsUri = Uri.parse("content://com.ixderia.policymanager.contentprovider.SettingsProvider");
    /**
     * The loader thread and the readers both use this map, and every access to it synchronizes on
     * the map itself.
     */
    private static final Map<String, String> settingsMap = new HashMap<>();
    private static final ArrayList<SettingsListener> listeners = new ArrayList<>();
    private static final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a full reload from the providers; the intent's contents are
            // never read.
            new SettingsLoader().execute(new Context[]{context});
        }
    };
    private static volatile boolean initialized;

    public static synchronized void unregister(Context context) {
        try {
            // The exception is caught so that calling this when the receiver is not registered
            // only logs a stack trace and still resets the flag.
            context.unregisterReceiver(settingsReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        initialized = false;
    }

    /**
     * Returns true only after the common-settings call succeeds. Any exception, including a null
     * bundle at the second step, skips the rest and leaves false, while the map keeps the values
     * it already held.
     */
    private static boolean loadSettings(Context context) {
        boolean loadTried = false;
        try {
            {
                String[] projection = new String[]{"key", "value"};
                String[] selectionArgs = new String[]{"com.ixderia.securevoice"};
                Cursor cursor = context.getContentResolver().query(apkSettingsUri, projection, "package = ?", selectionArgs, null);
                if (cursor != null) {
                    // The map is cleared only when the query returns at least one row, so an empty
                    // result keeps the earlier values instead of wiping them.
                    if (cursor.moveToFirst()) {
                        synchronized (settingsMap) {
                            settingsMap.clear();
                            do {
                                settingsMap.put(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
                            } while (cursor.moveToNext());
                        }
                    }
                    cursor.close();
                }
            }
            {
                Bundle bundle = context.getContentResolver().call(settingsUri, "CommonSettings", null, null);
                // A missing key gives the string "true", so getBoolean("sendDebugData", false)
                // returns true unless the provider says otherwise.
                String sendDebugData = bundle.getString("sendDebugData", String.valueOf(true));
                synchronized (settingsMap) {
                    // This is written after the clear in the first block, so the rebuild of the
                    // map cannot drop it.
                    settingsMap.put("sendDebugData", sendDebugData);
                }
                loadTried = true;
            }
        } catch (Exception x) {

        }

        return loadTried;
    }

    public static synchronized void init(Context context) {
        // A second init unregisters first, so the receiver is never registered twice.
        if (initialized) {
            unregister(context);
        }

        initialized = true;

        IntentFilter settingsFilter = new IntentFilter("com.ixderia.policymanager.SETTINGS_UPDATED");
        context.registerReceiver(settingsReceiver, settingsFilter);
        new SettingsLoader().execute(new Context[]{context});
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value;
        synchronized (settingsMap) {
            value = settingsMap.get(key);
        }
        // A null or empty value falls back to the default. Any other text except "true" in any
        // letter case parses to false, so "yes" gives false.
        if (!TextUtils.isEmpty(value))
            return Boolean.parseBoolean(value);

        return defaultValue;
    }

    private static class SettingsLoader extends AsyncTask<Context, Void, Void> {
        protected Void fetchSettings(Context... params) {
            loadSettings(params[0]);
            return null;
        }

        protected void notifyListeners(Void result) {
            // The loop runs over a shallow copy, so a listener that adds or removes listeners
            // inside onSettingsChanged does not disturb the iteration.
            ArrayList<SettingsListener> listenersCopy = (ArrayList<SettingsListener>) listeners.clone();
            for (SettingsListener listener : listenersCopy) {
                listener.onSettingsChanged();
            }
        }

        @Override
        protected Void doInBackground(Context... objects) {
            return fetchSettings(objects);
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyListeners(result);
        }
    }

    public interface SettingsListener {
        void onSettingsChanged();
    }
}
