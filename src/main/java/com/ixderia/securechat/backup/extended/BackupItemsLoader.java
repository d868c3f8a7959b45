/*
 * Loads the backup items for one account on a background thread and caches the list.
 * loadInBackground calls BackupManager.listDirBackups. Results pass through setData, which stores
 * them and forwards them only while the loader is started. onStartLoading redelivers the cached
 * list and forces a load when nothing is cached or the content changed. onReset stops the loader
 * and drops the cache.
 */
package com.ixderia.securechat.backup.extended;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.backup.BackupManager;

import java.util.List;

public class BackupItemsLoader extends AsyncTaskLoader {

    private String accountId;

    private List<BackupItem> items;

    public BackupItemsLoader(Context context, String accountId) {
        super(context);
        this.accountId = accountId;
    }

    @Override
    public void deliverResult(Object data) {
        // loadInBackground returns a List<BackupItem>, so this cast holds for results produced by
        // this loader.
        setData((List<BackupItem>) data);
    }

    public void setData(List<BackupItem> items) {

        this.items = items;

        // While stopped, the list is only stored; the next onStartLoading delivers it.
        if (isStarted())
            super.deliverResult(this.items);
    }

    @Override
    public Object loadInBackground() {
        return loadBackupItems();
    }

    public List<BackupItem> loadBackupItems() {
        // The result also becomes the cache, assigned here on the background thread.
        items = BackupManager.listDirBackups(accountId, true, true);
        return items;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        // With the cache cleared, the next onStartLoading forces a fresh load.
        items = null;
    }

    @Override
    protected void onStartLoading() {
        if (items != null)
            setData(items);

        if (takeContentChanged() || items == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
